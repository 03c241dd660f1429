/*
 * Shows the receiver's remote upload settings (enable flag, host, port, mount point, password and
 * a timeout) read from ReceiverBase's config. On OK it turns the edited form into a
 * ConnectionSettings2. DeviceHandler builds receiver commands from it for the configured device
 * model and connection type, CommandSendManager queues them, and GPSCommandSendActivity is
 * launched to send them before this screen closes. This screen itself never assigns ReceiverBase's
 * config.
 */
package com.bratania.device.rtk_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.gnss2.ConnectionSettings2;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import app.command.Command;

import java.util.ArrayList;

// 远程回传设置
public class RemoteBackSettingActivity extends GeoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_upload_setting);

        ImageButton mButton_Done = (ImageButton) this.findViewById(R.id.ImageButton_back);
        mButton_Done.setOnClickListener(this);

        Button mButton_OK = (Button) this.findViewById(R.id.button_ok);
        mButton_OK.setOnClickListener(this);

        // The user field holds mountPoint and the upload field holds timeoutSeconds. onClick reads
        // the same fields back into the same members, so the two mappings must stay paired.
        setToggleChecked(R.id.mTogBtn, ReceiverBase.ensureInstance().config.remote.enabled);
        setTextOrButtonText(R.id.edittext_IP, ReceiverBase.ensureInstance().config.remote.host);
        setTextOrButtonText(R.id.edittext_Port, String.valueOf(ReceiverBase.ensureInstance().config.remote.port));
        setTextOrButtonText(R.id.edittext_User, ReceiverBase.ensureInstance().config.remote.mountPoint);
        setTextOrButtonText(R.id.edittext_Password, ReceiverBase.ensureInstance().config.remote.password);
        setTextOrButtonText(R.id.edittext_Upload, String.valueOf(ReceiverBase.ensureInstance().config.remote.timeoutSeconds));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ImageButton_back) {    //返回
            finish();
        } else if (id == R.id.button_ok) {    //确定
            GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
            ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();

            ConnectionSettings2 settings = new ConnectionSettings2();
            settings.enabled = isToggleChecked(R.id.mTogBtn);
            settings.host = readText(R.id.edittext_IP);
            settings.port = UnitUtils.parseInt(readText(R.id.edittext_Port));
            settings.mountPoint = readText(R.id.edittext_User);
            settings.password = readText(R.id.edittext_Password);
            settings.timeoutSeconds = UnitUtils.parseInt(readText(R.id.edittext_Upload));
            // If the list is null nothing is queued, yet the send screen below still opens.
            ArrayList<Command> commands = DeviceHandler.getInstance().buildOptionRequest(deviceType, connectionType, true, settings);
            if(commands != null) {
                CommandSendManager.getInstance().setCommandList(commands);
            }

			GPSCommandSendActivity.launchAfterGeoidWait(this);
            RemoteBackSettingActivity.this.finish();
        }
    }
}
