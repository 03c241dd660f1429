/*
 * Shows a menu of survey tools and carries out the chosen action, which may be a settings screen,
 * a COGO calculation tool, a CAD list, an IMU calibration, pausing or resuming the open entity in
 * MainController, or handing a point back to the calling screen. loadItems builds the entries from
 * the active work mode, the connected device type and the license, and SurveyActionHandler sends
 * each tapped entry to a static helper. Most helpers start another screen and then finish this
 * one. The point and entity actions instead finish with a result code: 1 with a point_json extra,
 * 2 after a pause, 3 after a resume, and RESULT_CANCELED on back. Picking a point from the list or
 * from the CAD view is a two-step flow, started with startActivityForResult under request code 1
 * or 2 and finished in onActivityResult.
 */
package com.bratania.cube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.CAD.ListAddHelper;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.calibration.imu.IMUMagneticInitializationActivity;
import com.bratania.calibration.imu.IMUTiltCalibrationActivity;
import com.bratania.calibration.imu.IMUTiltInitializationActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointType;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.ScanAndGoSurveyConfigActivity;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.setting.SettingRecordConfigActivity;
import com.bratania.setting.SettingShowConfigActivity;
import com.bratania.setting.SettingTeltanexLineActivity;
import com.bratania.setting.SettingTeltanexPointActivity;
import com.bratania.setting.SoundsConfigActivity;
import com.bratania.survey.PointData;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.PointRecord;
import com.bratania.tools.PolarPointCalculateActivity;
import com.bratania.tools.ToolsAveragedPoint;
import com.bratania.tools.ToolsFourKnownPointCalculateActivity;
import com.bratania.tools.ToolsSpaceDistanceActivity;
import com.bratania.tools.ToolsTwoPointCalculateActivity;
import app.project.MainController;
import app.project.BaseSurveyController;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;
import app.activity.AppHelper;
import app.activity.License;
import device.SurveyDeviceManager;
import app.survey.db.PointQueries;
import cad.model.OpenEntityStore;

import java.util.ArrayList;

public class SurveyTools extends NavigationBarSinglePage {
    public static final int DEFAULT_FLAGS =  0;


    /**
     * Sends each debounced menu tap to the static helper for its MenuItemType. The case labels
     * match the fitState values that loadItems assigns. A type with no case here does nothing, so
     * the menu stays open.
     */
    private class SurveyActionHandler extends ClickDebouncer {
        public SurveyActionHandler(GeoBaseActivity activity){
            super(activity);
        }

        @Override
        public void onAction(MenuItemType flag, int position) {
            switch (flag) {
                case id_btn_useptfromlist:
                    selectPointFromLibrary(SurveyTools.this);
                    break;
                case id_btn_useptfromcad:
                    selectPointFromCAD(SurveyTools.this);
                    break;
                case id_btn_uselastpt:
                    returnSelectedPoint(SurveyTools.this);
                    break;
                case id_btn_pauseentandsurveypt:
                    surveyPauseEntAcq(SurveyTools.this);
                    break;
                case id_btn_resumepausedentity:
                    surveyResumePausedEntity(SurveyTools.this);
                    break;
                case id_btn_cadlayers:
                    browserCadLayer(SurveyTools.this);
                    break;
                case id_btn_entitylist:
                    entityList(SurveyTools.this);
                    break;
                case id_btn_cadshowopt:
                    cadDrawingsOption(SurveyTools.this);
                    break;
                case id_btn_sensor_options:
                    sensorOptions(SurveyTools.this);
                    break;
                case id_btn_voices_options:
                    soundsOption(SurveyTools.this);
                    break;
                // All three IMU entries share one helper, which switches on the type again to pick
                // the calibration screen.
                case id_btn_imu_mag_initializtion:
                case id_btn_imu_tilt_correction:
                case id_btn_imu_heading_alignment:
                    imuCalibrationMenu(SurveyTools.this, flag);
                    break;
                case id_btn_surveymode_recsettings:
                    recAccuracySettings(SurveyTools.this);
                    break;
                case id_btn_cogo_twoptdistance:
                    twoPointDistance(SurveyTools.this);
                    break;
                case id_btn_cogo_ptaveraging:
                    pointAveraging(SurveyTools.this);
                    break;
                case id_btn_cogo_hiddenpt2alignint:
                    twoPolarPointIntersectPoint(SurveyTools.this);
                    break;
                case id_btn_cogo_hidden2ptdistangofs:
                    hiddenPtByOneDistanDistanAndPtOffset(SurveyTools.this);
                    break;
                case id_btn_cogo_hiddenptdistdistint:
                    polarPointCalculatePoint(SurveyTools.this);
                    break;
                // The two settings entries use MENU_TYPE_ constants rather than id_btn_ ones, but
                // they are dispatched the same way.
                case MENU_TYPE_SETTING_DISPLAY:
                    settingShow(SurveyTools.this);
                    break;
                case MENU_TYPE_SETTING_RECORD_TOPOPOINT:
                    toPointSetting(SurveyTools.this);
                    break;
            }
        }
    }

    /**
     * Opens the record-point settings for the active work mode in landform record mode. Unlike the
     * other launchers, it does not call finish() itself; it passes startRecordPointSetting a
     * FinishRunnable built on this activity.
     */
    private static void toPointSetting(final SurveyTools activity) {
        final FinishRunnable onsFinished = new FinishRunnable(activity);
        WorkMode activeMode = WorkModeManager.getInstance().getActiveMode();
        ActivityWithTopDeviceBar.startRecordPointSetting(activity, activeMode, PointRecordMode.POINT_RECORD_MODE_LANDFORM, onsFinished);
    }

    /**
     * This and the launchers below share one pattern: start the target screen, then finish this
     * one so the tools menu does not stay behind it. None of them sets a result, so the caller
     * sees the result last set, which Android leaves as RESULT_CANCELED by default.
     */
    private static void settingShow(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, SettingShowConfigActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Picks the settings screen from the active work mode. The default branch covers the survey
     * modes and any mode not listed. The menu label in loadItems is chosen by isTeltanex()
     * instead, so a new teltanex mode needs a case here too.
     */
    private static void recAccuracySettings(final SurveyTools activity) {
        WorkMode surveyMode = WorkModeManager.getInstance().getActiveMode();
        switch (surveyMode) {
            case WORK_MODE_TELTANEX_LINE:
                ActivityLauncher.startActivity(activity, SettingTeltanexLineActivity.class);
                break;
            case WORK_MODE_SCANSURVEY:
                ActivityLauncher.startActivity(activity, ScanAndGoSurveyConfigActivity.class);
                break;
            case WORK_MODE_TELTANEX_POINT:
            case unused_WORK_MODE_TELTANEX_ROAD:
            case WORK_MODE_TELTANEX_GEOLOGYLINE:
                ActivityLauncher.startActivity(activity, SettingTeltanexPointActivity.class);
                break;
            case WORK_MODE_SURVEY:
            default:
                ActivityLauncher.startActivity(activity, SettingRecordConfigActivity.class);
                break;
        }
        // The menu closes after every branch, the default one included.
        activity.finish();
    }

    /**
     * Maps each IMU entry to its screen. Tilt correction opens IMUTiltCalibrationActivity, heading
     * alignment opens IMUTiltInitializationActivity, and magnetic initialization opens
     * IMUMagneticInitializationActivity.
     */
    private static void imuCalibrationMenu(final GeoBaseActivity activity, final MenuItemType itemType) {
        Intent intent = null;
        switch (itemType) {
            case id_btn_imu_tilt_correction:
                intent = new Intent(activity, IMUTiltCalibrationActivity.class);
                break;
            case id_btn_imu_heading_alignment:
                intent = new Intent(activity, IMUTiltInitializationActivity.class);
                break;
            case id_btn_imu_mag_initializtion:
                intent = new Intent(activity, IMUMagneticInitializationActivity.class);
                break;
            // Any other type leaves intent null. The check below then skips both the start and the
            // finish, so the menu stays open.
            default:
                break;
        }

        if (intent != null) {
            activity.startActivity(intent);
            activity.finish();
        }

    }

    private static void soundsOption(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, SoundsConfigActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void sensorOptions(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, SensorConfigActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens SettingTeltanexPointActivity, the same screen that recAccuracySettings opens for the
     * teltanex point modes.
     */
    private static void cadDrawingsOption(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, SettingTeltanexPointActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The CAD entity list and the layer browser below are both built from the application context
     * rather than from the activity itself.
     */
    private static void entityList(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), CADEntityListActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void browserCadLayer(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), CADLayersActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reached from id_btn_cogo_hiddenptdistdistint, one of the hidden-point entries that loadItems
     * shows only with an unexpired license.
     */
    private static void polarPointCalculatePoint(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, PolarPointCalculateActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reached from id_btn_cogo_hidden2ptdistangofs, which is listed under the two-point line angle
     * label.
     */
    private static void hiddenPtByOneDistanDistanAndPtOffset(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, ToolsTwoPointCalculateActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reached from id_btn_cogo_hiddenpt2alignint, the two-alignment intersection entry.
     */
    private static void twoPolarPointIntersectPoint(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, ToolsFourKnownPointCalculateActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Point averaging is listed only in the survey modes, with an unexpired license of version 5
     * or later.
     */
    private static void pointAveraging(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, ToolsAveragedPoint.class);
        intent.putExtra("Mode", 0);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The distance tool is listed in both survey modes, whatever the license state.
     */
    private static void twoPointDistance(final GeoBaseActivity activity) {
        Intent intent = new Intent(activity, ToolsSpaceDistanceActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    // I metodi seguenti sono voce del menu d'acquisizione

    private static void surveyResumePausedEntity(final SurveyTools activity) {
        // Resumes collection of the paused open entity. The checks run in order: a current entity
        // reference must exist, it must be paused, and isEntityOpen(false) must return true. Each
        // failure shows its own toast and leaves the menu open. On success the menu finishes with
        // result code 3 and an empty intent.
        final BaseSurveyController mainController = MainController.getInstance();
        final OpenEntityStore.OpenState entityRef = mainController.getCurrentEntityRef();
        if (entityRef == null) {
            activity.showToastResource(R.string.cad_nocurrentopenentitytoresume, 0, false);
            return;
        }

        if (!entityRef.paused) {
            activity.showToastResource(R.string.cad_entityisnotpaused, 0, false);
            return;
        }

        // riprendo l'acquisizione dell'entity..
        if (!mainController.isEntityOpen(false)) {
            activity.showToastResource(R.string.cad_couldnotresumecurrentopenentity, 0, false);
            return;
        }

        activity.showToastResource(R.string.cad_entityresumed, 0, false);
        final Intent returnIntent = new Intent();
        activity.setResult(3, returnIntent);
        activity.finish();
    }

    private static void surveyPauseEntAcq(final SurveyTools activity) {
        final BaseSurveyController mainController = MainController.getInstance();
        // Mirrors the resume flow. It refuses when no entity is current or one is already paused,
        // then calls isEntityOpen(true). On success it finishes with result code 2, which lets the
        // caller tell a pause apart from a resume (3) or a returned point (1).
        final OpenEntityStore.OpenState entityRef = mainController.getCurrentEntityRef();
        if (entityRef == null) {
            activity.showToastResource(R.string.cad_nocurrentopenentitytopause, 0, false);
            return;
        }

        if (entityRef.paused) {
            activity.showToastResource(R.string.cad_anentityisalreadypaused, 0, false);
            return;
        }

        // Metto in pausa l'acquisizione dell'entity..
        if (!mainController.isEntityOpen(true)) {
            activity.showToastResource(R.string.cad_couldnotpausecurrentopenentity, 0, false);
            return;
        }

        activity.showToastResource(R.string.cad_entitypaused, 0, false);
        final Intent returnIntent = new Intent();
        activity.setResult(2, returnIntent);
        activity.finish();
    }

    private static void returnSelectedPoint(final SurveyTools activity) {
        // Returns the most recently stored point of any type straight to the caller, with no
        // picker. A null record or a negative id is treated as an empty database, so only a toast
        // is shown and the menu stays open.
        if (!isEntityActive(activity)) {
            return;
        }
        final PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_ALL);
        if (point == null || point.id < 0) {
            activity.showToastResource(R.string.survey_therearenopoints, 0, false);
            return;
        }
        final PointData data = new PointData();
        data.copyFrom(point);

        final Intent returnIntent = new Intent();
        // serializeSpecialFloatingPointValues lets NaN or infinite coordinates be written; Gson's
        // default would throw on them. serializeNulls keeps null fields in the JSON, and
        // disableHtmlEscaping keeps characters such as < and & literal in point names. Both cases
        // in onActivityResult build the same configuration, so all three point paths produce the
        // same JSON form.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        gsonBuilder.serializeNulls();
        gsonBuilder.disableHtmlEscaping();
        final Gson gson = gsonBuilder.create();
        returnIntent.putExtra("point_json", gson.toJson(data));
        // Result code 1 with the point_json extra is the same reply that both picker paths in
        // onActivityResult send.
        activity.setResult(1, returnIntent);
        activity.showToastText(StringFormat.format(activity.getString(R.string.survey_thisptused), data.name), false);
        activity.finish();
    }

    /**
     * A guard shared by the three point-returning actions. When no entity is being collected, it
     * shows a toast and returns false, and the caller then stops.
     */
    private static boolean isEntityActive(final SurveyTools activity) {
        final int entityType = MainController.getInstance().getEntityType();
        // entity types -1 and 1 do not count as an entity being collected
        boolean active = (entityType != -1) && (entityType != 1);
        if (!active) {
            activity.showToastResource(R.string.survey_startcollectinganentityfirst, 0, false);
        }
        return active;
    }

    private static void selectPointFromLibrary(final SurveyTools activity) {
        if (!isEntityActive(activity)) {
            return;
        }
        final PointSelectMode pointSelectMode = PointSelectMode.SelectPtRetENZAndLLH;
        // AppHelper.isModeAlt chooses between the newer point list and the old point library. Both
        // are started with request code 1, which onActivityResult handles by reading lng_point_id.
        if (AppHelper.isModeAlt()) {
            final MainController mainController = MainController.getInstance();
            // The controller is registered with GlobalObjRefsMgr, and only the returned uuid
            // string travels in the intent. The same string is logged if starting the list fails.
            final String guidOfActivePrj = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);

            try {
                Intent intent = new Intent(activity, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", guidOfActivePrj);
                intent.putExtra("PointLibraryFlag", pointSelectMode.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                activity.startActivityForResult(intent, 1);
            }
            catch(Exception e) {
                ExceptionLogger.logError(e, guidOfActivePrj);
            }
        } else {
            final Intent intent = new Intent();
            intent.putExtra("PointLibraryFlag", pointSelectMode.getCode());
            intent.setClass(activity, Old_PointLibraryActivity.class);
            activity.startActivityForResult(intent, 1);
        }

    }

    private static void selectPointFromCAD(final SurveyTools activity) {
        if (!isEntityActive(activity)) {
            return;
        }
        // The 2 passed here matches the CAD case in onActivityResult, which reads lng_point_id
        // from the reply.
        SelectPtOnCADViewActivity.startWithOptions(activity, 2, null, null);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.surveytools_title);
    }

    @Override
    protected ArrayList<CoordSystemInfo> loadItems() {
        boolean gpsConnected = SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS;
        WorkMode surveyMode = WorkModeManager.getInstance().getActiveMode();
        ArrayList<CoordSystemInfo> list = new ArrayList<>();

        // The point, entity-pause and COGO entries appear only in WORK_MODE_SURVEY and
        // WORK_MODE_SCANSURVEY. The CAD, sound and record-settings entries after this block appear
        // in every mode.
        if ((surveyMode == WorkMode.WORK_MODE_SURVEY) || (surveyMode == WorkMode.WORK_MODE_SCANSURVEY)){
            CoordSystemInfo curItem = new CoordSystemInfo();
            curItem.fitState = MenuItemType.id_btn_uselastpt;
            curItem.mode = R.string.surveytools_btn_uselastpoint;
            curItem.zone = R.drawable.connecttolastpt;
            // The object that ListAddHelper.addItem returns is the one filled in for the next
            // entry. Entries created with new CoordSystemInfo are appended directly with list.add.
            curItem = ListAddHelper.addItem(list, curItem);

            curItem.fitState = MenuItemType.id_btn_useptfromlist;
            curItem.mode = R.string.surveytools_btn_usepointfromlist;
            curItem.zone = R.drawable.connecttoptfromlist;
            curItem = ListAddHelper.addItem(list, curItem);

            curItem.fitState = MenuItemType.id_btn_useptfromcad;
            curItem.mode = R.string.surveytools_btn_usepointfromcad;
            curItem.zone = R.drawable.connecttoptfromcad;
            curItem = ListAddHelper.addItem(list, curItem);

            curItem.fitState = MenuItemType.id_btn_pauseentandsurveypt;
            curItem.mode = R.string.surveytools_btn_pauseentandsurveypt;
            curItem.zone = R.drawable.pauseentacqandcollectpts;
            curItem = ListAddHelper.addItem(list, curItem);

            curItem.fitState = MenuItemType.id_btn_resumepausedentity;
            curItem.mode = R.string.surveytools_btn_resumepausedentity;
            curItem.zone = R.drawable.resumeentacq;
            curItem = ListAddHelper.addItem(list, curItem);

            curItem.fitState = MenuItemType.id_btn_cogo_twoptdistance;
            curItem.mode = R.string.main_menu_tools_distance;
            curItem.zone = R.drawable.x_space_distance;
            // The distance tool is appended with no license check. Each of the three hidden-point
            // tools below needs an unexpired license, and point averaging also needs version 5 or
            // later.
            list.add(curItem);
            if (!License.isExpired()) {
                curItem = new CoordSystemInfo();
                curItem.fitState = MenuItemType.id_btn_cogo_hiddenptdistdistint;
                curItem.mode = R.string.surveytools_btn_hiddenpoint_distdistintersection;
                curItem.zone = R.drawable.hiddenptdistdistint;
                list.add(curItem);
            }
            if (!License.isExpired()) {
                curItem = new CoordSystemInfo();
                curItem.fitState = MenuItemType.id_btn_cogo_hiddenpt2alignint;
                curItem.mode = R.string.surveytools_btn_hiddenpoint_2alignmentintersection;
                curItem.zone = R.drawable.hiddenpt2aligninters;
                list.add(curItem);
            }

            if (!License.isExpired()) {
                curItem = new CoordSystemInfo();
                curItem.fitState = MenuItemType.id_btn_cogo_hidden2ptdistangofs;
                curItem.mode = R.string.title_tools_two_point_line_angle;
                curItem.zone = R.drawable.x_twopoint_line_angle;
                list.add(curItem);
            }
            if (!License.isExpired() && License.isVersionAtLeast(5)) {
                curItem = new CoordSystemInfo();
                curItem.fitState = MenuItemType.id_btn_cogo_ptaveraging;
                curItem.mode = R.string.title_tools_pointaveraging;
                curItem.zone = R.drawable.x_point_averaging;
                list.add(curItem);
            }
        }

        CoordSystemInfo curItem = new CoordSystemInfo();
        curItem.fitState = MenuItemType.id_btn_cadlayers;
        curItem.mode = R.string.surveytools_btn_cadlayers;
        curItem.zone = R.drawable.cad_layers;
        curItem = ListAddHelper.addItem(list, curItem);

        curItem.fitState = MenuItemType.id_btn_entitylist;
        curItem.mode = R.string.surveytools_btn_entitylist;
        curItem.zone = R.drawable.cad_entity_list;
        list.add(curItem);

        // The sensor (tilt survey) entry appears only while the connected survey device type is
        // GPS.
        if (gpsConnected) {
            curItem = new CoordSystemInfo();
            curItem.fitState = MenuItemType.id_btn_sensor_options;
            curItem.mode = R.string.title_tilt_survey;
            curItem.zone = R.drawable.config_sensors;
            list.add(curItem);
        }

        curItem = new CoordSystemInfo();
        curItem.fitState = MenuItemType.id_btn_voices_options;
        curItem.mode = R.string.title_audiosettings;
        curItem.zone = R.drawable.sound_settings;
        curItem = ListAddHelper.addItem(list, curItem);

        curItem.fitState = MenuItemType.id_btn_surveymode_recsettings;
        // Same item and action either way; only the label changes between teltanex and record
        // settings.
        if (surveyMode.isTeltanex()) {
            curItem.mode = R.string.title_teltanex_setting;
        } else {
            curItem.mode = R.string.title_record_setting;
        }
        curItem.zone = R.drawable.survey_setting;
        list.add(curItem);

        // The display settings entry depends only on the license version, not on expiry.
        if (License.isVersionAtLeast(5)) {
            curItem = new CoordSystemInfo();
            curItem.fitState = MenuItemType.MENU_TYPE_SETTING_DISPLAY;
            curItem.mode = R.string.main_menu_setting_display;
            curItem.zone = R.drawable.display_set_bratania;
            list.add(curItem);
        }

        // The topo point settings item is offered only in the four teltanex modes, with an
        // unexpired license of version 5 or later.
        if (!License.isExpired() && License.isVersionAtLeast(5)) {
            switch (surveyMode) {
                case WORK_MODE_TELTANEX_POINT:
                case WORK_MODE_TELTANEX_LINE:
                case unused_WORK_MODE_TELTANEX_ROAD:
                case WORK_MODE_TELTANEX_GEOLOGYLINE:
                    curItem = new CoordSystemInfo();
                    curItem.fitState = MenuItemType.MENU_TYPE_SETTING_RECORD_TOPOPOINT;
                    curItem.mode = R.string.title_topo_point_settings;
                    curItem.zone = R.drawable.recmode_0_landpoint;
                    list.add(curItem);
                    break;
                default:
                    break;
            }
        }

        return list;

    }

    @Override
    protected ClickDebouncer createItemListener(GeoBaseActivity activity) {
        // Each menu tap therefore goes through SurveyActionHandler, whose switch holds the
        // dispatch.
        return new SurveyActionHandler(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Completes the two pickers: request 1 comes from the point list or library, request 2
        // from the CAD view. A result that is not RESULT_OK, has no data or carries a negative
        // lng_point_id leaves the menu open. Otherwise the point is reloaded by id from the
        // project database and returned as returnSelectedPoint does it, with result code 1 and
        // point_json. Other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        long id = -1;
        PointRecord point = null;

        switch (requestCode) {
            // point picked from the point list
            case 1:
                if (resultCode != RESULT_OK || data == null){
                    break;
                }
                // -1 marks a missing id. A reply carrying id 42 reloads record 42, while one
                // without the extra stops at the check below.
                id = data.getLongExtra("lng_point_id", -1L);
                if (id < 0) {
                    break;
                }
                point = PointQueries.loadPoint(MainController.getInstance().getDatabase(), id, null);

                final PointData pointData = new PointData();
                pointData.copyFrom(point);
                final Intent dataForICM = new Intent();
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeSpecialFloatingPointValues();
                gsonBuilder.serializeNulls();
                gsonBuilder.disableHtmlEscaping();
                final Gson gson = gsonBuilder.create();
                dataForICM.putExtra("point_json", gson.toJson(pointData));

                this.setResult(1, dataForICM);
                this.showToastText(StringFormat.format(this.getString(R.string.survey_thisptused), point.name), false);
                this.finish();
                break;
            // point picked on the CAD view
            case 2:
                // Returning here has the same effect as the break in case 1, since nothing follows
                // the switch.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // lettura da CAD...
                id = data.getLongExtra("lng_point_id", -1);
                if (id < 0) {
                    return;
                }
                point = PointQueries.loadPoint(MainController.getInstance().getDatabase(), id, null);

                final PointData dataFromCAD = new PointData();
                dataFromCAD.copyFrom(point);
                Intent dataSingleForICM = new Intent();
                GsonBuilder gsonBuilderSing = new GsonBuilder();
                gsonBuilderSing.serializeSpecialFloatingPointValues();
                gsonBuilderSing.serializeNulls();
                gsonBuilderSing.disableHtmlEscaping();
                Gson gsonSing = gsonBuilderSing.create();
                dataSingleForICM.putExtra("point_json", gsonSing.toJson(dataFromCAD));

                this.setResult(1, dataSingleForICM);
                this.showToastText(StringFormat.format(this.getString(R.string.survey_thisptused), point.name), false);
                this.finish();
                break;

        }

    }

    @Override
    public void onClick(View v) {
        // Back closes with RESULT_CANCELED, which the caller can tell apart from result codes 1, 2
        // and 3.
        switch (v.getId()) {
            case R.id.button_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
}
