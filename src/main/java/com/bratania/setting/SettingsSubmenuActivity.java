/*
 * Builds a grid of settings and tool entries and turns a tap on one into a screen or an action.
 * onCreate collects CoordSystemInfo entries in display order, adding some groups only when a
 * License check passes, and hands the list to an ActionItemAdapter attached to the grid.
 * onItemClick drops taps that come too soon after the last accepted one, reads the tapped entry's
 * MenuItemType from the adapter and passes it to the static createIntent. createIntent either
 * returns an Intent for its caller to start, or runs the step itself (dialog, toast, hand-off or
 * folder rescan) and returns null, so callers must check for null before starting it.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.calibration.fragment.CalibrationActivity;
import com.bratania.calibration.fragment.EBubbleCalibrationActivity;
import com.bratania.calibration.imu.IMUTiltCalibrationActivity;
import com.bratania.cube.AboutProgramActivity;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.MainNavigationActivityBase;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.CubeSP_ServiceActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.FolderRescanHelper;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.setting.coordsystem.CoordModelActivity;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;
import com.bratania.setting.correct.ChangeGPSBaseStnCoordsActivity;
import com.bratania.setting.correct.GPSLocalizationActivity;
import com.bratania.setting.correct.GPSOnePtLocalizationActivity;

import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.activity.License;
import menu.ActionItemAdapter;
import app.gnss2.LevelSensorType;
import gnss.solution.HeadMode;
import unnamed.AntennaCodes;

import java.util.ArrayList;

/**
 * Settings and tools menu shown as a grid. Which items appear depends on the License checks in
 * onCreate, and each tap is turned into an action by createIntent.
 */
public class SettingsSubmenuActivity extends GeoBaseActivity implements AdapterView.OnItemClickListener
{
    // Variables
    ActionItemAdapter adapter = null;

    // Controls
    // (Butterknife generates code so we can write "mGridView = (GridView)findViewById(R.id.gridview);" only once)
    @BindView(R.id.gridview)         GridView mGridView;

    // Prevent user to click too quickly.
    private long lastClickTime = 0;

    /**
     * Wired to the back button by SettingsSubmenuActivity_ViewBinding, which wraps the call in a
     * DebouncingOnClickListener; finishing simply closes this grid.
     */
    @OnClick(R.id.button_back)
    void OnBtnBackClicked() {
        finish();
    }

    /**
     * Plain settings screens come back as an Intent for the caller to start. Entries that run
     * their own flow start it here through the activity argument and return null, as does sensor
     * adjustment when no calibration screen applies. The activity parameter is final because the
     * confirmation Runnable below captures it.
     */
    public static Intent createIntent(final GeoBaseActivity activity, MenuItemType itemType) {
        Intent intent = null; // return null if creation of a new intent is not required
        switch (itemType) {
            case MENU_TYPE_SETTING_UNITS:
                intent = new Intent(activity, UnitsConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_TIMEZONE:
                intent = new Intent(activity, TimezoneConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_SENSOR:
                intent = new Intent(activity, SensorConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_AUDIO:
                intent = new Intent(activity, SoundsConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_GPSADVANCED:
                intent = new Intent(activity, AdvGPSConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_SHORTCUTKEYS:
                intent = new Intent(activity, ShortcutKeysConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_MAPPROVIDER:
                intent = new Intent(activity, MapProviderConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_SYSTEM:
                intent = new Intent(activity, SettingSystemConfigActivity.class);
                break;
            case MENU_TYPE_SETTING_DEFSFORNEWPRJS:
                intent = new Intent(activity, DefsForNewProjectsActivity.class);
                break;

            case MENU_TYPE_ADJUST_GPS1PTLOCALIZATION:
                // Both localization entries hand off to static methods on their activity classes,
                // passing the activity and 2000, and return null so onItemClick starts no second
                // screen.
                GPSOnePtLocalizationActivity.postPrepareAndStart(activity, 2000);
                return null;
            case MENU_TYPE_ADJUST_GPSLOCALIZATION:
                GPSLocalizationActivity.startForResult(activity, 2000);
                return null;
            case MENU_TYPE_ADJUST_CHGSTATIONCOORDS:
                // Station coordinate changes are refused with a toast when the project's
                // coordinate system type is either of the two conversion types named here;
                // otherwise the screen opens only from the Runnable given to the confirmation
                // dialog, and the method still returns null.
                if (ProjectManager.getInstance().getCoordSystemType() != CoordinateConversionType.unsupported_NetworkCoorinateConversion &&
                        ProjectManager.getInstance().getCoordSystemType() != CoordinateConversionType.RTCMCoordinateConversion) {
                    // Ask for confirmation before moving the stored bases
                    DialogHelper.showConfirmation(activity, R.string.warn_movesstoredbases,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The Runnable cannot pass an Intent back through
                                    // createIntent's return value, so it starts the screen itself.
                                    Intent intent = new Intent(activity, ChangeGPSBaseStnCoordsActivity.class);
                                    activity.startActivity(intent);
                                }
                            },
                            null);
                } else {
                    activity.showToastResource(R.string.err_notcompatiblewithnetworkrefsys, Toast.LENGTH_SHORT, false);
                }
                return null;
            case MENU_TYPE_ADJUST_SENSOR:
                boolean connected;
                // Any connection state other than 1 shows a toast and leaves intent null; the
                // connected flag then gates the rest of this branch.
                if (1 != DeviceManager.getInstance().getConnectionState()) {
                    activity.showToastResource(R.string.toast_communication_not_connected, Toast.LENGTH_SHORT, false);
                    connected = false;
                } else {
                    connected = true;
                }
                if (connected) {
                    final int sensorMode = SystemConfig.getInstance().getSensorMode();
                    // Calibration is offered only when the receiver reports a sensor type other
                    // than None and the configured sensor mode is not 1; otherwise a toast is
                    // shown and intent stays null.
                    if (ReceiverBase.getInstance().deviceInfo.sensorType != LevelSensorType.None
                            && sensorMode != 1) {

                        // Only calibration types 2 and 3 open a screen. Example: type 2 with an
                        // E_Bubble sensor opens EBubbleCalibrationActivity, while type 2 with a
                        // sensor that is neither Incline nor E_Bubble, or a type such as 1, leaves
                        // intent null and the tap opens nothing.
                        int calibrationType = AntennaCodes.fromMode(HeadMode.getInstance().getMode());
                        switch (calibrationType) {
                            case 2: // tilt sensor
                                if (ReceiverBase.getInstance().deviceInfo.sensorType == LevelSensorType.Incline) {
                                    intent = new Intent(activity, CalibrationActivity.class);
                                } else if (ReceiverBase.getInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble) {
                                    intent = new Intent(activity, EBubbleCalibrationActivity.class);
                                }
                                break;
                            case 3: // IMU sensor
                                intent = new Intent(activity, IMUTiltCalibrationActivity.class);
                                break;
                        }
                    } else {
                        activity.showToastResource(R.string.toast_sensor_measurements_not_exist, Toast.LENGTH_SHORT, false);
                    }
                }
                break;

            case MENU_TYPE_SETTING_COORD_SYSTEM:
                intent = new Intent(activity, EditCoordinateSystemActivity.class);
                break;
            case MENU_TYPE_SETTING_USERCOORDSYSTEMS:
                intent = new Intent(activity, CoordModelActivity.class);
                // This is the only entry whose Intent carries an extra.
                intent.putExtra("ActiveDB", "User");
                break;
            case MENU_TYPE_SETTING_SERVICERESTRICTED:
                // Hands off to the password dialog with a result handler and returns null, so
                // onItemClick starts no screen for this entry.
                CubeSP_ServiceActivity.showPasswordDialog(activity, 1, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        int mode = MainNavigationActivityBase.appMode;
                    }
                });
                return null;
            case MENU_TYPE_TOOLS_RESCANFOLDERS:
                // The running check keeps a second rescan from starting while one is in progress;
                // a repeated tap only shows a toast.
                if ( FolderRescanHelper.isRescanning() ) {
                    activity.showToastResource(R.string.toast_folderrescanalreadyrunning, Toast.LENGTH_SHORT, false);
                } else {
                    FolderRescanHelper.startFolderRescan(null, 3);
                }
                return null;
            case MENU_TYPE_PROJECT_VERSION:
                intent = new Intent(activity, AboutProgramActivity.class);
                break;
            default:
                if (itemType.ordinal() == 132) {
                    throw new NullPointerException("");
                }
                intent = null;
                break;
        } // switch system key
        // Null here tells onItemClick to start nothing.
        return intent;
    }
    /**
     * Binding must run after setContentView so the grid view exists, and before the adapter is
     * attached, since mGridView is assigned only by the binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the specified layout (show submenu)
        setContentView(R.layout.griddedmenu);

        // Bind views in the layout to local fields with annotations.
        ButterKnife.bind(this, getWindow().getDecorView());

        // Set up view components
        setTextOrButtonText(R.id.TextView_header, getString(R.string.title_system_setting));

        // Entries are appended in display order, so the position onItemClick receives maps through
        // the adapter to this list. Count example: 7 entries are always added; a License that is
        // not disabled adds 1, or 2 when the version is at least versionTwo; an expired License
        // adds 9 more, so the grid holds between 7 and 18 items.
        ArrayList<CoordSystemInfo> menuItems = new ArrayList<CoordSystemInfo>();
        // Construct the data source
        menuItems.clear();

        // One variable is reused for every entry. Each block must assign a new CoordSystemInfo
        // before setting fields, or the list would hold the same object several times.
        CoordSystemInfo loItemModel;

        // Menu "Settings"
        // Setting 1:Units Of Measurement
        loItemModel = new CoordSystemInfo();
        // fitState holds the MenuItemType that the click handler passes to createIntent. mode
        // takes a string resource and zone a drawable resource.
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_UNITS;
        loItemModel.mode = R.string.label_system_unit_settings;
        loItemModel.zone = R.drawable.x_unitsofmeasure;
        menuItems.add(loItemModel);

        // Setting 2:Time Zone
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_TIMEZONE;
        loItemModel.mode = R.string.title_time_zone_settings;
        loItemModel.zone = R.drawable.timezone;
        menuItems.add(loItemModel);

        // Setting 3:Sensors
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_SENSOR;
        loItemModel.mode = R.string.title_tilt_survey;
        loItemModel.zone = R.drawable.config_sensors;
        menuItems.add(loItemModel);

        // Setting 4:Audio Settings
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_AUDIO;
        loItemModel.mode = R.string.title_audiosettings;
        loItemModel.zone = R.drawable.sound_settings;
        menuItems.add(loItemModel);

        // Setting 5:Adv GPS Settings
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_GPSADVANCED;
        loItemModel.mode = R.string.title_advgpssettings;
        loItemModel.zone = R.drawable.gps_adv_settings;
        menuItems.add(loItemModel);

        // Setting 6:Shortcut Key
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_SHORTCUTKEYS;
        loItemModel.mode = R.string.title_shortcut_key;
        loItemModel.zone = R.drawable.shortcutkeys;
        menuItems.add(loItemModel);

        // Setting 7: Map Provider 
        loItemModel = new CoordSystemInfo();
        loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_MAPPROVIDER;
        loItemModel.mode = R.string.textview_maps_provider;
        loItemModel.zone = R.drawable.mapprovider;
        menuItems.add(loItemModel);

        // Nesting means the new-project defaults entry needs both a License that is not disabled
        // and a version of at least versionTwo.
        if(!License.isDisabled())
        {
            // Setting 8:System
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_SYSTEM;
            loItemModel.mode = R.string.main_menu_setting_systemmore;
            loItemModel.zone = R.drawable.sys_set_bratania;
            menuItems.add(loItemModel);

            // Setting 9:Defaults for new projects
            if ((License.isAtLeastVersion(License.versionTwo)))
            {
                loItemModel = new CoordSystemInfo();
                loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_DEFSFORNEWPRJS;
                loItemModel.mode = R.string.defaults_for_new_projects;
                loItemModel.zone = R.drawable.defaults_for_new_projects;
                menuItems.add(loItemModel);
            }
        }

        // These nine entries appear only when License.isExpired() returns true, and they always
        // follow the settings entries above in the grid.
        if(License.isExpired())
        {
            // Setting 1:Coordinate System Settings
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM;
            loItemModel.mode = R.string.main_menu_setting_coord_system;
            loItemModel.zone = R.drawable.cor_set_bratania;
            menuItems.add(loItemModel);

            // Setting 2:User Coordinate Systems
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS;
            loItemModel.mode = R.string.main_menu_setting_coord_systems_user;
            loItemModel.zone = R.drawable.user_rsdb_bratania;
            menuItems.add(loItemModel);

            // Setting 3:1 Pt Localization
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION;
            loItemModel.mode = R.string.main_menu_adjust_1ptlocalization;
            loItemModel.zone = R.drawable.oneptlocalization_bratania;
            menuItems.add(loItemModel);

            // Setting 4:Theoretical to Field Coordinate Conversion
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_ADJUST_GPSLOCALIZATION;
            loItemModel.mode = R.string.main_menu_adjust_convert;
            loItemModel.zone = R.drawable.param_trans_bratania;
            menuItems.add(loItemModel);

            // Setting 5:Change Station Coordinates
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_ADJUST_CHGSTATIONCOORDS;
            loItemModel.mode = R.string.main_menu_chgstncoords;
            loItemModel.zone = R.drawable.changegpsstncoords2;
            menuItems.add(loItemModel);

            // Setting 6:Adjust Sensor
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_ADJUST_SENSOR;
            loItemModel.mode = R.string.main_menu_adjust_sensor;
            loItemModel.zone = R.drawable.adjust_sensor_bratania;
            menuItems.add(loItemModel);

            // Setting 7:Service
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_SETTING_SERVICERESTRICTED;
            loItemModel.mode = R.string.main_menu_settings_service;
            loItemModel.zone = R.drawable.servicemenu;
            menuItems.add(loItemModel);

            // Setting 8:Re-scan folders
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_TOOLS_RESCANFOLDERS;
            loItemModel.mode = R.string.main_menu_tools_rescanfolders;
            loItemModel.zone = R.drawable.rescanfolders;
            menuItems.add(loItemModel);

            // Setting 9:Project Version
            loItemModel = new CoordSystemInfo();
            loItemModel.fitState = MenuItemType.MENU_TYPE_PROJECT_VERSION;
            loItemModel.mode = R.string.main_menu_project_version;
            loItemModel.zone = R.drawable.project_version_bratania;
            menuItems.add(loItemModel);
        }

        // Create the adapter to convert the array to views
        try {
            // If the adapter constructor throws, onCreate returns before the adapter and listener
            // are set, so grid taps reach no handler and onItemClick never reads the still-null
            // adapter field.
            adapter = new ActionItemAdapter(this, menuItems);
        } catch (Exception ex) {
            return;
        }
        // Attach the adapter to a ListView
        mGridView.setAdapter(adapter);
        // Set last so a tap can arrive only once the adapter is attached.
        mGridView.setOnItemClickListener(SettingsSubmenuActivity.this);
    }

    // Implement the OnItemClickListener callback to handle item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prevent user to click too quickly.
        boolean ignoreClick = false;
        // Example: with the last accepted click at 10,000 ms, a click at 10,500 gives 500 and is
        // ignored; one at 11,300 gives 1,300 and is accepted. The first tap passes because
        // lastClickTime starts at 0, and a difference of zero or less, as when the system clock
        // moves back, is also accepted.
        long clickTime = System.currentTimeMillis();
        long diffTime = clickTime - lastClickTime;
        if (0 < diffTime && diffTime < 1200) {
            ignoreClick = true;
        } else {
            // Only accepted clicks move the reference time, so a burst of fast taps is measured
            // from its first tap and cannot stretch the ignored window.
            lastClickTime = clickTime;
        }
        if (ignoreClick) {
            return;
        }

        // Get the data item for this position
        MenuItemType fitState = adapter.getItemType(position);
        // Dropped here because switching on a null enum in createIntent would throw
        // NullPointerException.
        if (fitState == null) {
            return;
        }
        // Fire an intent to start the corresponding activity
        Intent intent = createIntent(this, fitState);
        // createIntent has already run any dialog, toast or hand-off itself; only screens returned
        // as an Intent are started here.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
