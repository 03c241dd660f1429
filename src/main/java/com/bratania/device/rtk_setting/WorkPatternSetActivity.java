/*
 * Shows the receiver working-mode menu as a grid built by MainMenuController. On creation it also
 * asks the receiver for its state with commands chosen by device type. refreshList rebuilds the
 * controller and adapter and runs from onCreate, onResume, each BooleanEvent and the controller's
 * refresh callback. The grid adapter is replaced only when the new one differs, and initContent
 * simply closes the screen.
 */
package com.bratania.device.rtk_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import events.BooleanEvent;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import app.command.Command;
import app.command.CommandRequest;
import menu.ActionItemAdapter;

import java.util.ArrayList;

public class WorkPatternSetActivity extends ActivityWithTopDeviceBar implements MainMenuController.MenuRefreshListener {

    private GridView gridView;
    private ActionItemAdapter adapter = null;
    private MainMenuController presenter = null;
    /**
     * Drops nested or overlapping refreshList calls; it is cleared in finally, so an early return
     * or an exception still releases it.
     */
    private volatile boolean refreshing = false;

    private void refreshList() {
        if (refreshing)
            return;
        refreshing = true;
        try {
            // A new controller is made on every refresh, even when the adapter is kept; the click
            // listener reads the presenter field at click time, so clicks reach the newest
            // controller.
            presenter = new MainMenuController( this);
            final ActionItemAdapter newAdapter = presenter.buildMenuItems();
            // A null adapter leaves the current grid as it is.
            if (newAdapter == null) {
                return;
            }
            // Skips re-setting the adapter and click listener when the new menu matches the
            // current one according to isSameAs.
            if (adapter == null || !newAdapter.isSameAs(adapter)) {
                adapter = newAdapter;
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks the controller reports as double clicks are ignored.
                        if (presenter.isDoubleClick()) {
                            return;
                        }
                        view.setBackgroundColor(getResources().getColor(R.color.highlight));
                        presenter.onItemClick(position);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        } catch (Exception e) {
            // Any exception is printed and the grid is left as it was.
            e.printStackTrace();
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void refresh() {
        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so they are in place when the base class's onCreate runs.
        layoutResId = R.layout.activity_gps_working_mode;
        super.readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);
        gridView = (GridView) this.findViewById(R.id.gridView);

        View btnCloseView = findViewById(R.id.button_back);
        btnCloseView.setOnClickListener(new WorkPatternCloseListener(this));

        // Runs after gridView is looked up, because refreshList sets the adapter on it.
        refreshList();

        final GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        // For South or S9v1 devices the send screen is started for result with request code 1 even
        // when no packets were built; for Foifa30 it starts only when packets exist.
        if(deviceType.isSouthOrS9v1()){
            GpsDeviceType deviceType2 = GpsConfig.getInstance().getDeviceModel();
            ConnectionType connectType = GpsConfig.getInstance().getConnectionType();
            ArrayList<Command> packetList = DeviceHandler.getInstance().buildInfoRequest(deviceType2, connectType, true);
            if (packetList != null) {
                CommandSendManager.getInstance().setCommandList(packetList);
            }
            GPSCommandSendActivity.startForResultAfterGeoidWait(this, 1);
        }else if(deviceType.isFoifa30()){
            GpsDeviceType deviceType2 = GpsConfig.getInstance().getDeviceModel();
            ConnectionType connectType = GpsConfig.getInstance().getConnectionType();
            ArrayList<Command> packetList = DeviceHandler.getInstance().buildInfoRequest(deviceType2, connectType, true);
            if (packetList != null) {
                CommandSendManager.getInstance().setCommandList(packetList);
                GPSCommandSendActivity.startForResultAfterGeoidWait(this, 1);
            }
        } else if( !deviceType.isBrataniaS40UBloxM8t()&&
                !deviceType.isBrataniaS70GUBloxRtk()&&
                !deviceType.isBrataniaS70UBloxM8t() ) {
            ArrayList<Command> commands = new ArrayList<Command>();
            CommandRequest addcc = new CommandRequest();
            addcc.commandText = "GET,DEVICE.RTK.STATUS";
            addcc.expectedResponse = "@GNSS,GET,DEVICE.RTK.STATUS,OK";
            addcc.description = "";
            commands.add(addcc);
            CommandSendManager.getInstance().setCommandList(commands);
            CommandSendManager.getInstance().startSending();
        }
    }

    @Override
    public void onEventMainThread(BooleanEvent event) {
        // The base handler runs first, then the menu is rebuilt.
        super.onEventMainThread(event);
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void initContent() {
        // initContent does nothing but close the activity.
        finish();
    }
}
