/*
 * Shows a form for a two-point area and saves it as a type 2 stake-slope record. The form holds a
 * named datum point with north, east and height, a second point with north and east, and a grade
 * in percent. In edit mode it loads the record at the given position and updates it in place on
 * OK; otherwise a new record is added to the store. Either point can be filled from a point
 * library screen, using request codes 1 and 2, or from the current GNSS solution. The second point
 * only ever takes north and east.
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

public class ElevationControlTwoPointAreaActivity extends GeoBaseActivity {

    /**
     * Read from the launch extras. When true, OK writes into the stored record at position instead
     * of adding one.
     */
    private boolean editMode = false;
    /**
     * Store index of the edited record, used only in edit mode.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elevation_control_twopoint_area_create);

        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("bol_edit_mode", false);
        // Absent extras mean new-record mode, which matches what the type menu sends.
        position = intent.getIntExtra("Position", -1);

        //find view
        findViewById(R.id.button_Cannel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_to_PointLibrary_one).setOnClickListener(this);
        findViewById(R.id.button_to_PointLibrary_two).setOnClickListener(this);
        //get GPS listener
        findViewById(R.id.Record_Now_GPS_one).setOnClickListener(this);
        findViewById(R.id.Record_Now_GPS_two).setOnClickListener(this);

        // if in edit mode, would set values
        if (editMode) {
            StakeSlopeRecord stakeSlopeRecord = StakeSlopeRecordStore.getInstance().get(position);
            // set values
            setTextOrButtonText(R.id.editText_PointName, stakeSlopeRecord.name);
            // The datum supplies the first point, and the second point comes from the record's xyh
            // dx and dy.
            setTextOrButtonText(R.id.editText_x, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumNorth())));
            setTextOrButtonText(R.id.editText_y, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumEast())));
            setTextOrButtonText(R.id.editText_h, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumHeight())));
            setTextOrButtonText(R.id.editText_x2, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.xyh.getDx())));
            setTextOrButtonText(R.id.editText_y2, String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.xyh.getDy())));
            // Slope is kept as a fraction and shown as a percent; for example, a stored 0.05 is
            // displayed as "5.0".
            setTextOrButtonText(R.id.editText_grade, String.valueOf(stakeSlopeRecord.datum.getVerticalSlope() * 100.0));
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
                // An empty name stops here with a toast before any record is touched.
                if (pointName.isEmpty()) {
                    showToastResource(R.string.name_null_info_Please_try_again, 0, false);
                    return;
                }

                StakeSlopeRecord record;
                if (editMode) {
                    // Edit mode changes the store's object directly.
                    record = StakeSlopeRecordStore.getInstance().get(position);
                } else {
                    record = new StakeSlopeRecord();
                }
                // Type 2 marks a two-point area record.
                record.type = 2;
                record.name = pointName;

                // datum data
                record.datum.setDatumNorth(UnitUtils.parseUnitInput(readText(R.id.editText_x)));
                record.datum.setDatumEast(UnitUtils.parseUnitInput(readText(R.id.editText_y)));
                record.datum.setDatumHeight(UnitUtils.parseUnitInput(readText(R.id.editText_h)));

                // xyh data
                record.xyh.setDx(UnitUtils.parseUnitInput(readText(R.id.editText_x2)));
                // The second point's north and east fields are stored as xyh dx and dy. The form
                // has no height field for this point.
                record.xyh.setDy(UnitUtils.parseUnitInput(readText(R.id.editText_y2)));

                // vertical slope
                record.datum.setVerticalSlope(UnitUtils.parseDouble(readText(R.id.editText_grade)) / 100.0);

                // The grade goes through parseDouble, not parseUnitInput, and is divided by 100,
                // so an entry of 5 stores 0.05. Only a new record is then added to the store.
                if (!editMode) {
                    StakeSlopeRecordStore.getInstance().add(record);
                }

                finish();
            }
            break;

            case R.id.button_to_PointLibrary_one:
                // The request code is the point number that onActivityResult uses to pick the
                // fields.
                openPointLibrary(1);
                break;
            case R.id.button_to_PointLibrary_two:
                openPointLibrary(2);
                break;
            case R.id.Record_Now_GPS_one:
                fillFromGps(1);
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
    private void openPointLibrary(int requestCode) {
        // The launch matches the triangle screen. Alt mode registers the active project and passes
        // its key, which is also the logging context on failure; otherwise the older library is
        // opened.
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
                // Callers pass 1 or 2 here, so the result returns through onActivityResult.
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
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null data leaves the form as it is. Point 1 takes north, east and orthometric height,
        // each 0.0 if absent, written as three-decimal English-locale text.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }

            setTextOrButtonText(R.id.editText_x, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
            setTextOrButtonText(R.id.editText_y, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
            setTextOrButtonText(R.id.editText_h, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0))));
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }

            // Point 2 takes north and east only, since the form has no height field for it.
            setTextOrButtonText(R.id.editText_x2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0))));
            setTextOrButtonText(R.id.editText_y2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0))));
        }
    }

    /*************** GPS Location **********************************************************/
    // 1st point: point request id = 1
    // 2nd point: point request id = 2

    private void fillFromGps(int pointReqId) {
        final CoordHolder coord;
        final boolean isSolutionValid;
        // Locks the shared solution while validity and coordinate are read. The finally block
        // unlocks it, so an exception cannot leave it locked.
        final SessionHandle defaultSmgr = SolutionManager.getSharedInstance();
        try {
            final SolutionManager smgr = ((SolutionManager) defaultSmgr).lockWithTrace("OnButtonGetGPS()");
            isSolutionValid = smgr.isSolutionValid();
            coord = smgr.copyXyzCoordinate(null);
        } finally {
            ((SolutionManager) defaultSmgr).profiler.unlockWithTrace("OnButtonGetGPS()");
        }

        // With a valid solution, X goes to the north field and Y to the east field. Point 1 also
        // takes H.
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
                }
                break;
                default:
                    break;
            }
        } else {
            // An invalid solution only shows a toast.
            showToastResource(R.string.toast_communication_not_connected_checked, 17, false);
        }
    }
}
