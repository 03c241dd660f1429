/*
 * Builds the device menu for the configured receiver model and runs the action for a tapped entry.
 * buildMenuItems decides which entries appear from the device model, the license state and the
 * receiver config's version, which also picks the mode icon marked as in use, and it stores the
 * adapter it creates. onItemClick looks entries up in that stored adapter, so buildMenuItems must
 * run first or clicks are ignored. A tapped entry either becomes an Intent from createMenuIntent
 * or, for stop record, sends receiver commands and notifies the owning activity through
 * MenuRefreshListener.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.view.Gravity;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.EditNMEAOptionsActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.device.activity.gps.ExtAtennaTypeActivity;
import com.bratania.device.activity.gps.GPSDeviceConnectActivity;
import com.bratania.CAD.ListAddHelper;
import com.bratania.survey.cubesp.CustomizationManager;
import app.activity.License;
import events.EventPoster;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import menu.ActionItemAdapter;

import java.util.ArrayList;

import unnamed.AntennaCodes;

public class MainMenuController {

    /**
     * Callback the owning activity provides, so it is told after stop record has acted on the
     * receiver.
     */
    public interface MenuRefreshListener {
        void refresh();
    }

    private final GeoBaseActivity activity;
    /**
     * Set by buildMenuItems. It stays null until then, and it keeps its old value if the
     * ActionItemAdapter constructor throws; while null, onItemClick does nothing.
     */
    private ActionItemAdapter menuAdapter = null;

    private MenuRefreshListener menuListener = null;

    /**
     * The cast throws ClassCastException when the activity does not implement MenuRefreshListener,
     * so only activities that implement it can own this controller.
     */
    MainMenuController(GeoBaseActivity act) {
        activity = act;
        menuListener = (MenuRefreshListener) activity;
    }

    /**
     * Time in milliseconds of the last click that was not counted as a double click; isDoubleClick
     * compares each new click against it.
     */
    private long lastClickTime = 0;

    /**
     * Guard used before building intents or sending commands: any state other than 1 shows a
     * centered toast and returns false.
     */
    private boolean checkConnected(){
        DeviceManager deviceManager = DeviceManager.getInstance();
        // 1 = connected
        if (deviceManager.getConnectionState() != 1) {
            activity.showToastResourceAutoLength(R.string.toast_communication_not_connected, Gravity.CENTER, false, false);
            return false;
        }
        return true;
    }

    /**
     * Maps an entry type to the activity that handles it and returns null when nothing should be
     * launched. Reset acts at once and returns null. Base mode may show a toast and return null,
     * and unlisted types return null, so callers must accept null.
     */
    public static Intent createMenuIntent(GeoBaseActivity activity, final MenuItemType fitState){
        Intent longClickIntent = null;
        switch (fitState) {

            case MENU_TYPE_DEVICE_COMMUNICATION:
                longClickIntent = new Intent(activity, GPSDeviceConnectActivity.class);
                break;
            case MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION:
                longClickIntent = new Intent(activity, BELTABEXDeviceConnectActivity.class);
                break;
            case MENU_TYPE_DEVICE_EXTANTENNATYPE:
                longClickIntent = new Intent(activity, ExtAtennaTypeActivity.class);
                break;
            case MENU_TYPE_DEVICE_RESET:
                // Side effect only: no intent is built, so onItemClick starts nothing for reset.
                com.bratania.cube.MainMenuController.repositionReceiver(activity);
                break;
            case MENU_TYPE_DEVICE_INFO:
                longClickIntent = new Intent(activity, DeviceInformationActivity.class);
                break;
            case MENU_TYPE_DEVICE_NMEA_SETTINGS:
                longClickIntent = new Intent(activity, EditNMEAOptionsActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO:
                longClickIntent = new Intent(activity, RoverSetActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER_FOIF:
                longClickIntent = new Intent(activity, FoifRoverSetActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX:
                longClickIntent = new Intent(activity, UbloxRoverSetActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOUTH:
                longClickIntent = new Intent(activity, SouthRoverSetActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC_GEO:
                longClickIntent = new Intent(activity, StaticSetActivity.class);
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC_FOIF:
                longClickIntent = new Intent(activity, FoifStaticSetActivity.class);
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC_SOUTH:
                longClickIntent = new Intent(activity, SouthStaticSetActivity.class);
                break;

            // Any other model, or that model on a non-Bluetooth connection, gets BaseSetActivity.
            // The refused case tells the user with a toast instead of opening a screen.
            case MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO: {
                GpsConfig config = GpsConfig.getInstance();
                boolean showBaseSetting = true;
                if (config.getDeviceModel().isBrataniaS580RTK()) {
                    // S580: base setup is not available over Bluetooth
                    if (config.getConnectionType() == ConnectionType.BLUETOOTH) {
                        showBaseSetting = false;
                    }
                }
                if (!showBaseSetting) {
                    activity.showToastResource(R.string.base_needs_wifi_conn, 0, false);
                    longClickIntent = null;
                } else {
                    longClickIntent = new Intent(activity, BaseSetActivity.class);
                }
                break;
            }
            case MENU_TYPE_DEVICE_WORKING_MODE_BASE_FOIF:
                longClickIntent = new Intent(activity, FoifBaseSetActivity.class);
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_BASE_SOUTH:
                longClickIntent = new Intent(activity, SouthBaseSetActivity.class);
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_CONFIGURATION:
                longClickIntent = new Intent(activity, RtkWorkModeConfigApplyActivity.class);
                break;
            default:
                longClickIntent = null;
                break;
        }
        return longClickIntent;
    }

    /**
     * Nothing happens if there is no activity or adapter, the position is outside 0 to getCount()
     * minus 1, or the entry type is null. A built intent is started with the entry's display name
     * under the "Name" extra. When no intent is built, only stop record does further work.
     */
    public void onItemClick(int position) {
        if (activity == null) return;
        if (menuAdapter == null) return;
        if (position < 0 || position >= menuAdapter.getCount()) return;

        MenuItemType fitState = menuAdapter.getItemType(position);
        if (fitState == null) return;

        MenuItemType clkState = menuAdapter.getItemType(position);
        Intent longClickIntent = null;
        // The two communication entries skip the connection check because they open the connect
        // screens. Stop record skips it here and checks it below. Every other entry needs a live
        // connection, or no intent is built.
        if (clkState != null
                && (clkState == MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION
                || clkState == MenuItemType.MENU_TYPE_DEVICE_STOPRECORD
                || clkState == MenuItemType.MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION
                || checkConnected())) {
            longClickIntent = createMenuIntent(activity, clkState);
        }

        if (longClickIntent != null) {
            longClickIntent.putExtra("Name", menuAdapter.getItemName(fitState, position));
            activity.startActivity(longClickIntent);
        } else if (fitState.ordinal() == MenuItemType.MENU_TYPE_DEVICE_STOPRECORD.ordinal()){

            // Stop record never gets an intent from createMenuIntent, so it always reaches this
            // branch. The connection check skipped above is made here, and a failure returns after
            // its toast.
            if (!checkConnected()) return;
            DeviceManager deviceManage = DeviceManager.getInstance();
            ReceiverBase rtkReceiver = ReceiverBase.getInstance();
            // cases are GpsDeviceType ordinals
            switch (GpsConfig.getInstance().getDeviceModel().ordinal()){
                // Ordinals 9 and 10 run the same steps. They disable observation and query its
                // state, then clear time.useProxy and set ephemeris status to 0 in the receiver
                // config (if a receiver exists), clear useProxy in GpsConfigManager's config, save
                // it and post a false boolean event.
                case 9:
                {
                    deviceManage.sendCommand("SET,GPS.OBSERVE,DISABLE\r\n");
                    deviceManage.sendCommand("GET,GPS.OBSERVE\r\n");

                    GpsConfigManager cconfig = GpsConfigManager.getInstance();
                    if (rtkReceiver != null){
                        rtkReceiver.config.time.useProxy = false;
                        rtkReceiver.config.ephemeris.status = 0;
                    }
                    cconfig.getConfig().time.useProxy = false;
                    cconfig.saveDefaultConfig();
                    EventPoster.postBooleanEvent(false);
                    break;
                }
                case 10:
                {
                    deviceManage.sendCommand("SET,GPS.OBSERVE,DISABLE\r\n");
                    deviceManage.sendCommand("GET,GPS.OBSERVE\r\n");

                    GpsConfigManager cconfig = GpsConfigManager.getInstance();
                    if (rtkReceiver != null){
                        rtkReceiver.config.time.useProxy = false;
                        rtkReceiver.config.ephemeris.status = 0;
                    }
                    cconfig.getConfig().time.useProxy = false;
                    cconfig.saveDefaultConfig();
                    EventPoster.postBooleanEvent(false);
                    break;
                }
                // Ordinals 12 and 17 send nothing and change no config; only the listener refresh
                // below runs.
                case 12:
                case 17:{
                    break;
                }
                // Ordinals 14 to 16 reset the same config fields as 9 and 10 and post the same
                // event, but send no receiver commands.
                case 14:
                case 15:
                case 16:{
                    GpsConfigManager cconfig = GpsConfigManager.getInstance();
                    if (rtkReceiver != null){
                        rtkReceiver.config.time.useProxy = false;
                        rtkReceiver.config.ephemeris.status = 0;
                    }
                    cconfig.getConfig().time.useProxy = false;
                    cconfig.saveDefaultConfig();
                    EventPoster.postBooleanEvent(false);
                    break;
                }
                // Every other model gets the record-stop command followed by a record-status
                // query, each ending in CR LF, with no config change.
                default:
                    deviceManage.sendCommand("SET,DEVICE.RECORD.STOPRECORD\r\n");
                    deviceManage.sendCommand("GET,DEVICE.RECORD.STATUS\r\n");
                    break;
            }
            // Reached after every model branch, including the ones that send nothing.
            if (menuListener != null)
                menuListener.refresh();
        }
    }


    /**
     * Builds the list in a fixed order: communication, model-specific working modes, stop record,
     * the license-dependent info, reset and CAN entries, then work-mode configuration. Each entry
     * pairs a MenuItemType with a string and a drawable resource. For example, a config version of
     * 2 gives x_used_base_mode to the base entry while static and rover keep their plain icons.
     * The new adapter replaces menuAdapter, which onItemClick depends on.
     */
    public ActionItemAdapter buildMenuItems() {

        GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();

        ArrayList<CoordSystemInfo> menuList = new ArrayList<>();
        CoordSystemInfo systemChild;
        boolean isDemo = License.isExpired();
        // Compared with 1, 2 and 3 below to mark the static, base or rover icon as in use; any
        // other value leaves every mode icon plain.
        final int workModeCfg = ReceiverBase.ensureInstance().config.version;


        systemChild = new CoordSystemInfo();
        systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION;
        systemChild.mode = R.string.main_menu_device_communication;
        systemChild.zone = R.drawable.com_set_bratania;
        menuList.add(systemChild);


        // In this branch, static needs a non-demo license and a model that is neither
        // isBrataniaSC600Variant nor isBrataniaS580RTK. Base is left out for isBrataniaS500Rtk and
        // isBrataniaSC600Variant models. Rover and NMEA settings are always added.
        if (type.isRtkReceiver()) {
            if (!isDemo && !type.isBrataniaSC600Variant() && !type.isBrataniaS580RTK()) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC_GEO;
                systemChild.mode = R.string.main_menu_device_working_mode_static;
                systemChild.zone = workModeCfg == 1 ? R.drawable.x_used_static_mode : R.drawable.x_static_mode;
                menuList.add(systemChild);
            }

            if (!type.isBrataniaS500Rtk() && !type.isBrataniaSC600Variant()) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO;
                systemChild.mode = R.string.main_menu_device_working_mode_base;
                systemChild.zone = workModeCfg == 2 ? R.drawable.x_used_base_mode : R.drawable.x_base_mode;
                menuList.add(systemChild);
            }

            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            // The object returned by ListAddHelper.addItem is filled in as the next entry and
            // added. If it were the object just added, the rover fields would be overwritten, so
            // this pattern depends on the helper returning a new one.
            systemChild = ListAddHelper.addItem(menuList, systemChild);

            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_NMEA_SETTINGS;
            systemChild.mode = R.string.menu_nmea_settings;
            systemChild.zone = R.drawable.nmeasettings;
            menuList.add(systemChild);


            if (type.isBrataniaS580RTK()) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE;
                systemChild.mode = R.string.main_menu_device_extantennatype;
                systemChild.zone = R.drawable.x_extantennatype;
                menuList.add(systemChild);
            }
        } else if (type.isSouthOrS9v1()) {

            // Only the first matching model check in this else-if chain adds entries, so an RTK
            // model never also gets these. The same rule applies to the other branches.
            if (!isDemo) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC_SOUTH;
                systemChild.mode = R.string.main_menu_device_working_mode_static;
                systemChild.zone = workModeCfg == 1 ? R.drawable.x_used_static_mode : R.drawable.x_static_mode;
                menuList.add(systemChild);
            }

            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_SOUTH;
            systemChild.mode = R.string.main_menu_device_working_mode_base;
            systemChild.zone = workModeCfg == 2 ? R.drawable.x_used_base_mode : R.drawable.x_base_mode;
            // Same addItem reuse as in the RTK branch: the returned object becomes the rover
            // entry.
            systemChild = ListAddHelper.addItem(menuList, systemChild);

            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOUTH;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            menuList.add(systemChild);

        } else if (type.isFoifa30()) {

            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_FOIF;
            systemChild.mode = R.string.main_menu_device_working_mode_base;
            systemChild.zone = workModeCfg == 2 ? R.drawable.x_used_base_mode : R.drawable.x_base_mode;
            // Same addItem reuse: the returned object becomes the rover entry.
            systemChild = ListAddHelper.addItem(menuList, systemChild);

            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_FOIF;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            menuList.add(systemChild);

        } else if (type.isBrataniaS40UBloxM8t()) {

            // The three remaining model checks each add only the same rover entry, which
            // createMenuIntent opens as UbloxRoverSetActivity.
            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            menuList.add(systemChild);
        }else if (type.isBrataniaS70GUBloxRtk()) {
            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            menuList.add(systemChild);
        } else if (type.isBrataniaS70UBloxM8t()) {
            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX;
            systemChild.mode = R.string.main_menu_device_working_mode_rover;
            systemChild.zone = workModeCfg == 3 ? R.drawable.x_used_move_mode : R.drawable.x_move_mode;
            menuList.add(systemChild);
        }


        // Stop record is considered only for RTK models and the models of the last three branches,
        // and only while a refresh listener exists.
        boolean showStopRecord = type.isRtkReceiver()||type.isBrataniaS40UBloxM8t()||type.isBrataniaS70GUBloxRtk()||type.isBrataniaS70UBloxM8t();
        if (showStopRecord &&
                menuListener != null)
        {
            ReceiverBase hpgps = ReceiverBase.ensureInstance();
            // Shown only while the receiver's ephemeris status is 502. Several of onItemClick's
            // stop-record branches write 0 there, which keeps the entry off the next build for
            // that receiver instance.
            if (hpgps.config.ephemeris.status == 502) {
                showStopRecord = true;
            } else {
                showStopRecord = false;
            }

            // For this model, the entry further depends on config.time.useProxy, which onItemClick
            // also clears in several stop-record branches.
            if (showStopRecord && type.isBrataniaS580RTK()) {
                if (AntennaCodes.toIndex(workModeCfg) == 1) {
                    showStopRecord = hpgps.config.time.useProxy;
                } else {
                    showStopRecord = hpgps.config.time.useProxy;
                }
            }

            if (showStopRecord) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_STOPRECORD;
                systemChild.mode = R.string.main_menu_device_stoprecord;
                systemChild.zone = R.drawable.x_gps_stoprecord;
                menuList.add(systemChild);
            }
        }


        // Device info is added unless the model matches one of the three excluded checks. Device
        // info, reset and, in points mode, the CAN entry appear only when License.isExpired() is
        // true, the same test that set isDemo.
        if (License.isExpired()) {

            if (!(type.isSokkiaGcx3()) && !type.isBrataniaSC2000() && !type.isGenericNmea()) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_INFO;
                systemChild.mode = R.string.main_menu_device_information;
                systemChild.zone = R.drawable.device_info_bratania;
                menuList.add(systemChild);
            }

            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_RESET;
            systemChild.mode = R.string.main_menu_device_reset;
            systemChild.zone = R.drawable.rtkreset_bratania;
            menuList.add(systemChild);

            CustomizationManager customizationManager = CustomizationManager.getInstance();
            if (customizationManager.isPointsMode()) {
                systemChild = new CoordSystemInfo();
                systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION;
                systemChild.mode = R.string.main_menu_device_can2btcommunication;
                systemChild.zone = R.drawable.beltabex_set_bratania;
                menuList.add(systemChild);
            }
        }

        // Work-mode configuration is always last and appears for RTK models and for models where
        // isNotCoreType() is true.
        if (type.isRtkReceiver() || type.isNotCoreType()) {
            systemChild = new CoordSystemInfo();
            systemChild.fitState = MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_CONFIGURATION;
            systemChild.mode = R.string.main_menu_device_working_mode_configuration;
            systemChild.zone = R.drawable.x_call_set_collection;
            menuList.add(systemChild);
        }

        // If the constructor throws, the stack trace is printed and the previous menuAdapter,
        // possibly null, is returned unchanged.
        try {
            menuAdapter = new ActionItemAdapter(activity, menuList);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return menuAdapter;
    }

    /**
     * 判断是否双击事件
     */
    public boolean isDoubleClick() {
        // A click counts as double when it comes more than 0 and under 1200 ms after the recorded
        // time, and a double click does not move that time. For example, clicks at T, T+1000 and
        // T+2000 give false, true, false, because the third is 2000 ms after T. A clock step
        // backwards gives a non-positive gap, which counts as single and resets the reference.
        boolean doubleClick = false;
        long clickTime = System.currentTimeMillis();
        long clickDifTime = clickTime - lastClickTime;
        if (0 < clickDifTime && clickDifTime < 1200) {
            doubleClick = true;
        } else {
            lastClickTime = clickTime;
        }
        return doubleClick;
    }
}
