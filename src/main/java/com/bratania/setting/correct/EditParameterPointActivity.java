/*
 * Screen for entering or editing one control point pair: a known plane position (north, east,
 * orthometric elevation) with a name, a source geodetic position (latitude, longitude, ellipsoid
 * height), and two toggles. onCreate reads the edit flag and index from the launching intent and,
 * in edit mode, fills the fields from the stored point at that index. The pick buttons start other
 * activities with request codes 1 to 4, and onActivityResult copies what they return into either
 * the plane fields (1, 2) or the geodetic fields (3, 4). The save button checks all seven text
 * fields, builds a ControlPointParams, and either replaces or adds it in the shared coordinate
 * library before finishing with RESULT_OK.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.CoordinatePointConverter;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import gnss.solution.SolutionManager;
import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import text.StringFormat;
import app.activity.AppHelper;
import app.activity.License;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

import java.util.Locale;

public class EditParameterPointActivity extends GeoBaseActivity {
	private EditText northEdit, eastEdit, orthoElevEdit, latitudeEdit,
	longitudeEdit, ellipsoidHeightEdit, pointNameEdit;
	private ToggleButton planeToggle, heightToggle;
	/**
	 * True when launched to edit an existing point; read once in onCreate from the bol_edit_mode
	 * extra and used again on save to choose replace over add.
	 */
	private boolean editMode = false;
	/**
	 * Library index of the point being edited, from the Position extra; stays -1 when the extra is
	 * absent, and is only used when editMode is true.
	 */
	private int editIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning activity may send no intent, and the getStringExtra call below would throw
        // on null data.
        if (data == null) return;
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Request codes 1 (point library) and 2 (CAD pick) deliver plane coordinates and a
                // name; 3 (point library) and 4 (GPS record) deliver geodetic coordinates. Any
                // other code, or a result other than RESULT_OK, leaves the fields untouched.
                switch (requestCode) {
                    case 1:
                    case 2:
                        String pointName = data.getStringExtra("str_point_name");
                        // Each value is converted to the display length unit and printed with
                        // Locale.ENGLISH so the decimal separator is a dot, to three places; e.g.
                        // 1234.56789 becomes 1234.568, and a missing extra shows 0.000.
                        northEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
                        eastEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
                        orthoElevEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0))));
                        pointNameEdit.setText(pointName);
                        break;
                    case 3:
                    case 4:
                        // Only latitude, longitude and ellipsoid height are filled here; the name
                        // and plane fields keep whatever they already held.
                        latitudeEdit.setText(AngleConverter.formatAngle(data.getDoubleExtra("dbl_point_lat", 0.0),AngleFormat.DMS, 6));
                        longitudeEdit.setText(AngleConverter.formatAngle(data.getDoubleExtra("dbl_point_lon", 0.0),AngleFormat.DMS, 6));
                        ellipsoidHeightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_hell", 0.0))));
                        break;
                }
        }
    }

    @BindView(R.id.button_pickfromcad)
    ImageButton btnPickPtFromCAD;

    /**
     * Button button_pickfromcad click event handler
     */
    @OnClick(R.id.button_pickfromcad)
    void OnBtnPickFromCADClicked() {
        // Request code 2 routes the picked point into the plane-coordinate branch of
        // onActivityResult.
        SelectPtOnCADViewActivity.startWithOptions(EditParameterPointActivity.this,
                2, null, null);
    }

    @Override
    public void onClick(View v) {
		// Both library buttons open a point list in the same return mode and differ only in
		// request code, which decides in onActivityResult whether the plane (1) or the geodetic
		// (3) fields are filled.
		if (R.id.button_knownPoint == v.getId()) {
			if (AppHelper.isModeAlt()) {
                PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
                MainController mainController = MainController.getInstance();
                // The project controller is registered under a generated id, which travels in the
                // GlobalObjRefOfActivePrj extra and is logged with any launch failure.
                String refId = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
                try {
                    Intent intent = new Intent(this,NewPointListActivity.class);
                    intent.putExtra("GlobalObjRefOfActivePrj", refId);
                    intent.putExtra("PointLibraryFlag", selectMode.getCode());
                    intent.putExtra("HideSelFromCAD", false); //don't hide select from CAD
                    intent.putExtra("ExtraParam", "");
                    startActivityForResult(intent, 1);
                } catch (Exception ex) {
                    ExceptionLogger.logError(ex, refId);
                }
            } else {
                Intent intent = new Intent(EditParameterPointActivity.this,Old_PointLibraryActivity.class);
                Bundle extras = new Bundle();
                // The older library screen gets the same selection mode through a Bundle under the
                // PointLibraryFlag key.
                CorrectBundleHelper.putIndexAndExtras(PointSelectMode.SelectPtRetENZAndLLH, extras,"PointLibraryFlag", intent, extras);
                startActivityForResult(intent, 1);
            }
        } else if (R.id.button_currentPoint == v.getId()) {
            //select current point BLH
            if (AppHelper.isModeAlt()) {
                PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
                MainController mainController = MainController.getInstance();
                String refId = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
                try {
                    Intent intent = new Intent(this, NewPointListActivity.class);
                    intent.putExtra("GlobalObjRefOfActivePrj", refId);
                    intent.putExtra("PointLibraryFlag", selectMode.getCode());
                    intent.putExtra("HideSelFromCAD", false); //don't hide select from CAD
                    intent.putExtra("ExtraParam", "");
                    startActivityForResult(intent, 3);
                } catch (Exception ex) {
                    ExceptionLogger.logError(ex, refId);
                }
            } else {
                Intent intent = new Intent(EditParameterPointActivity.this, Old_PointLibraryActivity.class);
                Bundle extras = new Bundle();
                CorrectBundleHelper.putIndexAndExtras(PointSelectMode.SelectPtRetENZAndLLH, extras,"PointLibraryFlag", intent, extras);
                startActivityForResult(intent, 3);
            }
		} else if (R.id.btn_l == v.getId()) {
			// Every one of the seven text fields must be non-empty; a field holding only spaces
			// still passes. If any is empty a toast is shown and nothing is saved.
			if (!longitudeEdit.getText().toString().equals("")
					&& !latitudeEdit.getText().toString()
							.equals("")
					&& !ellipsoidHeightEdit.getText().toString()
					.equals("")
					&& !northEdit.getText().toString().equals("")
					&& !eastEdit.getText().toString().equals("")
					&& !orthoElevEdit.getText().toString()
					.equals("")
					&& !pointNameEdit.getText().toString()
					.equals("")) {
				ControlPointParams setting = new ControlPointParams();
				String pointName = pointNameEdit.getText().toString();

				setting.setStrKnownName(pointName);
				// The one name is stored as both the known and the source name.
				setting.setStrSourceName(pointName);
				// Angle text that cannot be parsed as DMS yields 0.0 instead of stopping the save.
				setting.setDSourceB(AngleConverter.parseAngleOr(latitudeEdit.getText().toString(),AngleFormat.DMS, 0.0));
				setting.setDSourceL(AngleConverter.parseAngleOr(longitudeEdit.getText().toString(),AngleFormat.DMS, 0.0));
                // Lengths are parsed from the display-unit text the fields hold, the reverse of
                // the toDisplayLength formatting used when filling them.
                setting.setDSourceH(UnitUtils.parseUnitInput(ellipsoidHeightEdit.getText().toString()));
                setting.setDKnownx(UnitUtils.parseUnitInput(northEdit.getText().toString()));
				setting.setDKnowny(UnitUtils.parseUnitInput(eastEdit.getText().toString()));
				setting.setDKnownh(UnitUtils.parseUnitInput(orthoElevEdit.getText().toString()));
				setting.setBUsePlane(planeToggle.isChecked());
				setting.setBUseHeight(heightToggle.isChecked());

                CoordinateLibraryManager coord = CoordinatePointConverter.getInstance();
                // In edit mode the entry at editIndex is replaced; otherwise the point is added as
                // a new library entry.
                if (editMode) {
                    coord.calculator.ControlCoordinateLibrary_SetAt(editIndex, setting);
                } else {
                    coord.calculator.ControlCoordinateLibrary_Add(setting);
                    coord.getPointCount();
				}
				// The result intent carries no extras, so the caller gets only RESULT_OK.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				showToastResourceAutoLength(R.string.toast_set_coordinate_point, 0,
						false, false);
			}
		} else if (R.id.btn_r == v.getId()) {
			finish();
        } else if (R.id.button_currentGPS == v.getId()) {
            SolutionManager solutionManager2 = SolutionManager.getInstance();
            // A GPS point is requested only while the solution is valid; otherwise a not-connected
            // toast is shown and nothing starts.
            if (solutionManager2.isSolutionValidLocked()) {
                RecordStrategyRegistry strategyRegistry = RecordStrategyRegistry.getInstance2();
                // The survey work mode is set and a landform recording strategy is reset before
                // the record screen opens with GetGpsPoint; its result comes back under request
                // code 4 and fills the geodetic fields.
                PointRecordBase strategy = strategyRegistry.createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
                WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
                strategy.reset();
                Intent intent = new Intent();
                intent.putExtra("GetGpsPoint", true);
                intent.setClass(this, RecordPointActivityGPS.class);
                startActivityForResult(intent, 4);
            } else {
                showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
            }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_point_new);
        // ButterKnife binds only btnPickPtFromCAD and its click handler, so it must run before the
        // license check below uses that field; the other views are looked up by hand.
        ButterKnife.bind(this, getWindow().getDecorView());
        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("bol_edit_mode", false);
        editIndex = intent.getIntExtra("Position", -1);

        // Below license version 4 the CAD pick button is hidden but still takes its layout space.
        if (License.isVersionBelow(4))
            btnPickPtFromCAD.setVisibility(View.INVISIBLE);

        northEdit = (EditText) findViewById(R.id.editText_x);
		eastEdit = (EditText) findViewById(R.id.editText_y);
		orthoElevEdit = (EditText) findViewById(R.id.editText_z);
		latitudeEdit = (EditText) findViewById(R.id.editText_B);
		longitudeEdit = (EditText) findViewById(R.id.editText_L);
		ellipsoidHeightEdit = (EditText) findViewById(R.id.editText_H);
		pointNameEdit = (EditText) findViewById(R.id.editText_pointname);

		planeToggle = (ToggleButton)findViewById(R.id.mTogBtn1);
		heightToggle = (ToggleButton)findViewById(R.id.mTogBtn2);

        bindClickListener(R.id.btn_l);
        bindClickListener(R.id.btn_r);
        bindClickListener(R.id.button_knownPoint);
        bindClickListener(R.id.button_currentPoint);
        bindClickListener(R.id.button_currentGPS);
		// Fields are filled only after every view is found; a new point starts with empty fields
		// and the toggles as the layout sets them.
		if (editMode) {
			ControlPointParams setting;
			setting = new ControlPointParams();
			// getPoint fills the passed object with the stored point at editIndex, which is then
			// formatted the same way as values returned from the pickers.
			CoordinatePointConverter.getInstance().getPoint(editIndex, setting);
			pointNameEdit.setText(setting.getStrKnownName());
			northEdit.setText(StringFormat.formatWithLocale(   Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(setting.getDKnownx())));
            eastEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(setting.getDKnowny())));
            orthoElevEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(setting.getDKnownh())));
            latitudeEdit.setText(AngleConverter.formatAngle(setting.getDSourceB(),AngleFormat.DMS, 6));
			longitudeEdit.setText(AngleConverter.formatAngle(setting.getDSourceL(),AngleFormat.DMS, 6));
			ellipsoidHeightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",UnitUtils.toDisplayLength(setting.getDSourceH())));
            planeToggle.setChecked(setting.getBUsePlane());
            heightToggle.setChecked(setting.getBUseHeight());
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
