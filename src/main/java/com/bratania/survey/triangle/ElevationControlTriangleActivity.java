/*
 * Shows a form for naming a triangle and entering north, east and height for each of its three
 * corner points, then saves it as a type 1 stake-slope record. When launched with edit mode on, it
 * fills the form from the store record at the given position and, on OK, writes back into that
 * same object. Otherwise it builds a new record and adds it to the store. Each corner's
 * coordinates can be filled from a point library screen, whose result returns through
 * onActivityResult with request codes 1 to 3, or from the current GNSS solution.
 */
package com.bratania.survey.triangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.IntentExtras;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import java.util.Locale;
import survey.teltanex.StakeSlopeRecord;
import survey.teltanex.StakeSlopeRecordStore;
import text.StringFormat;

public class ElevationControlTriangleActivity extends GeoBaseActivity {

    /**
     * Set once in onCreate from the launch extras. It decides whether OK updates the record at
     * position or adds a new one.
     */
    private boolean editMode = false;
    /**
     * Store index of the record being edited. It is read only when editMode is true and stays -1
     * otherwise.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elevation_control_triangle_create);

        Intent intent = getIntent();
        // Missing extras fall back to new-record mode and position -1, the same values the type
        // menu passes for a new triangle.
        editMode = intent.getBooleanExtra("bol_edit_mode", false);
        position = intent.getIntExtra("Position", -1);

        //find view
        findViewById(R.id.button_Cannel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_to_PointLibrary_one).setOnClickListener(this);
        findViewById(R.id.button_to_PointLibrary_two).setOnClickListener(this);
        findViewById(R.id.button_to_PointLibrary_three).setOnClickListener(this);
        //get GPS listener
        findViewById(R.id.Record_Now_GPS_one).setOnClickListener(this);
        findViewById(R.id.Record_Now_GPS_two).setOnClickListener(this);
        findViewById(R.id.Record_Now_GPS_three).setOnClickListener(this);

        // if in edit mode, would set values
        if (editMode) {
            // Values are shown through String.valueOf without rounding, unlike the three-decimal
            // text written by the point library and GNSS paths.
            StakeSlopeRecord stakeSlopeRecord = StakeSlopeRecordStore.getInstance().get(position);
            // set values
            setTextOrButtonText(R.id.editText_PointName, stakeSlopeRecord.name);
            // Each stored length passes through toDisplayLength before it is shown. OK reads the
            // fields back through parseUnitInput.
            setTextOrButtonText(R.id.editText_x, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt1North())));
            setTextOrButtonText(R.id.editText_y, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt1East())));
            setTextOrButtonText(R.id.editText_h, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt1Height())));
            setTextOrButtonText(R.id.editText_x2, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt2North())));
            setTextOrButtonText(R.id.editText_y2, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt2East())));
            setTextOrButtonText(R.id.editText_h2, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt2Height())));
            setTextOrButtonText(R.id.editText_x3, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt3North())));
            setTextOrButtonText(R.id.editText_y3, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt3East())));
            setTextOrButtonText(R.id.editText_h3, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.triangle.getPt3Height())));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_Cannel: {
                finish();
            }
            break;
            case R.id.button_ok: {
                final String pointName = readText(R.id.editText_PointName);
                // An empty name shows a toast and returns before any record is fetched or created,
                // so the screen stays open and the store is untouched.
                if (pointName.isEmpty()) {
                    showToastResource(R.string.name_null_info_Please_try_again, 0, false);
                    return;
                }

                StakeSlopeRecord record;
                // In edit mode the store's own object is changed field by field, so no copy is
                // made and nothing is added.
                if (editMode) {
                    record = StakeSlopeRecordStore.getInstance().get(position);
                } else {
                    record = new StakeSlopeRecord();
                }
                // Type 1 marks a triangle record. The menu listener sets type 0 for DXF records
                // and the two-point screen sets type 2.
                record.type = 1;
                record.name = pointName;
                // point A
                record.triangle.setPt1North(UnitUtils.parseUnitInput(readText(R.id.editText_x)));
                record.triangle.setPt1East(UnitUtils.parseUnitInput(readText(R.id.editText_y)));
                record.triangle.setPt1Height(UnitUtils.parseUnitInput(readText(R.id.editText_h)));
                // point B
                record.triangle.setPt2North(UnitUtils.parseUnitInput(readText(R.id.editText_x2)));
                record.triangle.setPt2East(UnitUtils.parseUnitInput(readText(R.id.editText_y2)));
                record.triangle.setPt2Height(UnitUtils.parseUnitInput(readText(R.id.editText_h2)));
                // point C
                record.triangle.setPt3North(UnitUtils.parseUnitInput(readText(R.id.editText_x3)));
                record.triangle.setPt3East(UnitUtils.parseUnitInput(readText(R.id.editText_y3)));
                record.triangle.setPt3Height(UnitUtils.parseUnitInput(readText(R.id.editText_h3)));

                // if not edit mode, would add new record to store
                if (!editMode) {
                    // Only a new record is added. Adding in edit mode would put the same object in
                    // the store twice.
                    StakeSlopeRecordStore.getInstance().add(record);
                }

                // finish
                finish();
            }
            break;

            case R.id.button_to_PointLibrary_one:
                // The request code doubles as the corner number, which onActivityResult uses to
                // pick the fields to fill.
                openPointLibrary(1);
                break;
            case R.id.button_to_PointLibrary_two:
                openPointLibrary(2);
                break;
            case R.id.button_to_PointLibrary_three:
                openPointLibrary(3);
                break;
            case R.id.Record_Now_GPS_one:
                fillFromGps(1);
                break;
            case R.id.Record_Now_GPS_three:
                fillFromGps(3);
                break;
            case R.id.Record_Now_GPS_two:
                fillFromGps(2);
                break;
            default:
                break;
        }
    }

    /*************** Open Point Library **********************************************************/
    // 1st point: request code 1
    // 2nd point: request code 2
    // 3rd point: request code 3
    private void openPointLibrary(int requestCode) {
        // Alt mode opens the newer point list and registers the active project with the global
        // reference manager. The returned key is passed as an extra and is also used as context
        // when logging a launch failure.
        final boolean isMA = AppHelper.isModeAlt();
        if (isMA) {
            final PointSelectMode ptMode = PointSelectMode.SelectPtRetENZAndLLH;
            final MainController currentPrj = MainController.getInstance();
            final String sErrCtxInfo = GlobalObjRefsMgr.requireInstance().addWithUuid (currentPrj);
            try {
                final Intent intent = new Intent(this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", sErrCtxInfo);
                intent.putExtra("PointLibraryFlag", ptMode.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                // Callers here pass 1 to 3, so the result comes back through onActivityResult.
                if (requestCode != 0) {
                    startActivityForResult(intent, requestCode);
                }
                else {
                    startActivity(intent);
                }
            } catch (final Exception ex_) {
                ExceptionLogger.logError (ex_, sErrCtxInfo);
            }
        }
        else {
            Intent intent = new Intent();
            // The older library gets only the selection flag, asking for the same point mode as
            // the alt path.
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects the corner. Null data leaves that corner's fields unchanged.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }

            // Missing extras read as 0.0. Each value is converted with toDisplayLength and
            // formatted to three decimals with the English locale, so the separator is always a
            // point; for example, 1234.5678 becomes "1234.568".
            setTextOrButtonText(R.id.editText_x, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
            setTextOrButtonText(R.id.editText_y, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
            setTextOrButtonText(R.id.editText_h, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0))));
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }

            setTextOrButtonText(R.id.editText_x2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
            setTextOrButtonText(R.id.editText_y2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
            setTextOrButtonText(R.id.editText_h2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0))));
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }

            setTextOrButtonText(R.id.editText_x3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
            setTextOrButtonText(R.id.editText_y3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
            setTextOrButtonText(R.id.editText_h3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0))));
        }
    }

    /*************** GPS Location **********************************************************/
    // 1st point: point request id = 1
    // 2nd point: point request id = 2
    // 3rd point: point request id = 3
    private void fillFromGps(int pointReqId) {
        final CoordHolder coord;
        final boolean isSolutionValid;
        // The shared solution is locked while validity and coordinate are read together, so both
        // values come from one state. The finally block unlocks it even if a read throws.
        final SessionHandle defaultSmgr = SolutionManager.getSharedInstance();
        try {
            final SolutionManager smgr = ((SolutionManager) defaultSmgr).lockWithTrace("OnButtonGetGPS()");
            isSolutionValid = smgr.isSolutionValid();
            coord = smgr.copyXyzCoordinate(null);
        } finally {
            ((SolutionManager) defaultSmgr).profiler.unlockWithTrace("OnButtonGetGPS()");
        }

        // X fills the field saved as north, Y the east field and H the height field. The corner 3
        // case falls into default, which only breaks.
        if (isSolutionValid) {
            switch (pointReqId) {
                case 1: {
                    setTextOrButtonText(R.id.editText_x, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getX())));
                    setTextOrButtonText(R.id.editText_y, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getY())));
                    setTextOrButtonText(R.id.editText_h, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getH())));
                }
                break;
                case 2: {
                    setTextOrButtonText(R.id.editText_x2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getX())));
                    setTextOrButtonText(R.id.editText_y2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getY())));
                    setTextOrButtonText(R.id.editText_h2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getH())));
                }
                break;
                case 3: {
                    setTextOrButtonText(R.id.editText_x3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getX())));
                    setTextOrButtonText(R.id.editText_y3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getY())));
                    setTextOrButtonText(R.id.editText_h3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(coord.getH())));
                }
                default:
                    break;
            }
        } else {
            // Without a valid solution a toast is shown and no field changes.
            showToastResource(R.string.toast_communication_not_connected_checked, 17, false);
        }
    }
}
