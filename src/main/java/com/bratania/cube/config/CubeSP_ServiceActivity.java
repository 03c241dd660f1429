/*
 * Shows the service menu as a grid of entries, in editable or read-only mode, and opens a
 * configuration page for each entry. showPasswordDialog is how other screens reach it: it checks
 * the typed code and starts this page with a "readonly" extra. onCreate stores that extra in
 * isReadOnly before the base page is created. loadItems builds the entry list from ServiceSettings
 * and the active customization code, and ServiceMenuHandler maps each entry's MenuItemType to the
 * page it starts. Each open* helper passes isReadOnly on to the page it opens.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bratania.CAD.ListAddHelper;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.AboutProgramActivity;
import com.bratania.cube.ClickDebouncer;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.NavigationBarSinglePage;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.device.activity.gps.GPSDeviceConnectActivity;
import com.bratania.device.rtk_setting.BaseSetActivity;
import com.bratania.device.rtk_setting.InstrumentRegisterSetActivity;
import com.bratania.device.rtk_setting.RoverSetActivity;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.setting.coordsystem.CoordModelActivity;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;
import com.bratania.survey.cubesp.CubeSP_ProjectSetupActivity_StxStd;
import com.bratania.survey.cubesp.CustomizationManager;
import app.survey2.ServiceSettings;
import gnss.receiver.ReceiverBase;

import java.util.ArrayList;

public class CubeSP_ServiceActivity extends NavigationBarSinglePage {

    /**
     * Set once in onCreate from the launching intent, and false when the extra is absent. It
     * controls the title suffix and the "readonly" extra sent by each open* helper.
     */
    private boolean isReadOnly = false;

    /**
     * Static, so any GeoBaseActivity can ask for the service code before this page exists.
     * requestCode and handler decide how the page is started once the code is accepted.
     */
    public static void showPasswordDialog(GeoBaseActivity activity, int requestCode, ActivityResultHandler handler) {
        LayoutInflater factory = activity.getLayoutInflater();
        // Inflated without a parent, because the dialog supplies the container through setView.
        final View passwordEntry = factory.inflate(R.layout.layout_dialog_password_input,
                null);
        final EditText_new passwordEdit = (EditText_new) passwordEntry.findViewById(R.id.edit_coordinate_password);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.string_input_password)
                .setView(passwordEntry)
                .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, CubeSP_ServiceActivity.class);
                        String strInputPwd = passwordEdit.getTextString();
                        // An empty password opens the page read-only
                        if (strInputPwd.equals("qazxswedc") || strInputPwd.equals("qwedsazxc") || strInputPwd.equals("stx.service") || strInputPwd.equals("fm.service")) {
                            intent.putExtra("readonly", false);
                        } else if (strInputPwd.isEmpty()) {
                            intent.putExtra("readonly", true);
                        } else {
                            // A wrong code clears the intent so nothing is started. The dialog
                            // still closes, since AlertDialog buttons dismiss it by default, so
                            // the user must open it again to retry.
                            intent = null;
                            activity.showToastResource(R.string.string_password_error, Toast.LENGTH_SHORT, false);
                        }

                        if (intent != null) {
                            // A handler takes precedence and tracks the result through
                            // startTrackedActivity. Without one, a requestCode other than -1 uses
                            // startActivityForResult, and -1 starts the page with no result. For
                            // example, (100, null) starts for a result and (-1, null) starts
                            // plainly.
                            if(handler != null){
                                activity.startTrackedActivity(intent, requestCode, handler);
                            }else if(requestCode != -1){
                                activity.startActivityForResult(intent, requestCode);
                            }else {
                                activity.startActivity(intent);
                            }
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's default dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

    }

    @Override
    protected ArrayList<CoordSystemInfo> loadItems() {
        ArrayList<CoordSystemInfo> items = new ArrayList<>();
        // Its "gpstype" value decides which GPS setup entries appear.
        ServiceSettings settings = ServiceSettings.getInstance();

        CoordSystemInfo item_0 = new CoordSystemInfo();
        item_0.fitState = MenuItemType.id_cubesp_btn_uioptions;
        item_0.mode = R.string.cubesp_service_btn_uioptions;
        item_0.zone = R.drawable.uioptions;
        items.add(item_0);

        // The hydraulic flows entry is left out under the STD-ROOFTROLLEY customization, which
        // appends its own entries at the end of the list instead.
        if(!CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
            CoordSystemInfo item_1 = new CoordSystemInfo();
            item_1.fitState = MenuItemType.id_cubesp_btn_hydraulicflows;
            item_1.mode = R.string.cubesp_service_btn_hydraulicflows;
            item_1.zone = R.drawable.hydraulicflows;
            items.add(item_1);
        }

        // With "gpstype" set to "auto", both the dual-head and single-head setup entries are
        // listed. With "ralvelix" or "calribex" only the matching one is listed, and with no
        // value stored neither is.
        if(settings.getString("gpstype", "").equals("auto") || settings.getString("gpstype", "").equals("ralvelix")) {
            CoordSystemInfo item_2 = new CoordSystemInfo();
            item_2.fitState = MenuItemType.id_cubesp_btn_dualheadsetup;
            item_2.mode = R.string.cubesp_service_btn_dualheadsetup;
            item_2.zone = R.drawable.ralvelix_setup;
            items.add(item_2);
        }

        // The two checks are separate ifs, so "auto" adds the dual-head entry and then the
        // single-head one, in that order.
        if(settings.getString("gpstype", "").equals("auto") || settings.getString("gpstype", "").equals("calribex")) {
            CoordSystemInfo item_2 = new CoordSystemInfo();
            item_2.fitState = MenuItemType.id_cubesp_btn_singleheadsetup;
            item_2.mode = R.string.cubesp_service_btn_singleheadsetup;
            item_2.zone = R.drawable.calribex_setup;
            items.add(item_2);
        }

        // From here the entries are chained: each ListAddHelper.addItem call receives the entry
        // just filled and returns the object the following lines fill. The last object in the
        // chain, item_11, is appended with items.add.
        CoordSystemInfo item_3 = new CoordSystemInfo();
        item_3.fitState = MenuItemType.id_cubesp_btn_inclinometersetup;
        item_3.mode = R.string.cubesp_service_btn_inclinometersetup;
        item_3.zone = R.drawable.inclinometer_setup;

        CoordSystemInfo item_5 = ListAddHelper.addItem(items, item_3);
        item_5.fitState = MenuItemType.id_cubesp_btn_canmsgoptions;
        item_5.mode = R.string.cubesp_service_btn_canmsgoptions;
        item_5.zone = R.drawable.canmsgoptions;
        CoordSystemInfo item_6 = ListAddHelper.addItem(items, item_5);

        item_6.fitState = MenuItemType.MENU_TYPE_DEVICE_NMEA_SETTINGS;
        item_6.mode = R.string.menu_nmea_settings;
        item_6.zone = R.drawable.nmeasettings;

        CoordSystemInfo item_9 = ListAddHelper.addItem(items, item_6);
        item_9.fitState = MenuItemType.MENU_TYPE_DEVICE_REGISTER;
        item_9.mode = R.string.main_menu_device_register;
        item_9.zone = R.drawable.device_register_bratania;

        CoordSystemInfo item_10 = ListAddHelper.addItem(items, item_9);
        item_10.fitState = MenuItemType.id_cubesp_btn_forcecustomization;
        item_10.mode = R.string.cubesp_service_btn_forcecsustomization;
        item_10.zone = R.drawable.cmd_forcecustomization;


        CoordSystemInfo item_11 = ListAddHelper.addItem(items, item_10);
        item_11.fitState = MenuItemType.id_cubesp_btn_cantxmsgtweaks;
        item_11.mode = R.string.cubesp_service_btn_cantxpacketstweaks;
        item_11.zone = R.drawable.cmd_cantxpackettweaks;
        items.add(item_11);


        // Only under STD-ROOFTROLLEY do the tilt, coordinate system, communication, working mode,
        // project and version entries follow. Under other codes the list ends at the CAN transmit
        // tweaks entry.
        if(CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {

            CoordSystemInfo item_12 = new CoordSystemInfo();
            item_12.fitState = MenuItemType.MENU_TYPE_SETTING_SENSOR;
            item_12.mode = R.string.title_tilt_survey;
            item_12.zone = R.drawable.config_sensors;
            CoordSystemInfo item_13 = ListAddHelper.addItem(items, item_12);

            item_13.fitState = MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM;
            item_13.mode = R.string.main_menu_setting_coord_system;
            item_13.zone = R.drawable.cor_set_bratania;
            CoordSystemInfo itemUserCoordSystems = ListAddHelper.addItem(items, item_13);
            itemUserCoordSystems.fitState = MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS;
            itemUserCoordSystems.mode = R.string.main_menu_setting_coord_systems_user;
            itemUserCoordSystems.zone = R.drawable.user_rsdb_bratania;

            CoordSystemInfo itemCommSetup = ListAddHelper.addItem(items, itemUserCoordSystems);
            itemCommSetup.fitState = MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION;
            itemCommSetup.mode = R.string.main_menu_device_communication;
            itemCommSetup.zone = R.drawable.com_set_bratania;
            items.add(itemCommSetup);

            // The receiver model and its current mode value are read each time the list is built.
            // They decide whether the base entry appears and which icons mark the active mode.
            final GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
            int currentMode = ReceiverBase.ensureInstance().config.version;

            // The base-mode entry is skipped for the two receiver models tested here, so those
            // receivers get only the rover entry.
            if (!deviceType.isBrataniaS500Rtk() && !deviceType.isBrataniaSC600Variant()) {
                CoordSystemInfo item_1 = new CoordSystemInfo();
                item_1.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO;
                item_1.mode = R.string.main_menu_device_working_mode_base;
                // Mode value 2 shows the in-use base icon and 3 the in-use rover icon. For
                // example, 3 gives x_base_mode here and x_used_move_mode on the rover entry below;
                // any other value shows both plain icons.
                item_1.zone = currentMode == 2 ? R.drawable.x_used_base_mode : R.drawable.x_base_mode;
                items.add(item_1);
            }

            CoordSystemInfo item_1 = new CoordSystemInfo();
            item_1.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO;
            item_1.mode = R.string.main_menu_device_working_mode_rover;
            item_1.zone = currentMode == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            items.add(item_1);

            // The CAN-to-Bluetooth communication entry is offered only when the customization is
            // in points mode.
            if (CustomizationManager.getInstance().isPointsMode()) {
                CoordSystemInfo itemBeltaBexCommSetup = new CoordSystemInfo();
                itemBeltaBexCommSetup.fitState = MenuItemType.MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION;
                itemBeltaBexCommSetup.mode = R.string.main_menu_device_can2btcommunication;
                itemBeltaBexCommSetup.zone = R.drawable.beltabex_set_bratania;
                items.add(itemBeltaBexCommSetup);
            }

            CoordSystemInfo item_7 = new CoordSystemInfo();
            item_7.fitState = MenuItemType.MENU_TYPE_PROJECT_INFO;
            item_7.mode = R.string.main_menu_project_info;
            item_7.zone = R.drawable.project_attr_bratania;

            CoordSystemInfo item_8 = ListAddHelper.addItem(items, item_7);
            item_8.fitState = MenuItemType.MENU_TYPE_PROJECT_VERSION;
            item_8.mode = R.string.main_menu_project_version;
            item_8.zone = R.drawable.project_version_bratania;
            items.add(item_8);

        }

        return items;
    }

    @Override
    protected String getTitleText() {
        // In read-only mode a second line is added: a newline, then the readonly string in
        // parentheses.
        String title = getString(R.string.main_menu_settings_service);
        if (isReadOnly) {
            title += "\n" + "(" + getString(R.string.readonly) + ")";
        }
        return title;
    }

    @Override
    protected ClickDebouncer createItemListener(GeoBaseActivity activity) {
        return new ServiceMenuHandler(activity);
    }

    /**
     * Each open* helper starts its page without waiting for a result and sends isReadOnly as
     * "readonly", so a page opened from a read-only menu receives true.
     */
    protected void openUiOptions() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditUIOptions.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openHydraulicFlows() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditHydraulicFlows.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openRalveLixSetup() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditRalveLixSetupActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openInclinometerSetup() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditInclinometerSetupActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openNmeaOptions() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, EditNMEAOptionsActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openCalriBexSetup() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditCalriBexSetupActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openCANMsgOptions() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_EditCANMsgOptions.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openForceCustomization() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_ForceCustomizationCodeActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openCanTxTweaks()
    {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_CANMsgTweaksActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openGpsDeviceConnect() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, GPSDeviceConnectActivity.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    protected void openProjectSetup() {
        Intent intent = new Intent(CubeSP_ServiceActivity.this, CubeSP_ProjectSetupActivity_StxStd.class);
        intent.putExtra("readonly", isReadOnly);
        startActivity(intent);
    }

    /**
     * Maps a clicked entry's MenuItemType to the page to open. Entries handled through an open*
     * helper get the read-only flag. The ones started directly here (register, base and rover
     * mode, CAN-to-Bluetooth, sensors, coordinate systems and version) get an intent without it.
     */
    private class ServiceMenuHandler extends ClickDebouncer {

        public ServiceMenuHandler(GeoBaseActivity activity) {
            super(activity);
        }

        @Override
        public void onAction(MenuItemType type, int id) {
            switch(type) {

                case id_cubesp_btn_uioptions:
                    openUiOptions();
                    break;

                case id_cubesp_btn_hydraulicflows:
                    openHydraulicFlows();
                    break;

                case id_cubesp_btn_dualheadsetup:
                    openRalveLixSetup();
                    break;

                case id_cubesp_btn_inclinometersetup:
                    openInclinometerSetup();
                    break;

                case MENU_TYPE_DEVICE_NMEA_SETTINGS:
                    openNmeaOptions();
                    break;

                case id_cubesp_btn_singleheadsetup:
                    openCalriBexSetup();
                    break;

                case id_cubesp_btn_canmsgoptions:
                    openCANMsgOptions();
                    break;

                case MENU_TYPE_DEVICE_REGISTER:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, InstrumentRegisterSetActivity.class));
                    break;

                case id_cubesp_btn_forcecustomization:
                    openForceCustomization();
                    break;

                case id_cubesp_btn_cantxmsgtweaks:
                    openCanTxTweaks();
                    break;

                case MENU_TYPE_PROJECT_INFO:
                    openProjectSetup();
                    break;

                case MENU_TYPE_DEVICE_COMMUNICATION:
                    openGpsDeviceConnect();
                    break;

                case MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, BaseSetActivity.class));
                    break;

                case MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, RoverSetActivity.class));
                    break;

                case MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, BELTABEXDeviceConnectActivity.class));
                    break;

                case MENU_TYPE_SETTING_SENSOR:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, SensorConfigActivity.class));
                    break;

                case MENU_TYPE_SETTING_COORD_SYSTEM:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, EditCoordinateSystemActivity.class));
                    break;

                case MENU_TYPE_SETTING_USERCOORDSYSTEMS:
                    // The only direct start here that adds an extra: "ActiveDB" set to "User" for
                    // the coordinate model page.
                    Intent intent_openUserSet = new Intent(CubeSP_ServiceActivity.this, CoordModelActivity.class);
                    intent_openUserSet.putExtra("ActiveDB", "User");
                    CubeSP_ServiceActivity.this.startActivity(intent_openUserSet);
                    break;

                case MENU_TYPE_PROJECT_VERSION:
                    CubeSP_ServiceActivity.this.startActivity(new Intent(CubeSP_ServiceActivity.this, AboutProgramActivity.class));
                    break;

                // An entry whose type has no case above does nothing when clicked.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set if the base class builds the title
        // or the list during its own onCreate. A launch without the extra opens the page editable.
        isReadOnly = getIntent().getBooleanExtra("readonly", false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only under STD-ROOFTROLLEY is the grid set up again on each resume. That is also the
        // only case whose entries depend on receiver state, such as the icons that mark the active
        // working mode.
        if(CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
            setupGrid();
        }
    }

    @Override
    protected void initContent() {
        // Whenever the base class calls initContent, the page reports RESULT_CANCELED and closes.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
