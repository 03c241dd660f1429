/*
 * Lets the user change the antenna measure type for one stored point and saves the resulting
 * height change. onCreate reads the point's GPS parameter row from the project database,
 * configures the shared AntennaConfig calculator and fills a spinner of allowed measure types.
 * Each spinner selection recomputes the phase-center height shown in the read-only field. Save
 * compares that height with the stored measured height and, when they differ, writes the change to
 * the database first and then shifts the in-memory survey point by the same difference.
 */
package com.bratania.project.points_ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;

import app.files.SqliteHelper;
import app.gnss2.NamedLocation;
import app.project.MainController;
import app.survey.db.AntennaTable;
import app.survey.db.CursorCache;
import app.survey.db.ParamCursor;

import unnamed.AntennaCodes;

import java.util.ArrayList;

/**
 * Diese Klasse ist eine Activity um die Antennenhöhe zu konfigurieren
 *
 */

public class EditPointAntennaHeightActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Row ID of the edited point from the launching intent; stays -1 when the extra is absent, and
     * is used for both the database queries and the survey-list lookup.
     */
    private long pointId = -1;
    /**
     * Measured height read in onCreate; Save writes only when the new phase-center height differs
     * from it, and that difference is the shift applied to the point.
     */
    private double initialOffset = 0;
    /**
     * Shared state: onCreate sets its type and default height, the spinner changes the type, the
     * text watcher receives this activity, and Save reads the final values.
     */
    final AntennaConfig calculator = new AntennaConfig();

    NamedLocation antenna;
    /**
     * Maps spinner positions to measure-type codes, in the same order as the names handed to the
     * adapter.
     */
    private ArrayList<Integer> antennaIndexes;

    @BindView(R.id.spinner1)
    Spinner spAntenna;
    @BindView(R.id.edittext1)
    EditText edMeasureHeight;
    @BindView(R.id.edittext2)
    EditText edAntennaHeight;

    /**
     * Meldet beim Klick auf den Button Back die Klasse ab
     */
    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Prüft ob sich die Antennenhöhe geändert hat und speichert diese ab
     */
    @OnClick
    void OnBtnSaveClicked() {
        double h = calculator.getPhaseCenterFor(antenna);
        // Differences of 0.001 or less count as unchanged, so the activity returns RESULT_OK
        // without touching the database or the point.
        if (Math.abs(h - initialOffset) > 1e-3) {
            // Example: stored 1.500 and new phase center 1.650 give dH 0.150, so both point fields
            // below are lowered by 0.150.
            double dH = h - initialOffset;

            // save point location changes in db file first
            MainController.getInstance().saveEntityCoordinates(AntennaCodes.toCode(calculator.getMeasureType()),
                    calculator.getDefaultHeight(), h, dH, pointId);
            // set new elevation for point in survey list
            PointManager plManager = PointLayer.getInstance();
            // Locks the shared point manager, so no other code holding the same lock changes the
            // list between lookup and update.
            synchronized (plManager) {
                SyncPointList lSurveyPoints = plManager.getPointList();
                try {
                    // begin and end use the same tag and are always paired; the
                    // finally block closes the update even when the lookup or setters throw.
                    lSurveyPoints.begin("AfterAntennaHeightChanged");
                    SurveyPoint pt = lSurveyPoints.getPointById(pointId);
                    if (pt != null) {
                        // Both stored values on the point are reduced by dH; a point missing from
                        // the list is skipped, although the database was already updated above.
                        double elevation = pt.getAccuracyU() - dH;
                        double evAccuracy = pt.getCoordElevation() - dH;

                        pt.setAccuracyU(elevation);
                        pt.setCoordElevation(evAccuracy);
                    }
                } catch (Exception e) {
                    // Failures are only logged; the method still reports RESULT_OK.
                    e.printStackTrace();
                } finally {
                    lSurveyPoints.end("AfterAntennaHeightChanged");
                }
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button and returns RESULT_CANCELED with nothing
        // saved.
        OnBtnCancelClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antennaheightset_v4);
        ButterKnife.bind(this, getWindow().getDecorView());

        Intent intent = getIntent();
        String ptName = intent.getStringExtra("str_point_name");
        pointId = intent.getLongExtra("lng_point_id", -1);
        // Get antenna data from projecvt file
        String antennaType = "";
        int antennaCodeType = 1;
        double antennaHeight = 0.0d, measuredHeight = 0.0d;
        SqliteHelper project = MainController.getInstance().getDatabase();
        {
            // get point location params  data
            String sqlWhere;
            String[] args;
            String gpsParamId = "";
            Cursor cursor = null;
            try {
                // Without a name the lookup requires DeleteSign 0; with a name the row must match
                // both ID and NAME.
                if (ptName == null) {
                    sqlWhere = "ID = ? and DeleteSign = ? ";
                    args = new String[]{"" + pointId, "0"};
                } else {
                    sqlWhere = "ID = ? and NAME = ?";
                    args = new String[]{"" + pointId, ptName};
                }
                cursor = project.query("Point", null, sqlWhere, args, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read; its GPS parameter column links to the
                    // GPSCoordinate table.
                    int nCol = CursorCache.getPositionCursor(cursor).gpsIdColumn;
                    gpsParamId = cursor.getString(nCol);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Cleared after closing, so the finally block does not close the same cursor again
                // when no second query runs.
                cursor = null;
                // if we have cgs param id - get antenna data
                if (gpsParamId != null && !gpsParamId.equals("null") && !gpsParamId.isEmpty()) {
                    cursor = project.query("GPSCoordinate", null,
                            "ID = ?", new String[]{gpsParamId}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    ParamCursor cur = CursorCache.getParamCursor(cursor);
                    antennaType = cursor.getString(cur.antennaTypeIndex);
                    antennaCodeType = cursor.getInt(cur.antennaCodeIndex);

                    antennaHeight = cursor.getDouble(cur.antennaHeightIndex);
                    measuredHeight = cursor.getDouble(cur.measuredHeightIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // without antenna data the parameter id is used as antenna name
            if (antennaType.isEmpty()) {
                if (gpsParamId != null) {
                    antennaType = gpsParamId;
                } else {
                    antennaType = "";
                }
                // Fallback values: code 1 and both heights 0, so initialOffset becomes 0 and any
                // computed height above 0.001 counts as a change on Save.
                antennaCodeType = 1;
                antennaHeight = 0.0;
                measuredHeight = 0.0;
            }
        }

        initialOffset = measuredHeight;

        calculator.setMeasureType(AntennaCodes.fromCode(antennaCodeType));
        calculator.setDefaultHeight(antennaHeight);
        // In the fallback case the type name passed here is the parameter ID itself.
        antenna = AntennaTable.loadAntenna(project, antennaType, null);

        antennaIndexes = calculator.getAllowedTypes();
        String[] antennaNames = calculator.getMeasureTypeNames();
        int selMeasureIndex = calculator.getSelectedIndex();

        TextArrayAdapter aspinAdapter = new TextArrayAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, antennaNames);
        spAntenna.setAdapter(aspinAdapter);
        spAntenna.setOnItemSelectedListener(this);
        // Preselects the stored measure type, so the spinner starts on the value read from the
        // database.
        spAntenna.setSelection(selMeasureIndex);

        // The computed height is display-only; the user edits the measured height instead.
        edAntennaHeight.setFocusable(false);

        // The watcher is attached before the initial setText below, so it also sees the value
        // loaded from the database.
        edMeasureHeight.addTextChangedListener(new AntennaHeightWatcher(this));

        String s = UnitUtils.formatLengthDigits(calculator.getDefaultHeight(), 3);
        edMeasureHeight.setText(s);

        s = UnitUtils.formatLengthDigits(calculator.getPhaseCenter(), 3);
        edAntennaHeight.setText(s);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // antenna type changed
        int idx = antennaIndexes.get(position);
        calculator.setMeasureType(AntennaCodes.fromCode(idx));
        // Only the display changes here; nothing is stored until Save.
        double h = calculator.getPhaseCenterFor(antenna);
        String s = UnitUtils.formatLengthDigits(h, 3);
        edAntennaHeight.setText(s);
    }

    /**
     * Leaves the calculator on its last selected type.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
