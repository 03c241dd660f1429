/*
 * Builds the icon menus of the main screen and decides what each tapped entry opens. buildMenu
 * picks the entries for a requested menu from the license state and version, the receiver model
 * and the customization code. It wraps them in an ActionItemAdapter and records the built menu in
 * menuType. onAction, the ClickDebouncer callback, switches on that recorded menuType and the
 * tapped item's ordinal, and applies project, license and connection gates through
 * ensureProjectOpen, buildConnectIntent and buildDeviceIntent. It then either starts a screen
 * itself or hands an Intent to a shared launch at its end. buildMenu must run first, and
 * device-type switches notify the RefreshListener.
 */
package com.bratania.cube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.bratania.CAD.ActivityNewCAD;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.CAD.ListAddHelper;
import com.bratania.PointSymbols.ActivityPointSymbolsLibraryChoose;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.calibration.fragment.CalibrationActivity;
import com.bratania.calibration.fragment.EBubbleCalibrationActivity;
import com.bratania.calibration.imu.IMUTiltCalibrationActivity;
import com.bratania.cube.config.AdminConfig;
import com.bratania.cube.config.EditNMEAOptionsActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.DataLinkSelectDialog_M5;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.ExtAtennaTypeActivity;
import com.bratania.device.activity.gps.GPSDeviceConnectActivity;
import com.bratania.device.activity.gps.GPSStateActivity;
import com.bratania.device.activity.radio.BTRadioDeviceConnectActivity;
import com.bratania.device.activity.tps.TPSDeviceConnectActivity;
import com.bratania.device.rtk_setting.DataLinkStateSetActivity;
import com.bratania.device.rtk_setting.DataLink_Set_Activity;
import com.bratania.device.rtk_setting.Datalink_BlueTooth_Activity;
import com.bratania.device.rtk_setting.DeviceInformationActivity;
import com.bratania.device.rtk_setting.InstrumentRegisterSetActivity;
import com.bratania.device.rtk_setting.RemoteBackSettingActivity;
import com.bratania.device.rtk_setting.RoverSetActivity;
import com.bratania.device.rtk_setting.SokkiaBaseActivity;
import com.bratania.device.rtk_setting.SokkiaRoverActivity;
import com.bratania.device.rtk_setting.South_DataLink_Set_Activity;
import com.bratania.device.rtk_setting.WiFiModeSettingActivity;
import com.bratania.device.rtk_setting.WorkPatternSetActivity;
import com.bratania.ftpserver.FTPManagerActivity;
import com.bratania.project.FolderRescanHelper;
import com.bratania.project.ProjectCodeActivity;
import com.bratania.project.ProjectDataFileManageActivity_v4;
import com.bratania.project.ProjectDataFileManageActivity_v5;
import com.bratania.project.ProjectImportRasterImageActivity;
import com.bratania.project.ProjectImportRtkFileActivity;
import com.bratania.project.ProjectInfoActivity_v4;
import com.bratania.project.ProjectInfoActivity_v5;
import com.bratania.project.ProjectManageActivity_v4;
import com.bratania.project.ProjectManageActivity_v5;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.drg.CubeSP_DRG_ActivityPointSymbolsSymbolEdit;
import com.bratania.project.cubesp.drg.CubeSP_DRG_MainSurveyActivity;
import com.bratania.project.cubesp.drg.DredgeUtils;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.dataexport.TransectDataExportActivity;
import com.bratania.project.dataexport.mcProjectFileExportActivity;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.Old_ProjectDataViewActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.setting.SettingLayersConfigActivity;
import com.bratania.setting.SettingRecordConfigActivity;
import com.bratania.setting.SettingShowConfigActivity;
import com.bratania.setting.SettingsShowPanelsActivity;
import com.bratania.setting.SettingsSubmenuActivity;
import com.bratania.setting.SurveyAreaSettingActivity;
import com.bratania.setting.coordsystem.CoordModelActivity;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;
import com.bratania.setting.correct.CorrectParameterCalculateActivity;
import com.bratania.setting.correct.GPSLocalizationActivity;
import com.bratania.setting.correct.GPSOnePtLocalizationActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.cubesp.CubeSP_ProjectSetupActivity_StxStd;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.disto.DistoSetupActivity;
import com.bratania.survey.teltanex.GeologyLineTeltanex;
import com.bratania.survey.teltanex.TeltanexType;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexLineLibraryActivity;
import com.bratania.survey.tps.TPSFreeStationActivity;
import com.bratania.survey.tps.TSRoboGriddedScanMenuActivity;
import com.bratania.survey.tps.TSStnOnPointActivity;
import com.bratania.survey.triangle.ElevationControlActivity;
import com.bratania.tools.ToolsAreaCalculateActivity;
import com.bratania.tools.ToolsAveragedPoint;
import com.bratania.tools.ToolsSurveyCalculateActivity;
import com.bratania.tools.ToolsTransformCoordinateActivity;
import com.bratania.tools.radio.RadioStationSettingActivity;
import com.bratania.wms.WMSServersActivity;
import com.bratania.worldwind.WMSExplorerActivity;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.LicenseState;
import device.DeviceFamily;
import device.SurveyDeviceManager;
import app.gnss2.Config2;
import app.gnss2.LevelSensorType;
import app.instrument.InstrumentModel;
import app.instrument.TotalStationDriver;
import app.kml.KmlExporter;
import menu.ActionItemAdapter;
import project.store.PointDatabase;
import app.project.MainController;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SolutionManager;
import gnss.solution.HeadMode;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import survey.teltanex.StakeSlopeStaker;

import java.io.File;
import java.util.ArrayList;

import unnamed.AntennaCodes;

// 菜单项按 MenuItemType 的序号分发
public class MainMenuController extends ClickDebouncer {

    /**
     * Records which menu buildMenu last produced, and onAction switches on its ordinal to decide
     * how a tap is handled. It starts as MENU_TYPE_NULL. A buildMenu call that builds nothing,
     * such as an unknown menu type or a license state other than 2 or 3, leaves the previous value
     * in place.
     */
    private MenuItemType menuType = MenuItemType.MENU_TYPE_NULL;
    /**
     * Adapter of the current menu. buildMenu resets it to null before building, so it stays null
     * when no list was built or when the adapter constructor threw inside a try block. onAction
     * returns at once while it is null; otherwise it asks the adapter for the tapped item's name.
     */
    private ActionItemAdapter menuAdapter = null;
    /**
     * Callback run by applyDeviceMode after the survey device type has changed; null means nobody
     * is told.
     */
    private RefreshListener listener;

    /**
     * Implemented by the owner of this controller to react after applyDeviceMode has changed the
     * survey device type.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Package-private. The activity goes to ClickDebouncer, and the inherited activity field is
     * the context for every Intent built in this class.
     */
    MainMenuController(GeoBaseActivity activity) {
        super(activity);
    }

    /**
     * Builds the menu for the customized variant and sets menuType to MENU_TYPE_CUBESP_MAIN on
     * both paths. The customization is reloaded from the application context on every call, so a
     * changed code takes effect at the next build. Only the zero-ness of customCodeInt is used.
     * STD-DREDGE maps to 0 and gets the dredge list; every other code gets the standard list,
     * including an unknown one that maps to -1.
     */
    private void buildCubeSpMenu() {
        final Context context = AppHelper.getAppContext();
        CustomizationManager.getInstance().load(context);

        final String customCode = CustomizationManager.getInstance().getCode();
        int customCodeInt;
        // This numbering is local to this method and differs from the one in onAction's project
        // setup branch: for example, STD-BYROWS is 1 here but 3 there. A switch on a String needs
        // a non-null value, so a null code from getCode would throw NullPointerException here.
        switch (customCode) {
            case "STD-BYPTS": customCodeInt = 2; break;
            case "STD-BYPTS-NOAB": customCodeInt = 3; break;
            case "STD-ROOFTROLLEY": customCodeInt = 5; break;
            case "STD-BYROWS": customCodeInt = 1; break;
            case "STD-DREDGE": customCodeInt = 0; break;
            case "STD-POSINCAZMCHK": customCodeInt = 4; break;
            default: customCodeInt = -1; break;
        }
        // 挖泥船定制使用单独的菜单
        if (customCodeInt != 0) {
            // Standard list: project manage, project setup, import, export, working mode, system
            // settings and the CUBESP_TELTANEX survey entry, then an optional point survey entry,
            // with the point library last.
            menuType = MenuItemType.MENU_TYPE_CUBESP_MAIN;
            ArrayList<CoordSystemInfo> menuItems = new ArrayList<>();
            menuItems.clear();
            // The settings singleton is read once here for the showptsurveycmd switch below.
            final ServiceSettings settings = ServiceSettings.getInstance();
            CoordSystemInfo menuItem;

            menuItem = new CoordSystemInfo();
            // fitState holds the item type that onAction later receives, mode the label string
            // resource and zone the icon drawable. Every entry in this class sets these three
            // fields.
            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_MANAGE);
            menuItem.mode = (R.string.main_menu_project_manage);
            menuItem.zone = (R.drawable.project_manage_bratania);
            // The filled entry is handed to ListAddHelper.addItem, and the next entry's fields are
            // written into the reference it returns. The last entry of each run goes in through
            // menuItems.add instead. Every optional entry after it starts from a new
            // CoordSystemInfo, so the run's final object is never written again.
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_INFO);
            menuItem.mode = (R.string.main_menu_project_setup);
            menuItem.zone = (R.drawable.cubesp_prjsetup_cmdicon);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_IMPORT);
            menuItem.mode = (R.string.main_menu_project_import);
            menuItem.zone = (R.drawable.data_import_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_EXPORT);
            menuItem.mode = (R.string.main_menu_project_export);
            menuItem.zone = (R.drawable.project_export_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
            menuItem.mode = (R.string.main_menu_device_working_mode);
            menuItem.zone = (R.drawable.work_mode_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_SYSTEM);
            menuItem.mode = (R.string.main_menu_setting_system);
            menuItem.zone = (R.drawable.sys_set_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_CUBESP_TELTANEX);
            menuItem.mode = (R.string.main_menu_survey_cubesp_teltanex);
            menuItem.zone = (R.drawable.x_cubesp_teltanex);
            menuItems.add(menuItem);

            // The point survey entry appears only when the stored showptsurveycmd value is exactly
            // "yes" (the comparison is case-sensitive). A missing key reads as the empty default
            // and hides the entry.
            if (settings.getString("showptsurveycmd", "").equals("yes")) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY);
                menuItem.mode = (R.string.main_menu_survey_point_survey);
                menuItem.zone = (R.drawable.point_measure_bratania);
                menuItems.add(menuItem);
            }

            // A new object is created here because the optional entry above may or may not have
            // taken the previous one.
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_INPUT_POINT_LIBRARY);
            menuItem.mode = (R.string.main_menu_tools_input_point_library);
            menuItem.zone = (R.drawable.data_input_bratania);
            menuItems.add(menuItem);

            // In this method the adapter is created outside any try block, so a constructor
            // failure reaches buildMenu's caller as an exception and does not leave a null adapter
            // as the other menus do.
            menuAdapter = new ActionItemAdapter(activity, menuItems);
        } else {
            // Dredge list: project manage, export, working mode, system settings, point library,
            // layers, the dredge shape symbol editor and the CUBESP_DRG survey entry, with no
            // optional entries.
            menuType = MenuItemType.MENU_TYPE_CUBESP_MAIN;
            ArrayList<CoordSystemInfo> menuItems = new ArrayList<>();
            menuItems.clear();
            ServiceSettings.getInstance();
            CoordSystemInfo menuItem;

            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_MANAGE);
            menuItem.mode = (R.string.main_menu_project_manage);
            menuItem.zone = (R.drawable.project_manage_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_EXPORT);
            menuItem.mode = (R.string.main_menu_project_export);
            menuItem.zone = (R.drawable.project_export_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
            menuItem.mode = (R.string.main_menu_device_working_mode);
            menuItem.zone = (R.drawable.work_mode_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_SYSTEM);
            menuItem.mode = (R.string.main_menu_setting_system);
            menuItem.zone = (R.drawable.sys_set_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_INPUT_POINT_LIBRARY);
            menuItem.mode = (R.string.main_menu_tools_input_point_library);
            menuItem.zone = (R.drawable.data_input_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_LAYERS);
            menuItem.mode = (R.string.main_menu_setting_layers);
            menuItem.zone = (R.drawable.layer_setting_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_EDIT_SYMBOL_CUBESP_DRG);
            menuItem.mode = (R.string.main_menu_edit_symbol_dredge_shape);
            menuItem.zone = (R.drawable.btn_newcad);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_CUBESP_DRG);
            menuItem.mode = (R.string.main_menu_survey_cubesp_dredge);
            menuItem.zone = (R.drawable.point_measure_bratania);
            menuItems.add(menuItem);

            menuAdapter = new ActionItemAdapter(activity, menuItems);
        }
    }

    /**
     * 改变测量设备模式并通知界面刷新
     *
     * @param devType 设备类型
     */
    private void applyDeviceMode(SurveyDeviceType devType) {
        // The new device type is stored before the listener runs, so anything that reacts to the
        // refresh already sees it.
        SurveyDeviceManager.getInstance().setDeviceType(devType);
        // Copied into a local so that a concurrent setListener(null) between the null check and
        // the call cannot cause a NullPointerException.
        RefreshListener listener = this.listener;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * 检查无项目情况下，不允许进入内部界面，跳转到新建项目界面
     */
    private boolean ensureProjectOpen() {
        int launchState = AppMainActivityBase.launchState;
        boolean isOpened;
        // When a project is open nothing is launched and true is returned; callers use the result
        // as the gate for the rest of their action.
        if (ProjectManager.getInstance().isOpened()) {
            isOpened = true;
        } else {
            isOpened = false;
            // If getContextOrApp yields null, no screen opens but false is still returned, so the
            // caller treats the click as blocked either way.
            Context context = AppHelper.getContextOrApp();
            if (context != null) {
                Intent intent = new Intent();
                // License version 5 or above selects the newer project manager screen and older
                // versions get the v4 screen. onAction uses the same split whenever it opens
                // project management.
                if (License.isVersionAtLeast(5))
                    intent.setClass(context, ProjectManageActivity_v5.class);
                else
                    intent.setClass(context, ProjectManageActivity_v4.class);

                // The Intent carries no task flag. If the context cannot start it, the exception
                // is printed and swallowed and the method still returns false.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return isOpened;
    }

    /**
     * 检查仪器是否已连接，如未连接显示提示Toast
     */
    private static boolean isDeviceConnected() {
        // Only connect state 1 counts as connected. Any other value shows the not-connected toast
        // through showToast, which drops the message when no live GeoBaseActivity is in front.
        if (1 != DeviceManager.getInstance().getConnectState()) {
            showToast(R.string.toast_communication_not_connected);
            return false;
        }
        return true;
    }

    /**
     * 连接管理，根据许可状态生成跳转intent
     *
     * @param menuItemType 功能
     * @return 生成跳转intent
     */
    private Intent buildConnectIntent(MenuItemType menuItemType) {
        // Trial builds skip every gate here and go straight to buildDeviceIntent. Otherwise the
        // project must be open, and ensureProjectOpen opens the project manager when it is not.
        // Then the license state decides: state 2 hands off to buildDeviceIntent, state 3 uses the
        // reduced logic below, and any other state returns null.
        boolean isTrial = License.isTrial();
        Intent intent = null;

        if (!isTrial) {
            if (ensureProjectOpen()) {
                int curState = LicenseState.currentState();
                if (curState != 2) {
                    // In state 3 the trial and project checks are made again. Both hold here
                    // because the outer branches already required them, so this call of
                    // ensureProjectOpen does not open another screen.
                    if (curState == 3 && !License.isTrial() && ensureProjectOpen()) {
                        int ordinal = menuItemType.ordinal();
                        // In state 3, ordinals 23 and 33 need no connection. Ordinal 35 switches
                        // the device type to TPS and 36 switches it to GPS, each notifying the
                        // listener. Every other ordinal needs a connected device, otherwise null
                        // is returned after the toast.
                        if (ordinal != 23 && ordinal != 33) {
                            if (ordinal != 35) {
                                if (ordinal != 36) {
                                    if (!isDeviceConnected()) {
                                        return intent;
                                    }
                                } else {
                                    applyDeviceMode(SurveyDeviceType.GPS);
                                }
                            } else {
                                applyDeviceMode(SurveyDeviceType.TPS);
                            }
                        }
                        // Only ordinal 23 produces a screen in state 3, the total-station connect
                        // screen. Example: ordinal 36 switches to GPS and then falls through with
                        // intent still null. onAction then launches nothing, so the listener
                        // refresh is the whole effect of the tap.
                        if (menuItemType.ordinal() == 23) {
                            intent = new Intent(activity, TPSDeviceConnectActivity.class);
                        }
                    }
                } else {
                    intent = buildDeviceIntent(menuItemType);
                }
            }
        } else {
            intent = buildDeviceIntent(menuItemType);
        }

        return intent;
    }

    /**
     * 点击主页功能列表，根据功能生成相应跳转intent
     *
     * @param menuItemType 主页功能列表点击的指令
     * @return 生成的跳转intent
     */
    private Intent buildDeviceIntent(MenuItemType menuItemType) {
        // Outside trial builds an open project is required; trial builds skip the project check
        // and go straight to the ordinal gates.
        boolean isTrial = License.isTrial();
        Intent intent = null;

        if (!isTrial && !ensureProjectOpen())
            return null;

        int ordinal = menuItemType.ordinal();
        // Checks by ordinal. 18, 23 and 28 pass with no gate. 33 and 88 are refused in trial
        // builds and otherwise pass without a connection check. 35 switches the device type to TPS
        // except in trial builds, and 36 always switches to GPS. Every other ordinal needs a
        // connected device. Example: ordinal 27 with no receiver connected shows the not-connected
        // toast and returns null before the switch is reached.
        if (ordinal != 18 && ordinal != 23 && ordinal != 28) {
            if (ordinal != 33 && ordinal != 88) {
                if (ordinal != 35) {
                    if (ordinal != 36) {
                        if (!isDeviceConnected())
                            return null;
                    } else {
                        applyDeviceMode(SurveyDeviceType.GPS);
                    }
                } else if (!License.isTrial()) {
                    applyDeviceMode(SurveyDeviceType.TPS);
                }
            } else if (License.isTrial()) {
                return null;
            }
        }

        // Ordinals missing from this switch, such as 35 and 36 after their mode switch, fall to
        // the default branch and give null outside trial builds.
        switch (menuItemType.ordinal()) {
            case 21:
                intent = new Intent(activity, GPSStateActivity.class);
                break;
            case 22:
                // 静态模式下不允许进入差分设置界面
                if (ReceiverBase.ensureInstance().config.version == 1) {
                    showToast(R.string.toast_static_not_allowed_to_set_datalink);
                    return null;
                }
                // The datalink screen depends on the ordinal of the receiver's configured mode.
                // Modes 1, 2, 3 and 5 share the state screen, 4 gets the Bluetooth datalink screen
                // and 9 the Bluetooth radio connect screen. Any other mode shows a toast and
                // leaves intent null, so nothing opens.
                switch (ReceiverBase.ensureInstance().config.config.getMode().ordinal()) {
                    case 1:
                        intent = new Intent(activity, DataLinkStateSetActivity.class);
                        break;
                    case 2:
                        intent = new Intent(activity, DataLinkStateSetActivity.class);
                        break;
                    case 3:
                        intent = new Intent(activity, DataLinkStateSetActivity.class);
                        break;
                    case 4:
                        intent = new Intent(activity, Datalink_BlueTooth_Activity.class);
                        break;
                    case 5:
                        intent = new Intent(activity, DataLinkStateSetActivity.class);
                        break;
                    case 9:
                        intent = new Intent(activity, BTRadioDeviceConnectActivity.class);
                        break;
                    default:
                        showToast(R.string.toast_communication_not_datalink);
                        break;
                }
                break;
            case 23:
                // In this path ordinal 23 opens the GPS connect screen, while the state-3 path of
                // buildConnectIntent opens the total-station one for the same ordinal.
                intent = new Intent(activity, GPSDeviceConnectActivity.class);
                break;
            case 24:
                intent = new Intent(activity, WorkPatternSetActivity.class);
                break;
            case 25:
                // 静态模式下不允许进入差分设置界面
                if (ReceiverBase.ensureInstance().config.version == 1) {
                    showToast(R.string.toast_static_not_allowed_to_set_datalink);
                    return null;
                } else if (GpsConfig.getInstance().getDeviceModel().isSouthOrS9v1() || GpsConfig.getInstance().getDeviceModel().isFoifa30())
                    intent = new Intent(activity, South_DataLink_Set_Activity.class);
                else
                    intent = new Intent(activity, DataLink_Set_Activity.class);
                break;
            case 26:
                // Gives GpsConfigManager a Config2 built from the receiver's current configuration
                // before the selection dialog opens. The dialog is started directly and not for
                // result, and intent stays null, so the common launch in onAction does not start a
                // second screen.
                GpsConfigManager.getInstance().getConfig().config = new Config2(ReceiverBase.ensureInstance().config.config);
                Intent intent_datalink = new Intent(activity, DataLinkSelectDialog_M5.class);
                activity.startActivity(intent_datalink);
                break;
            case 27:
                intent = new Intent(activity, DeviceInformationActivity.class);
                break;
            case 28:
                // The reset runs in place through repositionReceiver, which shows its own dialog;
                // no screen is returned.
                repositionReceiver(activity);
                break;
            case 29:
                intent = new Intent(activity, InstrumentRegisterSetActivity.class);
                break;
            case 31:
                intent = new Intent(activity, WiFiModeSettingActivity.class);
                break;
            case 32:
                intent = new Intent(activity, RemoteBackSettingActivity.class);
                break;
            case 34:
                intent = new Intent(activity, ExtAtennaTypeActivity.class);
                break;
            // Ordinal 38 is matched but does nothing. It returns null in every build and never
            // reaches the trial factories in the default branch.
            case 38:
                break;
            case 107:
                intent = new Intent(activity, SokkiaBaseActivity.class);
                break;
            case 109:
                intent = new Intent(activity, RoverSetActivity.class);
                break;
            case 111:
                intent = new Intent(activity, SokkiaRoverActivity.class);
                break;
            case 115:
                intent = new Intent(activity, EditNMEAOptionsActivity.class);
                break;
            // Only trial builds reach the factories for unmatched ordinals.
            // The RTK settings menu (rtk_setting.MainMenuController) is tried first, then SettingsSubmenuActivity when it returns
            // null. Outside trial the result stays null.
            default:
                if (License.isTrial()) {
                    intent = com.bratania.device.rtk_setting.MainMenuController.createMenuIntent(activity, menuItemType);
                    if (intent == null)
                        intent = SettingsSubmenuActivity.createIntent(activity, menuItemType);
                }
                break;
        }

        return intent;
    }

    /**
     * Builds the connector menu for the configured receiver model and sets menuType to
     * MENU_TYPE_CONNECTOR_MAIN. The list always starts with communication and GPS state and always
     * ends with the version entry. Between them, the model checks below run in order and only the
     * first matching branch adds its entries.
     */
    private void buildConnectorMenu() {
        GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
        this.menuType = MenuItemType.MENU_TYPE_CONNECTOR_MAIN;
        ArrayList<CoordSystemInfo> menuItems = new ArrayList<>();
        CoordSystemInfo menuItem;

        menuItem = new CoordSystemInfo();
        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
        menuItem.mode = (R.string.main_menu_device_communication);
        menuItem.zone = (R.drawable.com_set_bratania);
        menuItem = ListAddHelper.addItem(menuItems, menuItem);

        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_GPS_STATE);
        menuItem.mode = (R.string.main_menu_device_gps_state);
        menuItem.zone = (R.drawable.gps_state_bratania);
        menuItems.add(menuItem);

        // The device information entry is left out for three models; those models get their own
        // lists in the branches below.
        if (!deviceModel.isSokkiaGcx3() && !deviceModel.isBrataniaSC2000() && !deviceModel.isGenericNmea()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
            menuItem.mode = (R.string.main_menu_device_information);
            menuItem.zone = (R.drawable.device_info_bratania);
            menuItems.add(menuItem);
        }

        // The model branches form an if-else chain, so a model that matches two of these checks
        // only gets the entries of the earlier branch.
        if (deviceModel.isSokkiaGcx3()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOKKIA);
            menuItem.mode = (R.string.main_menu_device_working_mode_rover);
            menuItem.zone = (R.drawable.x_used_move_mode);
            menuItems.add(menuItem);
        } else if (deviceModel.isSouthOrS9v1()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC_SOUTH);
            menuItem.mode = (R.string.main_menu_device_working_mode);
            menuItem.zone = (R.drawable.work_mode_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
            menuItem.mode = (R.string.main_menu_device_datalink_setting);
            menuItem.zone = (R.drawable.datalink_set_bratania);
            menuItems.add(menuItem);
        } else if (deviceModel.isBrataniaS5Rtk()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING_M5);
            menuItem.mode = (R.string.main_menu_device_datalink_setting);
            menuItem.zone = (R.drawable.datalink_set_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
            menuItem.mode = (R.string.main_menu_device_datalink);
            menuItem.zone = (R.drawable.datalink_state_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WIFI_SETTING);
            menuItem.mode = (R.string.main_menu_device_wifi_setting);
            menuItem.zone = (R.drawable.wifi_mode_set_bratania);
            menuItems.add(menuItem);
        } else if (deviceModel.isRtkReceiver()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO);
            menuItem.mode = (R.string.main_menu_device_working_mode);
            menuItem.zone = (R.drawable.work_mode_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
            menuItem.mode = (R.string.main_menu_device_datalink);
            menuItem.zone = (R.drawable.datalink_state_bratania);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
            menuItem.mode = (R.string.main_menu_device_datalink_setting);
            menuItem.zone = (R.drawable.datalink_set_bratania);
            menuItems.add(menuItem);

            // In the RTK receiver branch one model check removes the reset, register and Wi-Fi
            // entries and another adds the external antenna entry. NMEA settings are listed for
            // RTK receivers other than the two excluded models.
            if (!deviceModel.isBrataniaS500Rtk()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_RESET);
                menuItem.mode = (R.string.main_menu_device_reset);
                menuItem.zone = (R.drawable.rtkreset_bratania);
                menuItems.add(menuItem);
            }

            if (deviceModel.isBrataniaS580RTK()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
                menuItem.mode = (R.string.main_menu_device_extantennatype);
                menuItem.zone = (R.drawable.x_extantennatype);
                menuItems.add(menuItem);
            }

            // isRtkReceiver is already true inside this branch, so only the two model exclusions
            // decide whether the NMEA entry is added.
            if (deviceModel.isRtkReceiver() && !deviceModel.isBrataniaS5Rtk() && !deviceModel.isBrataniaS500Rtk()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_NMEA_SETTINGS);
                menuItem.mode = (R.string.menu_nmea_settings);
                menuItem.zone = (R.drawable.nmeasettings);
                menuItems.add(menuItem);
            }

            if (!deviceModel.isBrataniaS500Rtk()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REGISTER);
                menuItem.mode = (R.string.main_menu_device_register);
                menuItem.zone = (R.drawable.device_register_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WIFI_SETTING);
                menuItem.mode = (R.string.main_menu_device_wifi_setting);
                menuItem.zone = (R.drawable.wifi_mode_set_bratania);
                menuItems.add(menuItem);
            }
        } else if (deviceModel.isDeviceInternalGps()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
            menuItem.mode = (R.string.main_menu_device_datalink);
            menuItem.zone = (R.drawable.datalink_set_bratania);
            menuItems.add(menuItem);
        } else if (deviceModel.isFoifa30()) {
            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_FOIF);
            menuItem.mode = (R.string.main_menu_device_working_mode);
            menuItem.zone = (R.drawable.x_work_mode);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
            menuItem.mode = (R.string.main_menu_device_datalink_setting);
            menuItem.zone = (R.drawable.x_datalink_set);
            menuItem = ListAddHelper.addItem(menuItems, menuItem);

            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REGISTER);
            menuItem.mode = (R.string.main_menu_device_register);
            menuItem.zone = (R.drawable.x_device_register);
            menuItems.add(menuItem);
        } else if (!deviceModel.isBrataniaSC2000() && !deviceModel.isGenericNmea() && !deviceModel.isBrataniaSC600Variant()) {
            if (deviceModel.isBrataniaS40UBloxM8t()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX);
                menuItem.mode = (R.string.main_menu_device_working_mode);
                menuItem.zone = (R.drawable.work_mode_bratania);
                menuItems.add(menuItem);
            } else if (!deviceModel.isBrataniaS70GUBloxRtk() && !deviceModel.isBrataniaS70UBloxM8t()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                menuItem.mode = (R.string.main_menu_device_communication);
                menuItem.zone = (R.drawable.com_set_bratania);
                menuItems.add(menuItem);
            } else {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX);
                menuItem.mode = (R.string.main_menu_device_working_mode);
                menuItem.zone = (R.drawable.work_mode_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
                menuItem.mode = (R.string.main_menu_device_datalink);
                menuItem.zone = (R.drawable.datalink_state_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
                menuItem.mode = (R.string.main_menu_device_datalink_setting);
                menuItem.zone = (R.drawable.datalink_set_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
                menuItem.mode = (R.string.main_menu_device_extantennatype);
                menuItem.zone = (R.drawable.x_extantennatype);
                menuItems.add(menuItem);
            }
        } else {
            // The final branch covers the three remaining models. One of them also gets the NMEA
            // settings entry before the external antenna entry.
            if (deviceModel.isBrataniaSC600Variant()) {
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_NMEA_SETTINGS);
                menuItem.mode = (R.string.menu_nmea_settings);
                menuItem.zone = (R.drawable.nmeasettings);
                menuItems.add(menuItem);
            }

            menuItem = new CoordSystemInfo();
            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
            menuItem.mode = (R.string.main_menu_device_extantennatype);
            menuItem.zone = (R.drawable.x_extantennatype);
            menuItems.add(menuItem);
        }

        // Appended after every model branch, which keeps the version entry last in the connector
        // menu.
        menuItem = new CoordSystemInfo();
        menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_VERSION);
        menuItem.mode = (R.string.main_menu_project_version);
        menuItem.zone = (R.drawable.project_version_bratania);
        menuItems.add(menuItem);

        // A constructor failure is printed and leaves menuAdapter null; buildMenu then returns
        // null and onAction ignores clicks.
        try {
            menuAdapter = new ActionItemAdapter(activity, menuItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public and static so other screens can start the receiver reset with their own activity. A
     * disconnected receiver gets the not-connected toast and a DeviceManager refresh instead of
     * the dialog. A connected one gets a confirmation dialog, and its Runnable sends the reset
     * commands only after the user confirms.
     */
    public static void repositionReceiver(final GeoBaseActivity activity) {
        if (!isDeviceConnected()) {
            DeviceManager.getInstance().refresh();
        } else {
            DialogHelper.showConfirm(activity, R.string.dialog_message_receiver_to_reposition, new Runnable() {
                @Override
                public void run() {
                    // An expired license on one receiver model gets a port and device reset that
                    // first sets the Bluetooth port function to NMEA. All other cases send the RTK
                    // reset, refresh the device manager and request every setting with GETALL.
                    // Each command ends in CRLF, and the first command of each sequence is sent
                    // twice in a row.
                    if (License.isExpired() && GpsConfig.getInstance().getDeviceModel().isBrataniaSC600Variant()) {
                        DeviceManager.getInstance().sendCommand("SET,PORTS.BLUETOOTH.FUNCTION,NMEA\r\n");
                        DeviceManager.getInstance().sendCommand("SET,PORTS.BLUETOOTH.FUNCTION,NMEA\r\n");
                        DeviceManager.getInstance().sendCommand("SET,PORTS.RESET\r\n");
                        DeviceManager.getInstance().sendCommand("SET,DEVICE.RESET\r\n");
                    } else {
                        DeviceManager.getInstance().sendCommand("SET,GPS.RTKRESET\r\n");
                        DeviceManager.getInstance().sendCommand("SET,GPS.RTKRESET\r\n");
                        DeviceManager.getInstance().refresh();
                        DeviceManager.getInstance().sendCommand("GETALL\r\n");
                    }
                    // The solution state is reset with the flag false after either command
                    // sequence, so it runs whenever the user confirms.
                    SolutionManager.getInstance().resetWithFlag(false);
                }
            });
        }
    }

    /**
     * Static so the static helpers can report without an activity argument. The toast goes to the
     * current activity. If that activity is destroyed, is not a GeoBaseActivity or is null, the
     * message is dropped without notice.
     */
    private static void showToast(int id) {
        Activity activity = AppHelper.getCurrentActivity();
        if (!AppHelper.isActivityDestroyed(activity) && activity instanceof GeoBaseActivity) {
            ((GeoBaseActivity) activity).showToastResourceAutoLength(id, Gravity.CENTER, false, false);
        }
    }

    @Override
    public void onAction(MenuItemType type, int position) {

        // Clicks before a successful buildMenu, or after the activity is gone, are ignored. The
        // outer switch uses the ordinal of the menu last built, so the caller must call buildMenu
        // again whenever it shows a different menu.
        if (activity == null || menuAdapter == null)
            return;

        // Branches that start a screen themselves leave intent null; only a non-null intent
        // reaches the common launch at the end.
        Intent intent = null;

        switch (menuType.ordinal()) {
            case 3:
                // Project management and the FTP server open without a project. The exempt types
                // are tested before ensureProjectOpen, so that call, which may open the project
                // manager, is skipped for them.
                if (type != MenuItemType.MENU_TYPE_PROJECT_MANAGE && type != MenuItemType.MENU_TYPE_PROJECT_FTPSERVER
                        && !ensureProjectOpen())
                    break;
                switch (type.ordinal()) {
                    case 9:
                        if (License.isVersionAtLeast(5))
                            intent = new Intent(activity, ProjectManageActivity_v5.class);
                        else
                            intent = new Intent(activity, ProjectManageActivity_v4.class);
                        break;
                    case 10:
                        // AppHelper.isModeAlt selects the newer point list over the older data
                        // view. The same flag chooses between the point list and the old point
                        // library in the other branches.
                        if (AppHelper.isModeAlt())
                            intent = new Intent(activity, NewPointListActivity.class);
                        else
                            intent = new Intent(activity, Old_ProjectDataViewActivity.class);
                        break;
                    case 11:
                        // The older file manager is used only when the license is below versionTwo
                        // and not expired; an expired license also gets the newer one.
                        if (!License.isAtLeastVersion(License.versionTwo) && !License.isExpired())
                            intent = new Intent(activity, ProjectDataFileManageActivity_v4.class);
                        else
                            intent = new Intent(activity, ProjectDataFileManageActivity_v5.class);
                        break;
                    case 12:
                        intent = new Intent(activity, ProjectImportRasterImageActivity.class);
                        break;
                    case 13:
                        intent = new Intent(activity, ProjectImportRtkFileActivity.class);
                        break;
                    case 14:
                        intent = new Intent(activity, mcProjectDataImportActivity.class);
                        break;
                    case 15:
                        intent = new Intent(activity, mcProjectFileExportActivity.class);
                        break;
                    case 16:
                        intent = new Intent(activity, TransectDataExportActivity.class);
                        break;
                    case 17:
                        if (License.isVersionAtLeast(5))
                            intent = new Intent(activity, ProjectInfoActivity_v5.class);
                        else
                            intent = new Intent(activity, ProjectInfoActivity_v4.class);
                        break;
                    case 19:
                        intent = new Intent(activity, ProjectCodeActivity.class);
                        break;
                    case 20:
                        intent = new Intent(activity, FTPManagerActivity.class);
                        break;
                    default:
                        break;
                }
                break;

            case 4:
                // The connect intent passes through all license and device gates of
                // buildConnectIntent; a null result may still start the disto setup below.
                intent = buildConnectIntent(type);
                // The disto fallback needs all of these: no intent from the gates, an open
                // project, item ordinal 88, API level 18 or higher and license version 4 or above.
                // It starts from the main activity, not from the current one, and not for result.
                // The extras mark it as not for result, with request code -1 and empty parameters.
                if (intent == null && ensureProjectOpen() && type.ordinal() == 88
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && License.isVersionAtLeast(4)) {
                    GeoBaseActivity mainActivity = AppHelper.getMainActivity();
                    if (mainActivity != null) {
                        Intent distoIntent = new Intent(mainActivity, DistoSetupActivity.class);
                        distoIntent.putExtra("IsForResult", false);
                        distoIntent.putExtra("ReqCode", -1);
                        distoIntent.putExtra("StrParam", "");
                        distoIntent.putExtra("IntParam", -1);
                        mainActivity.startActivity(distoIntent);
                    }
                }
                break;

            case 5:
                // Trial builds get no survey actions at all, and every survey item also needs an
                // open project.
                if (License.isTrial() || !ensureProjectOpen())
                    break;
                switch (type.ordinal()) {
                    case 42:
                        intent = new Intent(activity, MainSurveyActivity.class);
                        // The work mode code tells MainSurveyActivity which mode to start in;
                        // several items open the same activity with different codes.
                        intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_SURVEY.getCode());
                        break;
                    case 43: {
                        // An existing point target resumes teltanex mode directly. Otherwise the
                        // user first picks a stake point.
                        if (TeltanexManager.getInstance().hasTarget()) {
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_POINT.getCode());
                            break;
                        }
                        // In the alternate mode the new point list is started here in stake-point
                        // selection mode, so it skips the common launch and gets no Name extra.
                        if (AppHelper.isModeAlt()) {
                            GeoBaseActivity currentActivity = activity;
                            PointSelectMode selectMode = PointSelectMode.SelectStkPt;
                            MainController pointDatabase = MainController.getInstance();
                            // The shared MainController is registered under a generated id, and
                            // only that id string travels in the extras. On failure the exception
                            // is logged together with the id.
                            String objRef = GlobalObjRefsMgr.getInstance().addWithUuid(pointDatabase);
                            try {
                                Intent listIntent = new Intent(currentActivity, NewPointListActivity.class);
                                listIntent.putExtra("GlobalObjRefOfActivePrj", objRef);
                                listIntent.putExtra("PointLibraryFlag", selectMode.getValue());
                                listIntent.putExtra("HideSelFromCAD", false);
                                listIntent.putExtra("ExtraParam", "");
                                currentActivity.startActivity(listIntent);
                            } catch (Exception ex) {
                                ExceptionLogger.logError(ex, objRef);
                            }
                            break;
                        }
                        // Without the alternate mode the old point library opens in stake-point
                        // selection mode through the common launch.
                        intent = new Intent(activity, Old_PointLibraryActivity.class);
                        intent.putExtra("PointLibraryFlag", PointSelectMode.SelectStkPt.getValue());
                        break;
                    }
                    case 44:
                        // A current line target resumes line mode directly. Otherwise the line
                        // library opens with the LineTeltanex flag.
                        if (LineTeltanex.getInstance().hasCurrent()) {
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_LINE.getCode());
                            break;
                        }
                        intent = new Intent(activity, TeltanexLineLibraryActivity.class);
                        intent.putExtra("LineLibraryFlag", TeltanexType.LineTeltanex.getCode());
                        break;
                    case 46:
                        // A stored slope record resumes triangle mode; without one the elevation
                        // control screen opens first.
                        if (StakeSlopeStaker.getInstance().hasRecord()) {
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TRIANGLE.getCode());
                            break;
                        }
                        intent = new Intent(activity, ElevationControlActivity.class);
                        break;
                    case 47:
                        // Geology lines follow the same pattern: a non-null current line resumes
                        // the mode, otherwise the library opens with the GeophysicalTeltanex flag.
                        if (GeologyLineTeltanex.getInstance().getCurrent() != null) {
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_GEOLOGYLINE.getCode());
                            break;
                        }
                        intent = new Intent(activity, TeltanexLineLibraryActivity.class);
                        intent.putExtra("LineLibraryFlag", TeltanexType.GeophysicalTeltanex.getCode());
                        break;
                    case 51:
                        intent = new Intent(activity, MainSurveyActivity.class);
                        intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_SCANSURVEY.getCode());
                        break;
                    case 55: {
                        // 导出KML并在Google Earth中打开
                        String dbPath = ProjectManager.getInstance().getDataPath() + ProjectManager.getInstance().getDataFileName();
                        if (dbPath.isEmpty())
                            break;
                        File file = new File(dbPath);
                        if (!file.exists() || !file.canRead())
                            break;
                        PointDatabase dataSource = null;
                        try {
                            dataSource = new PointDatabase();
                            // If the database cannot be opened nothing else happens, and the
                            // finally block still closes the object.
                            if (dataSource.open(dbPath)) {
                                String kmlPath = ProjectManager.getInstance().getExportPath() + "SendToGoogleEarth.kml";
                                File kmlFile = new File(kmlPath);
                                // An old export file must be deleted first. If the delete fails,
                                // the export is dropped without a message.
                                if (!kmlFile.exists() || kmlFile.delete()) {
                                    // The platform MIME table may not know the kml extension, so
                                    // the standard KML MIME type is the fallback.
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("kml");
                                    if (mimeType == null) {
                                        mimeType = "application/vnd.google-earth.kml+xml";
                                    }
                                    // The exporter writes from the open database to the fixed
                                    // export file name. A false return ends the action without a
                                    // message.
                                    if (new KmlExporter(activity.getApplicationContext(), dataSource, MainController.getInstance()).exportKml(kmlPath)) {
                                        try {
                                            // Below API 24 a file URI is passed. From API 24 on,
                                            // file URIs cannot be shared with other apps, so a
                                            // FileProvider content URI is used and the read grant
                                            // flag lets the viewer open it. The authority must
                                            // match the provider declared in the manifest.
                                            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(kmlFile)
                                                    : FileProvider.getUriForFile(activity, "com.bratania.cube.v5.provider", kmlFile);
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                            viewIntent.setDataAndType(uri, mimeType);
                                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // resolveActivity checks that some installed app can
                                            // view the file. If none can, a toast replaces the
                                            // launch, so an ActivityNotFoundException does not
                                            // occur.
                                            if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
                                                activity.startActivity(viewIntent);
                                            } else {
                                                activity.showToastResource(R.string.error_googleearthnotinstalled, 0, false);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } finally {
                            // The database is closed even when export or launch throws, and the
                            // null check covers a constructor that threw.
                            if (dataSource != null) {
                                dataSource.close();
                            }
                        }
                        break;
                    }
                    case 56: {
                        if (!ensureProjectOpen())
                            break;
                        // Started directly and not for result, so it gets no Name extra.
                        Intent explorerIntent = new Intent(activity, WMSExplorerActivity.class);
                        activity.startActivity(explorerIntent);
                        break;
                    }
                    case 57: {
                        if (!ensureProjectOpen())
                            break;
                        Intent scanIntent = new Intent(activity, TSRoboGriddedScanMenuActivity.class);
                        // The scan menu is started here for result with request code 2000, without
                        // the Name extra that the common launch adds.
                        activity.startActivityForResult(scanIntent, 2000);
                        break;
                    }
                    case 58:
                        // Only in AppHelper.isModeA builds; buildMenu adds the new CAD entry under
                        // the same condition.
                        if (AppHelper.isModeA() && ensureProjectOpen()) {
                            ActivityNewCAD.launch(activity, false, false, false);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 6:
                // Admin, display and the restricted-service setting open without a project; every
                // other setting needs one.
                if (type != MenuItemType.MENU_TYPE_SETTING_ADMIN && type != MenuItemType.MENU_TYPE_SETTING_DISPLAY
                        && type != MenuItemType.MENU_TYPE_SETTING_SERVICERESTRICTED && !ensureProjectOpen())
                    break;
                switch (type.ordinal()) {
                    case 59:
                        // When the project's coordinate system parameters are encrypted, a
                        // confirmation that runs CoordSystemPasswordTask appears instead of the
                        // editor opening directly.
                        if (ProjectManager.getInstance().getCoordinateSystemParEncrypt()) {
                            DialogHelper.showConfirm(activity, R.string.string_password_coordsystem_par,
                                    new CoordSystemPasswordTask(this));
                            break;
                        }
                        intent = new Intent(activity, EditCoordinateSystemActivity.class);
                        break;
                    case 60:
                        intent = new Intent(activity, CoordModelActivity.class);
                        // ActiveDB is set to User, so the model screen opens on the user database.
                        intent.putExtra("ActiveDB", "User");
                        break;
                    case 61:
                        intent = new Intent(activity, SettingRecordConfigActivity.class);
                        break;
                    case 63:
                        intent = new Intent(activity, SettingShowConfigActivity.class);
                        break;
                    case 64:
                        intent = new Intent(activity, SettingsSubmenuActivity.class);
                        break;
                    case 72:
                        intent = new Intent(activity, SurveyAreaSettingActivity.class);
                        break;
                    case 73:
                        intent = new Intent(activity, SettingLayersConfigActivity.class);
                        break;
                    case 75:
                        // Ordinal 75 is matched but opens nothing.
                        break;
                    case 76: {
                        // 管理员设置：已设密码时先输入密码
                        GeoBaseActivity currentActivity = activity;
                        int adminLaunchState = AdminActivity.SHOW_MODE;
                        // An empty admin password opens the admin screen at once. Otherwise a
                        // password dialog is shown, and AdminPasswordClickListener receives the
                        // input field and the activity for the OK button. Both paths start their
                        // screens themselves, so intent stays null.
                        if (AdminConfig.getInstance().getPassword().isEmpty()) {
                            currentActivity.startActivity(new Intent(currentActivity, AdminActivity.class));
                            break;
                        }
                        View view = currentActivity.getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null);
                        EditText_new passwordEdit = (EditText_new) view.findViewById(R.id.edit_coordinate_password);
                        new AlertDialog.Builder(currentActivity).setTitle(R.string.string_input_password)
                                .setView(view)
                                .setPositiveButton(currentActivity.getString(R.string.button_ok),
                                        new AdminPasswordClickListener(passwordEdit, currentActivity))
                                .setNegativeButton(currentActivity.getString(R.string.button_cancel),
                                        DismissClickListener.INSTANCE).show();
                        break;
                    }
                    case 78:
                        intent = new Intent(activity, ActivityPointSymbolsLibraryChoose.class);
                        break;
                    default:
                        break;
                }
                break;

            case 7:
                // Every item of this menu needs an open project.
                if (!ensureProjectOpen())
                    break;
                switch (type.ordinal()) {
                    case 39:
                        // The averaged point tool needs a connected device and is opened with Mode
                        // 1.
                        if (!isDeviceConnected())
                            break;
                        intent = new Intent(activity, ToolsAveragedPoint.class);
                        intent.putExtra("Mode", 1);
                        break;
                    case 67:
                        intent = new Intent(activity, SensorConfigActivity.class);
                        break;
                    case 80:
                        // Localization starts itself for result with request code 2000, so intent
                        // stays null.
                        GPSLocalizationActivity.startForResult(activity, 2000);
                        break;
                    case 81:
                        intent = new Intent(activity, CorrectParameterCalculateActivity.class);
                        break;
                    case 82:
                        // Moving stored bases is offered only when the project coordinate system
                        // is neither the network nor the RTCM conversion type; those two get an
                        // incompatibility toast. Confirming runs GpsBaseStationLaunchTask, and
                        // cancel does nothing.
                        if (ProjectManager.getInstance().getCoordSystemType() != CoordinateConversionType.unsupported_NetworkCoorinateConversion
                                && ProjectManager.getInstance().getCoordSystemType() != CoordinateConversionType.RTCMCoordinateConversion) {
                            DialogHelper.showConfirmWithCancel(activity, R.string.warn_movesstoredbases,
                                    new GpsBaseStationLaunchTask(this), null);
                            break;
                        }
                        activity.showToastResource(R.string.err_notcompatiblewithnetworkrefsys, 0, false);
                        break;
                    case 83: {
                        if (!isDeviceConnected())
                            break;
                        // Calibration needs a connected receiver that reports a level sensor and a
                        // sensor mode other than 1. Tilt mode 2 picks the incline or e-bubble
                        // screen from the sensor type, tilt mode 3 picks the IMU screen, and any
                        // other tilt mode opens nothing and shows no message. Example: an Incline
                        // sensor with tilt mode 2 opens CalibrationActivity; the same sensor with
                        // tilt mode 0 opens nothing.
                        int sensorMode = SystemConfig.getInstance().getSensorMode();
                        if (ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.None && sensorMode != 1) {
                            int tiltMode = AntennaCodes.ordinalOf(HeadMode.getInstance().getMode());
                            if (tiltMode != 2) {
                                if (tiltMode == 3) {
                                    intent = new Intent(activity, IMUTiltCalibrationActivity.class);
                                }
                                break;
                            }
                            if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline) {
                                intent = new Intent(activity, CalibrationActivity.class);
                                break;
                            }
                            if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble) {
                                intent = new Intent(activity, EBubbleCalibrationActivity.class);
                            }
                            break;
                        }
                        // Reached when the receiver reports no sensor or the sensor mode is 1.
                        showToast(R.string.toast_sensor_measurements_not_exist);
                        break;
                    }
                    case 85:
                        intent = new Intent(activity, TPSFreeStationActivity.class);
                        break;
                    case 86:
                        intent = new Intent(activity, TSStnOnPointActivity.class);
                        break;
                    case 87:
                        // One-point localization prepares and starts itself for result, so intent
                        // stays null.
                        GPSOnePtLocalizationActivity.postPrepareAndStart(activity, 2000);
                        break;
                    default:
                        break;
                }
                break;

            case 8:
                // Version, calculator and angle conversion open without a project; every other
                // tool needs one.
                if (type != MenuItemType.MENU_TYPE_PROJECT_VERSION && type != MenuItemType.MENU_TYPE_TOOLS_CALCULATOR
                        && type != MenuItemType.MENU_TYPE_TOOLS_ANGLE_CONVERSION && !ensureProjectOpen())
                    break;
                switch (type.ordinal()) {
                    case 18:
                        intent = new Intent(activity, AboutProgramActivity.class);
                        break;
                    case 30:
                        intent = new Intent(activity, RadioStationSettingActivity.class);
                        break;
                    case 89:
                        intent = new Intent(activity, ToolsTransformCoordinateActivity.class);
                        break;
                    case 90:
                        intent = new Intent(activity, ActivityAngleInputOrConverter.class);
                        intent.putExtra("HideOkButton", true);
                        break;
                    case 95:
                        intent = new Intent(activity, ToolsAreaCalculateActivity.class);
                        break;
                    case 97:
                        intent = new Intent(activity, ToolsSurveyCalculateActivity.class);
                        break;
                    case 98: {
                        // 先找系统计算器，找不到时尝试三星或AOSP计算器
                        GeoBaseActivity currentActivity = activity;
                        PackageManager manager = currentActivity.getPackageManager();
                        // The platform is first asked for any app in the calculator category. If
                        // none resolves, two known package and class pairs are tried. When both
                        // resolve, the manufacturer string decides; when only one resolves, that
                        // one is used; when neither resolves, a toast reports the failure.
                        Intent calculatorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                        calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (calculatorIntent.resolveActivity(manager) == null) {
                            calculatorIntent = new Intent();
                            calculatorIntent.setAction(Intent.ACTION_MAIN);
                            calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            calculatorIntent.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator");
                            // setClassName replaces the component each time, so each
                            // resolveActivity call tests one candidate. That is also why the
                            // chosen class name is set again below: the second probe overwrote the
                            // first.
                            ComponentName cn_samsung = calculatorIntent.resolveActivity(manager);

                            calculatorIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
                            ComponentName cn_aosp = calculatorIntent.resolveActivity(manager);

                            if (cn_aosp != null && cn_samsung != null) {
                                // Example: when both candidates resolve and the lower-cased
                                // Build.MANUFACTURER contains the vendor string tested here, the
                                // vendor calculator is chosen; on any other device the AOSP
                                // calculator is used.
                                if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                    calculatorIntent.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator");
                                } else {
                                    calculatorIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
                                }
                                intent = calculatorIntent;
                            } else if (cn_aosp != null) {
                                calculatorIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
                                intent = calculatorIntent;
                            } else if (cn_samsung != null) {
                                calculatorIntent.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator");
                                intent = calculatorIntent;
                            }
                        } else {
                            intent = calculatorIntent;
                        }

                        // intent is null only when every probe failed, so the toast means no
                        // calculator was found.
                        if (intent == null) {
                            currentActivity.showToastText("Could not start the Calculator", false);
                        }
                        break;
                    }
                    case 99:
                        intent = new Intent(activity, WMSServersActivity.class);
                        intent.putExtra("enm_showreason", "EditServerList");
                        break;
                    case 100:
                        // Only one rescan runs at a time, so a second tap during a rescan shows a
                        // toast. The rescan starts with a null first argument and 3, and intent
                        // stays null.
                        if (FolderRescanHelper.isRescanning()) {
                            activity.showToastResource(R.string.toast_folderrescanalreadyrunning, 0, false);
                            break;
                        }
                        FolderRescanHelper.startFolderRescan(null, 3);
                        break;
                    case 101:
                        intent = new Intent(activity, SettingsShowPanelsActivity.class);
                        break;
                    case 116:
                        if (AppHelper.isModeAlt())
                            intent = new Intent(activity, NewPointListActivity.class);
                        else
                            intent = new Intent(activity, Old_PointLibraryActivity.class);
                        break;
                    case 117:
                        intent = new Intent(activity, CADEntityListActivity.class);
                        break;
                    default:
                        break;
                }
                break;

            case 130:
                // The customized menu needs an open project, except that ordinals 9 and 64 proceed
                // even when none is open.
                if (ensureProjectOpen() || type.ordinal() == 9 || type.ordinal() == 64) {
                    // The code is read here for the setup branch; the survey branch reads it
                    // again.
                    String customCode = CustomizationManager.getInstance().getCode();
                    switch (type.ordinal()) {
                        case 9:
                            if (License.isVersionAtLeast(5))
                                intent = new Intent(activity, ProjectManageActivity_v5.class);
                            else
                                intent = new Intent(activity, ProjectManageActivity_v4.class);
                            break;

                        case 17: {
                            int customCodeInt;
                            // Any of the six known customization codes opens the standard setup
                            // screen, and an unknown code is logged and opens nothing. Example:
                            // STD-DREDGE maps to 4, which is inside 0..5, so it opens
                            // CubeSP_ProjectSetupActivity_StxStd.
                            switch (customCode) {
                                case "STD-BYPTS": customCodeInt = 0; break;
                                case "STD-BYPTS-NOAB": customCodeInt = 1; break;
                                case "STD-ROOFTROLLEY": customCodeInt = 2; break;
                                case "STD-BYROWS": customCodeInt = 3; break;
                                case "STD-DREDGE": customCodeInt = 4; break;
                                case "STD-POSINCAZMCHK": customCodeInt = 5; break;
                                default: customCodeInt = -1; break;
                            }
                            if (customCodeInt >= 0 && customCodeInt <= 5) {
                                intent = new Intent(activity, CubeSP_ProjectSetupActivity_StxStd.class);
                            } else {
                                Log.d("com.bratania.cube.d1", "Unhandled customization code :"
                                        + customCode);
                                intent = null;
                            }
                            break;
                        }

                        case 24:
                            intent = new Intent(activity, WorkPatternSetActivity.class);
                            break;
                        case 42:
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_SURVEY.getCode());
                            break;
                        case 64:
                            intent = new Intent(activity, SettingsSubmenuActivity.class);
                            break;
                        case 73:
                            intent = new Intent(activity, SettingLayersConfigActivity.class);
                            break;
                        case 116:
                            if (AppHelper.isModeAlt())
                                intent = new Intent(activity, NewPointListActivity.class);
                            else
                                intent = new Intent(activity, Old_PointLibraryActivity.class);
                            break;
                        case 14:
                            intent = new Intent(activity, mcProjectDataImportActivity.class);
                            break;
                        case 15:
                            intent = new Intent(activity, mcProjectFileExportActivity.class);
                            break;

                        case 52: {
                            String configCustomizationCode = CustomizationManager.getInstance().getCode();
                            switch (configCustomizationCode) {
                                case "STD-BYPTS":
                                case "STD-BYPTS-NOAB":
                                case "STD-ROOFTROLLEY":
                                case "STD-BYROWS":
                                case "STD-POSINCAZMCHK":
                                default:
                                    break;
                            }
                            // The project survey configuration is cast to ObservationStyle, so any
                            // other configuration type throws ClassCastException here and the tap
                            // fails.
                            ObservationStyle cubesp_style = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
                            // Heading is valid outright for STD-BYPTS-NOAB. For STD-ROOFTROLLEY it
                            // is valid unless resolveCalriBexSetup(true) returns 2. Otherwise it
                            // is valid only when both start and end points are defined and
                            // computeDistance(null) returns false.
                            String styleCode = CustomizationManager.getInstance().getCode();
                            // 判断航向点、半径、偏移和符号尺寸是否已设置且有效
                            boolean isHeadingValid = styleCode.equals("STD-BYPTS-NOAB") ||
                                    (styleCode.equals("STD-ROOFTROLLEY") &&
                                            ServiceSettings.getInstance().resolveCalriBexSetup(true) != 2) ||
                                    (cubesp_style.startPoint.isValid() && cubesp_style.endPoint.isValid() &&
                                            !cubesp_style.computeDistance(null));
                            // Both radii must be numbers with a magnitude of at least 0.001.
                            // Example: a radiusX of 0.0005 fails even though it is positive, and
                            // NaN fails the first test.
                            boolean isRxTxValid = !Double.isNaN(cubesp_style.radiusX) && Math.abs(cubesp_style.radiusX) >= 0.001;
                            isRxTxValid = isRxTxValid && !Double.isNaN(cubesp_style.radiusY) && Math.abs(cubesp_style.radiusY) >= 0.001;
                            // The shifts only have to be numbers; zero and negative values are
                            // allowed.
                            boolean isCkaSymbolValid = !Double.isNaN(cubesp_style.shiftX) && !Double.isNaN(cubesp_style.shiftY);
                            // Symbol size Y and both tick sizes must be numbers of at least 0.001.
                            // Symbol size X only has to be a number and has no lower bound.
                            boolean isSizeTickValid = !Double.isNaN(cubesp_style.symbolSizeX) && !Double.isNaN(cubesp_style.symbolSizeY) && cubesp_style.symbolSizeY >= 0.001 &&
                                    !Double.isNaN(cubesp_style.tickSizeX) && cubesp_style.tickSizeX >= 0.001 && !Double.isNaN(cubesp_style.tickSizeY) && cubesp_style.tickSizeY >= 0.001;
                            // All four checks must hold. A single failing check shows the
                            // invalid-parameters message and opens nothing.
                            boolean isSurveyUnitReady = true;
                            isSurveyUnitReady &= isHeadingValid;
                            isSurveyUnitReady &= isRxTxValid;
                            isSurveyUnitReady &= isCkaSymbolValid;
                            isSurveyUnitReady &= isSizeTickValid;
                            if (!isSurveyUnitReady) {
                                AppHelper.showMessage(R.string.cubesp_err_prjparamsarenotvalid, false);
                                intent = null;
                                break;
                            }
                            intent = new Intent(activity, MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode());
                            break;
                        }

                        case 53:
                            // Uses a different activity from ordinal 52 but the same
                            // CUBESP_TELTANEX work mode id.
                            intent = new Intent(activity, CubeSP_DRG_MainSurveyActivity.class);
                            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode());
                            break;

                        case 54: {
                            Intent symbolIntent = new Intent(activity, CubeSP_DRG_ActivityPointSymbolsSymbolEdit.class);
                            // The editor gets a newly created dredge symbol as a bundle and the
                            // stored heading point, with 0.0 for each missing coordinate. It is
                            // started for result with request code 1, not 2000, so its result
                            // returns under a different code from the common launch.
                            symbolIntent.putExtra("POINT_SYMBOL", DredgeUtils.createDredgeSymbol().toBundle());
                            symbolIntent.putExtra("headingpointx", ServiceSettings.getInstance().getDouble("dredgexheadingpoint", 0.0));
                            symbolIntent.putExtra("headingpointy", ServiceSettings.getInstance().getDouble("dredgeyheadingpoint", 0.0));
                            activity.startActivityForResult(symbolIntent, 1);
                            intent = null;
                            break;
                        }

                        default:
                            intent = null;
                            break;
                    }
                }
                break;

            case 131:
                // The connector menu uses the same license, project and connection gates as the
                // device menu.
                intent = buildConnectIntent(type);
                break;

            default:
                // Any other recorded menu type does nothing, so the common launch is skipped.
                break;
        }

        // Common launch: each Intent returned by a branch gets its menu label under the Name extra
        // and is started for result with request code 2000. A failure is printed and the click is
        // lost.
        if (null != intent)
            try {
                intent.putExtra("Name", menuAdapter.getItemName(type, position));
                activity.startActivityForResult(intent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Builds the adapter for the requested menu and returns it, or returns null when nothing was
     * built. The argument only chooses which list to build; the recorded menuType is set by each
     * branch to its own menu constant.
     */
    public ActionItemAdapter buildMenu(MenuItemType menuType) {

        // Reset first, so every path that builds nothing returns null and never the previous
        // menu's adapter.
        menuAdapter = null;
        ArrayList<CoordSystemInfo> menuItems;
        CoordSystemInfo menuItem;

        switch (menuType.ordinal()) {
            case 130:
                buildCubeSpMenu();
                break;
            case 131:
                buildConnectorMenu();
                break;
            case 3: {
                this.menuType = MenuItemType.MENU_TYPE_PROJECT;
                menuItems = new ArrayList<>();
                menuItems.clear();

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_MANAGE);
                menuItem.mode = (R.string.main_menu_project_manage);
                menuItem.zone = (R.drawable.project_manage_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_INFO);
                menuItem.mode = (R.string.main_menu_project_info);
                menuItem.zone = (R.drawable.project_attr_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_FILE);
                menuItem.mode = (R.string.main_menu_project_file);
                menuItem.zone = (R.drawable.datafile_manage_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);
                // Below versionOne the data view entry carries the data view label; at or above
                // it, the same item type carries the point library label.
                if (!License.isAtLeastVersion(License.versionOne)) {
                    menuItem.mode = (R.string.main_menu_project_data_view);
                } else {
                    menuItem.mode = (R.string.main_menu_tools_input_point_library);
                }
                menuItem.zone = (R.drawable.project_view_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_IMPORT);
                menuItem.mode = (R.string.main_menu_project_import);
                menuItem.zone = (R.drawable.data_import_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_IMPORT_RASTER);
                menuItem.mode = (R.string.main_menu_project_import_raster);
                menuItem.zone = (R.drawable.raster_input_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_IMPORTRTKBACKUP);
                menuItem.mode = (R.string.main_menu_project_importrtkbackup);
                menuItem.zone = (R.drawable.x_importrtkbackup);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_EXPORT);
                menuItem.mode = (R.string.main_menu_project_export);
                menuItem.zone = (R.drawable.project_export_bratania);
                menuItems.add(menuItem);

                // The transect export entry is listed only when AppHelper.isLanguageAuto returns
                // true.
                if (AppHelper.isLanguageAuto()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_TRANSECT_EXPORT);
                    menuItem.mode = (R.string.main_menu_project_transect_export);
                    menuItem.zone = (R.drawable.x_export_transect);
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_CODE);
                menuItem.mode = (R.string.main_menu_project_feature_code);
                menuItem.zone = (R.drawable.x_code_library);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_FTPSERVER);
                menuItem.mode = (R.string.main_menu_ftp);
                menuItem.zone = (R.drawable.wifitransfer);
                menuItems.add(menuItem);

                menuAdapter = new ActionItemAdapter(activity, menuItems);
                break;
            }
            case 4: {
                // License state 3 builds the reduced total-station list and state 2 the full
                // receiver list below. Any other state builds nothing and returns null, and
                // menuType keeps its previous value.
                int curState = LicenseState.currentState();
                if (curState != 2) {
                    if (curState != 3)
                        break;
                    this.menuType = MenuItemType.MENU_TYPE_DEVICE;
                    menuItems = new ArrayList<>();
                    menuItems.clear();

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication_tps);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItems.add(menuItem);

                    // The switch-to-GPS entry is listed only when License.isBlocked returns true.
                    if (License.isBlocked()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_SWITCHTOGPS);
                        menuItem.mode = (R.string.main_menu_device_switch_to_gps);
                        menuItem.zone = (R.drawable._02_device_nere);
                        menuItems.add(menuItem);
                    }

                    try {
                        menuAdapter = new ActionItemAdapter(activity, menuItems);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                GpsDeviceType gpsDevice = GpsConfig.getInstance().getDeviceModel();
                this.menuType = MenuItemType.MENU_TYPE_DEVICE;
                menuItems = new ArrayList<>();
                menuItems.clear();

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_GPS_STATE);
                menuItem.mode = (R.string.main_menu_device_gps_state);
                menuItem.zone = (R.drawable.gps_state_bratania);
                menuItems.add(menuItem);

                // The model checks form an if-else chain as in the connector menu. GPS state is
                // always first, only the first matching model branch adds entries, and the
                // switch-to-TPS entry may follow the chain.
                if (gpsDevice.isSokkiaGcx3()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_SOKKIA);
                    menuItem.mode = (R.string.main_menu_device_working_mode_base);
                    // The icons are chosen from config.version when the menu is built (2 selects the
                    // used base icon, 3 the used rover icon), so they change only on a rebuild.
                    menuItem.zone = ((ReceiverBase.ensureInstance().config.version == 2) ? R.drawable.x_used_base_mode : R.drawable.x_base_mode);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOKKIA);
                    menuItem.mode = (R.string.main_menu_device_working_mode_rover);
                    menuItem.zone = ((ReceiverBase.ensureInstance().config.version == 3) ? R.drawable.x_used_move_mode : R.drawable.x_move_mode);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItems.add(menuItem);

                } else if (gpsDevice.isSouthOrS9v1()) {

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
                    menuItem.mode = (R.string.main_menu_device_datalink_setting);
                    menuItem.zone = (R.drawable.datalink_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
                    menuItem.mode = (R.string.main_menu_device_working_mode);
                    menuItem.zone = (R.drawable.work_mode_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                    menuItem.mode = (R.string.main_menu_device_information);
                    menuItem.zone = (R.drawable.x_device_info);
                    menuItems.add(menuItem);

                } else if (gpsDevice.isBrataniaS5Rtk()) {

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
                    menuItem.mode = (R.string.main_menu_device_datalink);
                    menuItem.zone = (R.drawable.datalink_state_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING_M5);
                    menuItem.mode = (R.string.main_menu_device_datalink_setting);
                    menuItem.zone = (R.drawable.datalink_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                    menuItem.mode = (R.string.main_menu_device_information);
                    menuItem.zone = (R.drawable.device_info_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WIFI_SETTING);
                    menuItem.mode = (R.string.main_menu_device_wifi_setting);
                    menuItem.zone = (R.drawable.wifi_mode_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REMOTER_UPLOAD);
                    menuItem.mode = (R.string.main_menu_device_remote_upload);
                    menuItem.zone = (R.drawable.remote_upload_bratania);
                    menuItems.add(menuItem);

                } else if (gpsDevice.isRtkReceiver()) {

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
                    menuItem.mode = (R.string.main_menu_device_datalink);
                    menuItem.zone = (R.drawable.datalink_state_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
                    menuItem.mode = (R.string.main_menu_device_working_mode);
                    menuItem.zone = (R.drawable.work_mode_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
                    menuItem.mode = (R.string.main_menu_device_datalink_setting);
                    menuItem.zone = (R.drawable.datalink_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                    menuItem.mode = (R.string.main_menu_device_information);
                    menuItem.zone = (R.drawable.device_info_bratania);
                    menuItems.add(menuItem);

                    // The same model check guards reset, register and Wi-Fi, and the inverse check
                    // below adds Wi-Fi instead, so the Wi-Fi entry appears exactly once in this
                    // branch.
                    if (!gpsDevice.isBrataniaS500Rtk()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_RESET);
                        menuItem.mode = (R.string.main_menu_device_reset);
                        menuItem.zone = (R.drawable.rtkreset_bratania);
                        menuItems.add(menuItem);
                    }

                    if (!gpsDevice.isBrataniaS500Rtk()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REGISTER);
                        menuItem.mode = (R.string.main_menu_device_register);
                        menuItem.zone = (R.drawable.device_register_bratania);
                        menuItems.add(menuItem);
                    }

                    if (!gpsDevice.isBrataniaS500Rtk()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WIFI_SETTING);
                        menuItem.mode = (R.string.main_menu_device_wifi_setting);
                        menuItem.zone = (R.drawable.wifi_mode_set_bratania);
                        menuItems.add(menuItem);
                    }

                    if (gpsDevice.isBrataniaS5Rtk()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REMOTER_UPLOAD);
                        menuItem.mode = (R.string.main_menu_device_remote_upload);
                        menuItem.zone = (R.drawable.remote_upload_bratania);
                        menuItems.add(menuItem);
                    }

                    if (gpsDevice.isBrataniaS500Rtk()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WIFI_SETTING);
                        menuItem.mode = (R.string.main_menu_device_wifi_setting);
                        menuItem.zone = (R.drawable.wifi_mode_set_bratania);
                        menuItems.add(menuItem);
                    }

                    // The disto setup entry needs API level 18 or higher, the same level onAction
                    // checks before it starts the disto screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DISTO_SETUP);
                        menuItem.mode = (R.string.main_menu_device_diastimeter);
                        menuItem.zone = (R.drawable.device_leica_bratania);
                        menuItems.add(menuItem);
                    }
                } else if (gpsDevice.isDeviceInternalGps()) {

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
                    menuItem.mode = (R.string.main_menu_device_datalink);
                    menuItem.zone = (R.drawable.datalink_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItems.add(menuItem);

                } else if (gpsDevice.isFoifa30()) {

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
                    menuItem.mode = (R.string.main_menu_device_datalink_setting);
                    menuItem.zone = (R.drawable.x_datalink_set);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    // The communication icon shows the connect state at build time and only
                    // changes when the menu is built again.
                    menuItem.zone = ((1 == DeviceManager.getInstance().getConnectState()) ? R.drawable.x_com_setted : R.drawable.x_com_set);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
                    menuItem.mode = (R.string.main_menu_device_working_mode);
                    menuItem.zone = (R.drawable.x_work_mode);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                    menuItem.mode = (R.string.main_menu_device_information);
                    menuItem.zone = (R.drawable.x_device_info);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_REGISTER);
                    menuItem.mode = (R.string.main_menu_device_register);
                    menuItem.zone = (R.drawable.x_device_register);
                    menuItems.add(menuItem);

                } else if (!gpsDevice.isBrataniaSC2000() && !gpsDevice.isGenericNmea()) {
                    if (gpsDevice.isBrataniaS40UBloxM8t()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                        menuItem.mode = (R.string.main_menu_device_communication);
                        menuItem.zone = (R.drawable.com_set_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
                        menuItem.mode = (R.string.main_menu_device_working_mode);
                        menuItem.zone = (R.drawable.work_mode_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                        menuItem.mode = (R.string.main_menu_device_information);
                        menuItem.zone = (R.drawable.device_info_bratania);
                        menuItems.add(menuItem);

                        // Build.DEVICE, the device code name, is compared case-insensitively with
                        // two values to decide on the external antenna entry.
                        String androidVersion = Build.DEVICE;
                        if (androidVersion.equalsIgnoreCase("UT10") || androidVersion.equalsIgnoreCase("UT30")) {
                            menuItem = new CoordSystemInfo();
                            menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
                            menuItem.mode = (R.string.main_menu_device_extantennatype);
                            menuItem.zone = (R.drawable.x_extantennatype);
                            menuItems.add(menuItem);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            menuItem = new CoordSystemInfo();
                            menuItem.fitState = (MenuItemType.MENU_TYPE_DISTO_SETUP);
                            menuItem.mode = (R.string.main_menu_device_diastimeter);
                            menuItem.zone = (R.drawable.device_leica_bratania);
                            menuItems.add(menuItem);
                        }
                    } else if (!gpsDevice.isBrataniaS70GUBloxRtk() && !gpsDevice.isBrataniaS70UBloxM8t()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                        menuItem.mode = (R.string.main_menu_device_communication);
                        menuItem.zone = (R.drawable.com_set_bratania);
                        menuItems.add(menuItem);
                    } else {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK);
                        menuItem.mode = (R.string.main_menu_device_datalink);
                        menuItem.zone = (R.drawable.datalink_state_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                        menuItem.mode = (R.string.main_menu_device_communication);
                        menuItem.zone = (R.drawable.com_set_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE);
                        menuItem.mode = (R.string.main_menu_device_working_mode);
                        menuItem.zone = (R.drawable.work_mode_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_DATALINK_SETTING);
                        menuItem.mode = (R.string.main_menu_device_datalink_setting);
                        menuItem.zone = (R.drawable.datalink_set_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_INFO);
                        menuItem.mode = (R.string.main_menu_device_information);
                        menuItem.zone = (R.drawable.device_info_bratania);
                        menuItem = ListAddHelper.addItem(menuItems, menuItem);

                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
                        menuItem.mode = (R.string.main_menu_device_extantennatype);
                        menuItem.zone = (R.drawable.x_extantennatype);
                        menuItems.add(menuItem);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            menuItem = new CoordSystemInfo();
                            menuItem.fitState = (MenuItemType.MENU_TYPE_DISTO_SETUP);
                            menuItem.mode = (R.string.main_menu_device_diastimeter);
                            menuItem.zone = (R.drawable.device_leica_bratania);
                            menuItems.add(menuItem);
                        }
                    }
                } else {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION);
                    menuItem.mode = (R.string.main_menu_device_communication);
                    menuItem.zone = (R.drawable.com_set_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_EXTANTENNATYPE);
                    menuItem.mode = (R.string.main_menu_device_extantennatype);
                    menuItem.zone = (R.drawable.x_extantennatype);
                    menuItems.add(menuItem);

                    if (gpsDevice.isBrataniaSC2000() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DISTO_SETUP);
                        menuItem.mode = (R.string.main_menu_device_diastimeter);
                        menuItem.zone = (R.drawable.device_leica_bratania);
                        menuItems.add(menuItem);
                    }

                    if (gpsDevice.isBrataniaSC600Variant()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_NMEA_SETTINGS);
                        menuItem.mode = (R.string.menu_nmea_settings);
                        menuItem.zone = (R.drawable.nmeasettings);
                        menuItems.add(menuItem);
                    }
                }

                // After every model branch, the switch-to-TPS entry is appended when
                // License.isOffline returns true.
                if (License.isOffline()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_SWITCHTOTPS);
                    menuItem.mode = (R.string.main_menu_device_switch_to_tps);
                    menuItem.zone = (R.drawable.x_tps_dev);
                    menuItems.add(menuItem);
                }

                try {
                    menuAdapter = new ActionItemAdapter(activity, menuItems);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 5: {
                // The same license split as in the device menu: state 3 gets the total-station
                // survey list, state 2 the list below with scan-and-go, and other states nothing.
                int curState = LicenseState.currentState();
                if (curState != 2) {
                    if (curState != 3)
                        break;
                    this.menuType = MenuItemType.MENU_TYPE_SURVEY;
                    menuItems = new ArrayList<>();

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY);
                    menuItem.mode = (R.string.main_menu_survey_point_survey);
                    menuItem.zone = (R.drawable.point_measure_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_POINT_STATEOUT);
                    menuItem.mode = (R.string.main_menu_survey_point_teltanex);
                    menuItem.zone = (R.drawable.point_teltanex_bratania);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT);
                    menuItem.mode = (R.string.main_menu_survey_line_teltanex);
                    menuItem.zone = (R.drawable.line_teltanex_bratania);
                    menuItems.add(menuItem);

                    if (License.isVersionAtLeast(4)) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_ELEVATION_STATEOUT);
                        menuItem.mode = (R.string.main_menu_survey_elevation_teltanex);
                        menuItem.zone = (R.drawable.x_hight_control);
                        menuItems.add(menuItem);
                    }

                    if (License.isVersionAtLeast(4)) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_GEOLOGY_STATEOUT);
                        menuItem.mode = (R.string.main_menu_survey_geology_teltanex);
                        menuItem.zone = (R.drawable.x_geophysical_fany);
                        menuItems.add(menuItem);
                    }

                    if (License.isVersionAtLeast(4)) {
                        int variant = AppHelper.variant;
                    }

                    // Gridded scan appears only in the total-station survey menu. It needs license
                    // version 5, a TPS device type and a driver supporting either BrataniaR80 or
                    // GeoMax_GEOCOM. A null driver hides it.
                    if (License.isVersionAtLeast(5)) {
                        SurveyDeviceManager mgr = SurveyDeviceManager.getInstance();
                        if (mgr.getDeviceType() == SurveyDeviceType.TPS) {
                            TotalStationDriver devdrv = mgr.getDriver();
                            if (devdrv != null && (devdrv.supportsModel(InstrumentModel.BrataniaR80) || devdrv.supportsModel(InstrumentModel.GeoMax_GEOCOM))) {
                                menuItem = new CoordSystemInfo();
                                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_TS_GRIDDEDSCAN);
                                menuItem.mode = (R.string.main_menu_survey_ts_griddedscan);
                                menuItem.zone = (R.drawable.x_survey_ts_gridscan);
                                menuItems.add(menuItem);
                            }
                        }
                    }

                    // The KML viewer entry needs license version 4 and a device family that does
                    // not hide it; onAction exports the KML file for this entry.
                    if (License.isVersionAtLeast(4) && !DeviceFamily.hidesGoogleEarth()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_VIEWINGOOGLEEARTH);
                        menuItem.mode = (R.string.main_menu_project_viewingoogleearth);
                        menuItem.zone = (R.drawable.x_viewingoogleearth);
                        menuItems.add(menuItem);
                    }

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_WMSEXPLORER);
                    menuItem.mode = (R.string.main_menu_survey_wmsexplorer);
                    menuItem.zone = (R.drawable.x_wmsexplorer);
                    menuItems.add(menuItem);

                    if (AppHelper.isModeA()) {
                        menuItem = new CoordSystemInfo();
                        menuItem.fitState = MenuItemType.MENU_TYPE_SURVEY_NEWCAD;
                        menuItem.mode = R.string.main_menu_survey_newcad;
                        menuItem.zone = R.drawable.btn_newcad;
                        menuItems.add(menuItem);
                    }

                    try {
                        menuAdapter = new ActionItemAdapter(activity, menuItems);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                this.menuType = MenuItemType.MENU_TYPE_SURVEY;
                menuItems = new ArrayList<>();
                menuItems.clear();

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY);
                menuItem.mode = (R.string.main_menu_survey_point_survey);
                menuItem.zone = (R.drawable.point_measure_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_POINT_STATEOUT);
                menuItem.mode = (R.string.main_menu_survey_point_teltanex);
                menuItem.zone = (R.drawable.point_teltanex_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT);
                menuItem.mode = (R.string.main_menu_survey_line_teltanex);
                menuItem.zone = (R.drawable.line_teltanex_bratania);
                menuItems.add(menuItem);

                if (License.isVersionAtLeast(4)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_ELEVATION_STATEOUT);
                    menuItem.mode = (R.string.main_menu_survey_elevation_teltanex);
                    menuItem.zone = (R.drawable.x_hight_control);
                    menuItems.add(menuItem);
                }

                if (License.isVersionAtLeast(4)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_GEOLOGY_STATEOUT);
                    menuItem.mode = (R.string.main_menu_survey_geology_teltanex);
                    menuItem.zone = (R.drawable.x_geophysical_fany);
                    menuItems.add(menuItem);
                }

                if (License.isVersionAtLeast(4)) {
                    int variant = AppHelper.variant;
                }

                // Scan-and-go is listed in every state-2 survey menu and has no condition.
                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_SCANANDGO);
                menuItem.mode = (R.string.main_menu_survey_scanandgo);
                menuItem.zone = (R.drawable.x_scanandgo);
                menuItems.add(menuItem);

                if (License.isVersionAtLeast(4) && !DeviceFamily.hidesGoogleEarth()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_VIEWINGOOGLEEARTH);
                    menuItem.mode = (R.string.main_menu_project_viewingoogleearth);
                    menuItem.zone = (R.drawable.x_viewingoogleearth);
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SURVEY_WMSEXPLORER);
                menuItem.mode = (R.string.main_menu_survey_wmsexplorer);
                menuItem.zone = (R.drawable.x_wmsexplorer);
                menuItems.add(menuItem);

                if (AppHelper.isModeA()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = MenuItemType.MENU_TYPE_SURVEY_NEWCAD;
                    menuItem.mode = R.string.main_menu_survey_newcad;
                    menuItem.zone = R.drawable.btn_newcad;
                    menuItems.add(menuItem);
                }

                try {
                    menuAdapter = new ActionItemAdapter(activity, menuItems);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 6:
                // The settings menu has no license-state split and is built in every state.
                this.menuType = MenuItemType.MENU_TYPE_SETTING;
                menuItems = new ArrayList<>();

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM);
                menuItem.mode = (R.string.main_menu_setting_coord_system);
                menuItem.zone = (R.drawable.cor_set_bratania);
                menuItems.add(menuItem);

                // User coordinate systems need versionTwo or an expired license, the same
                // condition under which onAction opens the newer file manager.
                if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS);
                    menuItem.mode = (R.string.main_menu_setting_coord_systems_user);
                    menuItem.zone = (R.drawable.user_rsdb_bratania);
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_RECORD);
                menuItem.mode = (R.string.main_menu_setting_record);
                menuItem.zone = (R.drawable.record_set_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_DISPLAY);
                menuItem.mode = (R.string.main_menu_setting_display);
                menuItem.zone = (R.drawable.display_set_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_SYSTEM);
                menuItem.mode = (R.string.main_menu_setting_system);
                menuItem.zone = (R.drawable.sys_set_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_SURVEY_RCET);
                menuItem.mode = (R.string.main_menu_setting_survey_rect);
                menuItem.zone = (R.drawable.surveyrange_set_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_LAYERS);
                menuItem.mode = (R.string.main_menu_setting_layers);
                menuItem.zone = (R.drawable.layer_setting_bratania);
                menuItems.add(menuItem);

                if (License.isVersionAtLeast(4)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_ADMIN);
                    menuItem.mode = (R.string.main_menu_setting_admin);
                    menuItem.zone = (R.drawable.config_admin);
                    menuItems.add(menuItem);
                }

                // The symbols library entry is hidden when SymbolListManager reports survey mode
                // 1.
                if (SymbolListManager.getSurveyMode() != 1) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_DXF_SYMBOLS_LIBRARY);
                    menuItem.mode = (R.string.main_menu_setting_dxf_symbols_library);
                    menuItem.zone = (R.drawable.cad_entity_list);
                    menuItems.add(menuItem);
                }

                try {
                    menuAdapter = new ActionItemAdapter(activity, menuItems);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 7: {
                // State 3 gets the two station setup entries, state 2 gets localization, station
                // and sensor entries, and other states build nothing.
                int curState = LicenseState.currentState();
                if (curState != 2) {
                    if (curState != 3)
                        break;
                    this.menuType = MenuItemType.MENU_TYPE_ADJUST;
                    menuItems = new ArrayList<>();

                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_TS_STNONPOINT);
                    menuItem.mode = (R.string.main_menu_adjust_ts_stnonpoint);
                    menuItem.zone = (R.drawable.ts_stnonpoint);
                    menuItem = ListAddHelper.addItem(menuItems, menuItem);

                    menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_TS_FREESTATION);
                    menuItem.mode = (R.string.main_menu_adjust_ts_freestation);
                    menuItem.zone = (R.drawable.ts_freestation);
                    menuItems.add(menuItem);

                    try {
                        menuAdapter = new ActionItemAdapter(activity, menuItems);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                this.menuType = MenuItemType.MENU_TYPE_ADJUST;
                menuItems = new ArrayList<>();

                // One-point localization needs versionTwo or an expired license, and the RMS study
                // entry below needs version 5.
                if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION);
                    menuItem.mode = (R.string.main_menu_adjust_1ptlocalization);
                    menuItem.zone = (R.drawable.oneptlocalization_bratania);
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_GPSLOCALIZATION);
                menuItem.mode = (R.string.main_menu_adjust_convert);
                menuItem.zone = (R.drawable.param_trans_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_STATION);
                menuItem.mode = (R.string.main_menu_adjust_station);
                menuItem.zone = (R.drawable.test_station_verify_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_CHGSTATIONCOORDS);
                menuItem.mode = (R.string.main_menu_chgstncoords);
                menuItem.zone = (R.drawable.changegpsstncoords2);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_SETTING_SENSOR);
                menuItem.mode = (R.string.title_tilt_survey);
                menuItem.zone = (R.drawable.config_sensors);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_ADJUST_SENSOR);
                menuItem.mode = (R.string.main_menu_adjust_sensor);
                menuItem.zone = (R.drawable.adjust_sensor_bratania);
                menuItems.add(menuItem);

                if (License.isVersionAtLeast(5)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_RMSSTUDY);
                    menuItem.mode = (R.string.title_rmsstudy);
                    menuItem.zone = (R.drawable.x_rmsstudy);
                    menuItems.add(menuItem);
                }

                try {
                    menuAdapter = new ActionItemAdapter(activity, menuItems);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 8: {
                this.menuType = MenuItemType.MENU_TYPE_TOOLS;
                menuItems = new ArrayList<>();
                // The point library entry is listed here only below versionOne. At or above it,
                // the project menu's data view item carries the point library label instead.
                if (!License.isAtLeastVersion(License.versionOne)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_INPUT_POINT_LIBRARY);
                    menuItem.mode = (R.string.main_menu_tools_input_point_library);
                    menuItem.zone = (R.drawable.data_input_bratania);
                    menuItems.add(menuItem);
                }

                if (License.isVersionAtLeast(4)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_CAD_ENTITYLIST);
                    menuItem.mode = (R.string.main_menu_tools_cad_entitylist);
                    menuItem.zone = (R.drawable.cad_entity_list);
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_COORD_CONVERSION);
                menuItem.mode = (R.string.main_menu_tools_coord_conversion);
                menuItem.zone = (R.drawable.cor_transform_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_ANGLE_CONVERSION);
                menuItem.mode = (R.string.main_menu_tools_angle_conversion);
                menuItem.zone = (R.drawable.angle_transform_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_AREA);
                menuItem.mode = (R.string.main_menu_tools_area);
                menuItem.zone = (R.drawable.area_calculation_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_COGOTOOLS);
                menuItem.mode = (R.string.string_tools_survey_calculate);
                menuItem.zone = (R.drawable.survey_calculate_bratania);
                menuItems.add(menuItem);

                // The radio station entry depends on DeviceFamily.supportsRadioStation.
                if (DeviceFamily.supportsRadioStation()) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_DEVICE_RADIO_STATION_SETTING);
                    menuItem.mode = (R.string.main_menu_device_radio_station_setting);
                    menuItem.zone = R.drawable.default_radio_bratania;
                    menuItems.add(menuItem);
                }

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_CALCULATOR);
                menuItem.mode = (R.string.string_tools_calculator);
                menuItem.zone = (R.drawable.tools_calculator_bratania);
                menuItem = ListAddHelper.addItem(menuItems, menuItem);

                menuItem.fitState = (MenuItemType.MENU_TYPE_PROJECT_VERSION);
                menuItem.mode = (R.string.main_menu_project_version);
                menuItem.zone = (R.drawable.project_version_bratania);
                menuItems.add(menuItem);

                menuItem = new CoordSystemInfo();
                menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_WMSSERVERS);
                menuItem.mode = (R.string.main_menu_tools_wmsservers);
                menuItem.zone = (R.drawable.x_wmsservers);
                menuItems.add(menuItem);

                int variant = AppHelper.variant;
                if (License.isVersionAtLeast(4)) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_RESCANFOLDERS);
                    menuItem.mode = (R.string.main_menu_tools_rescanfolders);
                    menuItem.zone = (R.drawable.rescanfolders);
                    menuItems.add(menuItem);
                }

                // The application object is cast to CubeApplication outside the try block, so this
                // menu requires it to be one. The show-panels entry appears only when its
                // initialOrientation is 2.
                boolean useShowPanels = ((CubeApplication) activity.getApplication()).initialOrientation == 2;
                if (useShowPanels) {
                    menuItem = new CoordSystemInfo();
                    menuItem.fitState = (MenuItemType.MENU_TYPE_TOOLS_SHOW_PANELS);
                    menuItem.mode = (R.string.main_menu_setting_show_panels);
                    menuItem.zone = (R.drawable._04_configure_nere);
                    menuItems.add(menuItem);
                }

                try {
                    menuAdapter = new ActionItemAdapter(activity, menuItems);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            default:
                // An unknown menu type leaves menuType unchanged and returns null.
                menuAdapter = null;
                return null;
        }
        return menuAdapter;
    }

    /**
     * Replaces any earlier listener; passing null stops the refresh notifications.
     */
    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }
}
