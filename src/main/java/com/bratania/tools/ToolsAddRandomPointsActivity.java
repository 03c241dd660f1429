/*
 * Collects the inputs for creating a batch of random points: a first point name, a point count,
 * and an area given by one of three modes (job limits, a center and radius, or a closed shape
 * picked in the CAD view). One RandomPointsState object sits between the views and the callbacks.
 * validateInput copies the views into it and checks them, and populateViews copies it back out.
 * The library, GNSS and CAD helper buttons each save the typed values first, then start a picker
 * whose callback writes into state and calls populateViews. OK validates once more and hands an
 * AddRandomPointsTask to LongOpDialog.
 */
package com.bratania.tools;

import com.bratania.cube.v5.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import app.activity.AppHelper;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordStrategyRegistry;
import app.files.Point3D;
import gnss.solution.SolutionManager;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.dxf.shapes.CacheRecord;
import unnamed.AntennaCodes;
import util.NumberParser;

import java.util.List;

public class ToolsAddRandomPointsActivity extends ActivityWithTopDeviceBar {
    /**
     * Mode codes stored in state.mode; OnModeChanged falls back to MODE_PGON_SEL when neither of
     * the other two radio buttons is checked.
     */
    private static final int MODE_JOB_LIMITS = 1;
    private static final int MODE_CENTER_RADIUS = 2;
    private static final int MODE_PGON_SEL = 3;

    /**
     * Form values that outlive the views between picker round trips; defaults are 10 points,
     * center-radius mode and a radius of 100 in the units readEditTextMeters returns.
     */
    public static final class RandomPointsState {
        public String firstPtName = "";
        public int numPoints = 10;
        public int mode = MODE_CENTER_RADIUS;
        /**
         * Starts invalid, so center-radius validation fails until all three coordinates are
         * filled; its fields are overwritten in place rather than the object being replaced.
         */
        public Point3D centerPt = Point3D.createInvalid();
        public double radius = 100.0;
        /**
         * Stays null until a CAD selection returns; validation treats null, a negative key or kind
         * 1 as no closed shape selected.
         */
        public CacheRecord selectedShape;
    }

    protected RandomPointsState state = new RandomPointsState();

    @BindView(R.id.editText_FirstPtName) EditText_new edFirstPtName;
    @BindView(R.id.editText_NumPoints) EditText_new edNumPoints;
    @BindView(R.id.checkBoxSymbol) CheckBox cbSymbolActive;
    @BindView(R.id.rgMode) RadioGroup rgMode;
    @BindView(R.id.rbModeJobLimits) RadioButton rbModeJobLimits;
    @BindView(R.id.rbModeCR) RadioButton rbModeCR;
    @BindView(R.id.rbModePgon) RadioButton rbModePgon;

    // center and radius mode
    @BindView(R.id.lay_mode_centerradius) LinearLayout layoutModeCR;
    @BindView(R.id.editText_ModeCR_North1) EditText_new edModeCRNorth1;
    @BindView(R.id.editText_ModeCR_East1) EditText_new edModeCREast1;
    @BindView(R.id.editText_ModeCR_Height1) EditText_new edModeCRHeight1;
    @BindView(R.id.editText_ModeCR_Radius1) EditText_new edModeCRRadius1;

    // polygon mode
    @BindView(R.id.lay_mode_pgon) LinearLayout layoutModePgon;
    @BindView(R.id.tv_selectedentityinfo) TextView tvModePgonSelEntityInfo;

    /**
     * Reads the views into state, then checks name, count and the mode-specific inputs in that
     * order, keeping only the first failure. With acceptIncomplete set it fails silently; the
     * helper buttons use this to save typed values without nagging. Returns true only when every
     * check passes.
     */
    private boolean validateInput(boolean acceptIncomplete) {
        int errorId = -1;
        state.firstPtName = getTextOrDefault(edFirstPtName, "");
        // Empty or unparsable text becomes 0, so a count like "abc" fails the check below with the
        // count message.
        state.numPoints = NumberParser.parseInt(getTextOrDefault(edNumPoints, "0"), 0);
        if (state.mode == MODE_CENTER_RADIUS) {
            // Center and radius are read only in center-radius mode, so other modes leave earlier
            // values untouched; an empty field gives NaN, which fails isFinite3D.
            state.centerPt.yCoord = UnitUtils.readEditTextMeters(edModeCRNorth1, Double.NaN);
            state.centerPt.xCoord = UnitUtils.readEditTextMeters(edModeCREast1, Double.NaN);
            state.centerPt.zCoord = UnitUtils.readEditTextMeters(edModeCRHeight1, Double.NaN);
            state.radius = UnitUtils.readEditTextMeters(edModeCRRadius1, Double.NaN);
        }
        if (state.firstPtName == null || state.firstPtName.isEmpty())
            errorId = com.bratania.cube.v5.R.string.enter_name_of_first_pt;
        else if (state.numPoints < 1)
            errorId = com.bratania.cube.v5.R.string.enter_noofpts_tocreate;
        else if (state.mode == MODE_CENTER_RADIUS) {
            // Each of north, east and height must be finite, so one blank field rejects the whole
            // center.
            if (state.centerPt == null || !state.centerPt.isFinite3D())
                errorId = com.bratania.cube.v5.R.string.enter_coordofcenterpt;
            else if (Double.isNaN(state.radius) || (state.radius < 0.01))
                errorId = com.bratania.cube.v5.R.string.enter_circle_radius;
        } else if (state.mode != MODE_JOB_LIMITS) {
            // a shape of kind 1 is not accepted as a closed shape
            if ((state.selectedShape == null) || (state.selectedShape.key < 0) || (state.selectedShape.kind == 1))
                errorId = com.bratania.cube.v5.R.string.select_a_closed_shape;
        }

        // -1 means no check failed.
        if (errorId != -1) {
            if (!acceptIncomplete)
                showToastResource(errorId, 0, false);
            return false;
        }
        return true;
    }

    /**
     * Writes every state value into its view whatever the mode, so hidden fields stay in step too.
     */
    private void populateViews() {
        edFirstPtName.setText(state.firstPtName);
        edNumPoints.setText(String.valueOf(state.numPoints));

        // Setting these fires the bound checked-change listeners, so OnModeChanged also updates
        // layout visibility here.
        rbModeJobLimits.setChecked(state.mode == MODE_JOB_LIMITS);
        rbModeCR.setChecked(state.mode == MODE_CENTER_RADIUS);
        rbModePgon.setChecked(state.mode == MODE_PGON_SEL);

        edModeCRNorth1.setText(UnitUtils.formatLength(state.centerPt.yCoord));
        edModeCREast1.setText(UnitUtils.formatLength(state.centerPt.xCoord));
        edModeCRHeight1.setText(UnitUtils.formatLength(state.centerPt.zCoord));
        edModeCRRadius1.setText(UnitUtils.formatLength(state.radius));

        // The label depends on shape kind: null, kind 3, kind 2, or any other kind.
        int stringID;
        if (state.selectedShape == null)
            stringID = com.bratania.cube.v5.R.string.usebtn_toselect_a_closed_shape;
        else if (state.selectedShape.kind == 3)
            stringID = com.bratania.cube.v5.R.string.entis_pgonfromdxf;
        else if (state.selectedShape.kind == 2)
            stringID = com.bratania.cube.v5.R.string.entis_pgonfromshp;
        else
            stringID = com.bratania.cube.v5.R.string.entis_pgonfromcad;
        tvModePgonSelEntityInfo.setText(stringID);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Optional @OnClick void OnBtnBackClicked() {
        // The back button is optional in the layout and behaves exactly like cancel.
        OnBtnCancelClicked();
    }

    @OnClick void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick void OnBtnOkClicked() {
        // Shows a toast and stops at the first invalid field; the task is built only from fully
        // validated state.
        if (validateInput(false)) {
            AddRandomPointsTask task = new AddRandomPointsTask(this);
            LongOpDialog.showMessage(this, getString(com.bratania.cube.v5.R.string.msg_creatingpoints), task, false, true);
        }
    }

    @OnCheckedChanged void OnChipSymbol() {
    }

    /**
     * Each call reads all three buttons rather than the one that changed, so the result is the
     * same however many times it fires for one switch.
     */
    @OnCheckedChanged void OnModeChanged() {
        if (rbModeJobLimits.isChecked()) {
            state.mode = MODE_JOB_LIMITS;
            layoutModeCR.setVisibility(View.GONE);
            layoutModePgon.setVisibility(View.GONE);
        } else if (rbModeCR.isChecked()) {
            state.mode = MODE_CENTER_RADIUS;
            layoutModeCR.setVisibility(View.VISIBLE);
            layoutModePgon.setVisibility(View.GONE);
        } else {
            state.mode = MODE_PGON_SEL;
            layoutModeCR.setVisibility(View.GONE);
            layoutModePgon.setVisibility(View.VISIBLE);
        }
    }

    @OnClick void OnBtnCenterFromLib() {
        // Saves the typed values silently so populateViews in the callback does not wipe them with
        // stale state.
        validateInput(true);

        ActivityResultHandler resultHandler = new ActivityResultHandler() {
            @Override public void onOkResult(Intent intentWithData) {
                // A missing extra yields NaN, which validation then rejects as an incomplete
                // center.
                if (intentWithData != null) { // center point from the selected library point
                    state.centerPt.xCoord = intentWithData.getDoubleExtra("dbl_point_east",  Double.NaN);
                    state.centerPt.yCoord = intentWithData.getDoubleExtra("dbl_point_north", Double.NaN);
                    state.centerPt.zCoord = intentWithData.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
                    populateViews();
                }
            }

            @Override public void onCancelResult(Intent intentWithData) {
            }
        };

        // Two pickers share request code 1 and the same handler; the alternate one needs the
        // active project passed by a registry key.
        if (AppHelper.isModeAlt()) {
            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController mainController = MainController.getInstance();
            // The controller is registered under a generated key that the picker receives as an
            // extra; the same key goes to the error log if starting it fails.
            String activePrjKey = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
            try {
                Intent intent = new Intent(this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", activePrjKey);
                intent.putExtra("PointLibraryFlag", mode.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                startTrackedActivity(intent, 1, resultHandler);
            } catch (Exception e) {
                ExceptionLogger.logError(e, activePrjKey);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(ToolsAddRandomPointsActivity.this, Old_PointLibraryActivity.class);
            startTrackedActivity(intent, 1, resultHandler);
        }
    }

    @OnClick void OnBtnCenterFromGPS() {
        validateInput(true);

        // Without a locked solution passing isFreshLocked(2000L), only a toast is shown and
        // nothing is recorded.
        if (!SolutionManager.getInstance().isFreshLocked(2000L)) {
            showToastResource(com.bratania.cube.v5.R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
            return;
        }

        PointRecordBase.RecordListener listener = new PointRecordBase.RecordListener() {
            @Override
            public List<String> getInfoList(PointRecordBase rec) {
                return null;
            }

            @Override
            public void onPointRecorded(PointRecordBase rec) {
                // Only a LandformRecord is expected, matching the landform strategy created below.
                LandformRecord atRecord = (LandformRecord) rec;
                if (atRecord == null || atRecord.recordedPoint == null)
                    return;

                // East comes from getDy, north from getDx and height from getDh of the local
                // offset.
                state.centerPt.xCoord = atRecord.recordedPoint.localOffset.getDy();
                state.centerPt.yCoord = atRecord.recordedPoint.localOffset.getDx();
                state.centerPt.zCoord = atRecord.recordedPoint.localOffset.getDh();
                populateViews();

                // Detaches the listener after the first point so later records cannot overwrite
                // the center.
                atRecord.recordSettings.listener = null;
            }
        };

        // Order matters: the landform strategy is created, given the listener in startRecord, the
        // GPS mode is set to survey, and only then is recording started.
        PointRecordBase record =
                RecordStrategyRegistry.getInstance2()
                        .createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
        record.startRecord(2, listener, "1");
        WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
        record.start(false, false);
    }

    @OnClick void OnBtnSelPgonFromCADClicked() {
        validateInput(true);

        // Only closed polylines can be picked, matching the closed-shape check in validateInput.
        SelectPtOnCADViewActivity.EntityFilter filter = new SelectPtOnCADViewActivity.EntityFilter();
        filter.allowLines = false;
        filter.allowOpenPlines = false;
        filter.allowClosedPlines = true;
        ActivityResultHandler resultHandler = new ActivityResultHandler() {
            @Override public void onOkResult(Intent intentWithData) {
                if (intentWithData != null) { // selected shape from the CAD view
                    // Each selection replaces the previous record; missing extras default to -1,
                    // and a key of -1 fails validation.
                    state.selectedShape = new CacheRecord();
                    // The shape kind is derived from the returned data type through
                    // AntennaCodes.kindFromDataType.
                    state.selectedShape.kind = AntennaCodes.kindFromDataType(intentWithData.getIntExtra("dataType", -1));
                    state.selectedShape.key = intentWithData.getLongExtra("idOfRecord", -1);
                    state.selectedShape.layerIndex = intentWithData.getIntExtra("idOfEntity", -1);
                    state.selectedShape.subIndex = intentWithData.getIntExtra("idOfVtx", -1);
                    populateViews();
                }
            }
        };
        SelectPtOnCADViewActivity.startForEntity(this, 2, filter, resultHandler);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Base-class settings assigned before super.onCreate runs.
        layoutResId = com.bratania.cube.v5.R.layout.activity_tools_add_random_points;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);

        final RecordPointSharedData sharedData = RecordPointSharedData.getInstance();
        // Clears the name lock on the shared record data.
        sharedData.setNameLocked(false);
        // Fills the bound views from the default state; the checked changes also set the initial
        // layout visibility.
        populateViews();
    }

    /**
     * The system back key cancels, just like the cancel button.
     */
    @Override public void onBackPressed() {
        OnBtnCancelClicked();
    }

    @Override protected void initContent() {
        OnBtnBackClicked();
    }

}
