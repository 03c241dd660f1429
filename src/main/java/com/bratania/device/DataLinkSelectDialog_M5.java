/*
 * Shows a choice of three data links for the receiver (SBAS, network or Bluetooth) as radio
 * buttons with tappable title rows, and acts on the checked one when OK is pressed. onCreate wires
 * every row, radio and button, then checks the radio that matches the data source mode stored in
 * the receiver configuration. A shared checked-change listener keeps at most one radio checked; a
 * title-row tap only checks its own radio and leaves the rest to that listener. OK either queues
 * status commands and opens the command-send screen (SBAS) or opens the network or Bluetooth setup
 * screen, and each of these paths closes this dialog.
 */
package com.bratania.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.rtk_setting.Datalink_BlueTooth_Activity;
import com.bratania.device.rtk_setting.RoverNetworkSetActivity;

import app.gnss2.DataSourceType;

import java.util.ArrayList;

import app.command.Command;

public class DataLinkSelectDialog_M5 extends GeoBaseActivity {

    /**
     * Set once in onCreate; onClick reads them to decide what OK does, and checkedChangeListener
     * flips them to keep the choice exclusive.
     */
    private RadioButton radioSbas;
    private RadioButton radioNetwork;
    private RadioButton radioBluetooth;


    @Override
    public void onClick(View v) {
        // Handles the title rows and the OK and Cancel buttons, which onCreate all registers with
        // this activity as their click listener.
        switch (v.getId()) {
            case R.id.title_SBAS:
            {
                // Only checks this radio; setChecked(true) fires checkedChangeListener when the
                // state changes, and that listener unchecks the other two.
                radioSbas.setChecked(true);
                break;
            }
            case R.id.title_Network:
            {
                radioNetwork.setChecked(true);
                break;
            }
            case R.id.title_Bluetooth:
            {
                radioBluetooth.setChecked(true);
                break;
            }
            case R.id.button_ok:
            {
                // Model and connection type are read from the GPS configuration at the moment OK
                // is pressed, not when the dialog opened.
                GpsDeviceType devModel = GpsConfig.getInstance().getDeviceModel();
                ConnectionType conType = GpsConfig.getInstance().getConnectionType();
                // If no radio is checked, none of the three branches runs and the dialog stays
                // open.
                if (radioSbas != null && radioSbas.isChecked())
                {
                    // A null command list leaves the send queue as it was, but the locked solution
                    // state is still reset and the send screen still opens.
                    ArrayList<Command> cmds = DeviceHandler.getInstance().buildStatusRequest(devModel, conType, true);
                    if (cmds != null) CommandSendManager.getInstance().setCommandList(cmds);
                    SolutionManager.getInstance().resetLocked();

                    GPSCommandSendActivity.launchAfterGeoidWait(DataLinkSelectDialog_M5.this);
                    this.finish();
                }
                else if (radioNetwork != null && radioNetwork.isChecked())
                {
                    Intent intentDialog = new Intent();
                    intentDialog.setClass(this, RoverNetworkSetActivity.class);
                    startActivity(intentDialog);
                    this.finish();
                }
                else if (radioBluetooth != null && radioBluetooth.isChecked())
                {
                    Intent intentDialog = new Intent();
                    intentDialog.setClass(this, Datalink_BlueTooth_Activity.class);
                    startActivity(intentDialog);
                    this.finish();
                }
                break;
            }
            case R.id.button_cancel:
            {
                this.finish();
                break;
            }
        }
    }

    /**
     * Keeps the three radios mutually exclusive: when one becomes checked, it unchecks the other
     * two. Each of those setChecked(false) calls re-enters this listener for that radio and lands
     * in its first branch. CompoundButton reports only real state changes, so setting an already
     * unchecked radio to false fires nothing and the recursion ends. Example: checking Network
     * while SBAS is checked fires SBAS's branch once, then Bluetooth's setChecked(false) fires
     * nothing.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.radioButton_SBAS){
                if (radioSbas == null || !radioSbas.isChecked()){
                    radioSbas.setChecked(false);
                }else {
                    radioSbas.setChecked(true);
                    radioNetwork.setChecked(false);
                    radioBluetooth.setChecked(false);
                }
            } else if (buttonView.getId() == R.id.radioButton_Network){
                if (radioNetwork == null || !radioNetwork.isChecked()){
                    radioNetwork.setChecked(false);
                }else {
                    radioSbas.setChecked(false);
                    radioNetwork.setChecked(true);
                    radioBluetooth.setChecked(false);
                }
            } else if (buttonView.getId() == R.id.radioButton_Bluetooth){
                if (radioBluetooth == null || !radioBluetooth.isChecked()){
                    radioBluetooth.setChecked(false);
                }else {
                    radioSbas.setChecked(false);
                    radioNetwork.setChecked(false);
                    radioBluetooth.setChecked(true);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diff_set);
        LinearLayout titleSBAS = (LinearLayout)findViewById(R.id.title_SBAS);
        titleSBAS.setOnClickListener(this);
        LinearLayout titleNetwork = (LinearLayout)findViewById(R.id.title_Network);
        titleNetwork.setOnClickListener(this);
        LinearLayout titleBluetooth = (LinearLayout)findViewById(R.id.title_Bluetooth);
        titleBluetooth.setOnClickListener(this);

        radioSbas = (RadioButton) findViewById(R.id.radioButton_SBAS);
        radioSbas.setOnCheckedChangeListener(checkedChangeListener);
        radioNetwork = (RadioButton) findViewById(R.id.radioButton_Network);
        radioNetwork.setOnCheckedChangeListener(checkedChangeListener);
        radioBluetooth = (RadioButton) findViewById(R.id.radioButton_Bluetooth);
        radioBluetooth.setOnCheckedChangeListener(checkedChangeListener);

        Button buttonOk = (Button) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this);
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(this);

        // The listeners are already registered, so these setChecked calls also pass through
        // checkedChangeListener. DeviceInternalNetwork_1 checks Network, ExternalSerialPort_3 or
        // SentByFieldControllerApp_4 checks Bluetooth, and None_0 or any other mode checks SBAS.
        DataSourceType dataAddress = ReceiverBase.ensureInstance().config.config.getMode();
        if (dataAddress == DataSourceType.DeviceInternalNetwork_1)//网络
        {
            radioSbas.setChecked(false);
            radioNetwork.setChecked(true);
            radioBluetooth.setChecked(false);
        }else if (dataAddress == DataSourceType.ExternalSerialPort_3 || dataAddress ==DataSourceType.SentByFieldControllerApp_4)//蓝牙
        {
            radioSbas.setChecked(false);
            radioNetwork.setChecked(false);
            radioBluetooth.setChecked(true);
        }else if(dataAddress == DataSourceType.None_0)//SBAS
        {
            radioSbas.setChecked(true);
            radioNetwork.setChecked(false);
            radioBluetooth.setChecked(false);
        }
        else  //未设置状态默认设置为SBAS
        {
            radioSbas.setChecked(true);
            radioNetwork.setChecked(false);
            radioBluetooth.setChecked(false);
        }

    }
}
