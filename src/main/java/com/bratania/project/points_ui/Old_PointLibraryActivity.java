/*
 * Shows stored survey points in a table with the last list element on the first row, and lets the
 * user search, add, import, edit, inspect, filter or delete points, or confirm one for the caller.
 * Points are queried in a background task into points, and only unfiltered loads also refresh
 * allPoints, the list handed to the teltanex survey helpers. Each row position maps to an index in
 * points as pointCount - position - 1, and every handler that reads a selection uses that mapping.
 * The launching intent's mode and reason decide what confirming does: open a survey at the point,
 * select it on the teltanex page, return its coordinates, or return WGS84 coordinates from the GPS
 * table.
 */
package com.bratania.project.points_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geo.coordconvert.BLHCoord;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectSurveyUtil;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.teltanex.TeltanexManager;

import java.util.ArrayList;
import java.util.Locale;

import angle.AngleConverter;
import app.files.SqliteHelper;
import app.activity.DialogUtils;
import app.map.overlay.ScreenProjection;
import app.refs.GlobalObjRefsMgr;
import app.project.BaseSurveyController;
import app.project.MainController;
import project.store.PointRecord;
import app.survey.db.GpsCoordinateTable;
import app.survey.db.PointQueries;
import text.StringFormat;

public class Old_PointLibraryActivity extends CommonListActivity {
    /**
     * Rows shown in the table, read in reverse through pointCount. Null until the first load
     * completes with a result.
     */
    ArrayList<SurveyPoint> points = null;
    /**
     * Row count returned by getRowCount. It is reassigned from points.size() after each change,
     * which keeps pointCount - position - 1 inside the list.
     */
    int pointCount = 0;
    /**
     * Decides what the confirm button does with the picked point. onCreate replaces it from the
     * PointLibraryFlag extra.
     */
    private PointSelectMode mode = PointSelectMode.ChangeStkPt;
    /**
     * Compared case-insensitively with "" and "choosestkrefpoint" when a point is confirmed.
     * onCreate turns a missing extra into "" so these comparisons never see null.
     */
    private String reason = "";
    /**
     * Copied into the result intent under ExtraParam when a point is confirmed.
     */
    private String extraParam = "";

    /**
     * When true, the pick-from-CAD button is hidden and gets no listener.
     */
    private boolean hideSelFromCad = false;
    /**
     * Last filter given to loadPoints. The background task reads it both when querying and when
     * completing, so a newer call made before completion changes which branch the older task
     * takes.
     */
    private String filterText = "";
    /**
     * Full unfiltered list passed to the teltanex helpers. Only unfiltered loads replace it, and
     * added points are appended to it.
     */
    ArrayList<SurveyPoint> allPoints = new ArrayList<SurveyPoint>();

    /**
     * Clears the selection and runs the query inside a loading dialog. An empty filter lists
     * records of recordType, and any other filter goes to PointLayer.searchPoints. Both calls pass
     * the task itself plus 0 and 100, and results are applied in onComplete.
     */
    final void loadPoints(final int recordType, final String filter)  {
        // The old selection is dropped before new rows arrive, so a stale position cannot index
        // into a list of a different length.
        adapter.setSelectedPosition(-1);

        filterText = filter;

        LongOpDialog.ProgressCallback task = new LongOpDialog.ProgressCallback() {
            ArrayList<SurveyPoint> results = null;

            @Override
            public void run() {
                if (filterText.isEmpty()) {
                    results = MainController.getInstance().queryRecords(recordType, this, 0, 100);
                } else {
                    results = PointLayer.searchPoints(MainController.getInstance(), filterText, this, 0, 100);
                }
            }

            @Override
            public void onComplete()  {
                // Only an unfiltered load replaces allPoints, so a search narrows what is shown
                // while the teltanex calls below still receive the full list. A null result leaves
                // points and pointCount unchanged, but the list is still refreshed.
                if (results != null) {
                    if (filterText.isEmpty()) {
                        points = results;
                        allPoints.clear();
                        allPoints.addAll(results);
                    }
                    else {
                        points = results;
                    }
                    pointCount = points.size();
                }
                refresh();
            }

            // onProgress and onError do nothing, so progress and errors are not reflected in the
            // list.
            public void onProgress()  {

            }

            @Override
            public void onError()  {

            }
        };
        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, false, true);
    }


    /**
     * Opens the add-point screen with a name proposed from the last loaded point through
     * UnitUtils.formatThreadSafe(name, 1). An OK result appends the new point to both lists.
     */
    private void startAddPoint(Intent extraIntent) {
        SurveyPoint point = null;
        String sptname = "";
        // A name is proposed from the last point only when at least one point is loaded.
        // Otherwise an empty name is passed to the formatter.
        if (points.size() > 0) {
            point = points.get(points.size() - 1);
            if (point != null)
                sptname = point.getPointName();
        }
        sptname = UnitUtils.formatThreadSafe(sptname, 1);

        Intent intent;
        if (extraIntent == null)
            intent = new Intent();
        else
            intent = (Intent) extraIntent.clone();
        intent.setClass(Old_PointLibraryActivity.this,
                AddLocalCoordsPointActivity.class);
        intent.putExtra("bol_edit_mode", false);
        // Written after the clone, so this replaces any str_point_name carried in from
        // extraIntent.
        intent.putExtra("str_point_name", sptname);
        startTrackedActivity(intent, 1, new ActivityResultHandler() {
            @Override
            public void dispatchResult(int resultCode, Intent data) {
                super.dispatchResult(resultCode, data);

                GlobalObjRefsMgr gm = GlobalObjRefsMgr.requireInstance();
                // The new point comes back through the global reference store under
                // PtListAct_IOPtNode, not through the result intent. Confirming a point writes the
                // same key.
                SurveyPoint spt = (SurveyPoint) gm.take("PtListAct_IOPtNode");

                if ((resultCode == Activity.RESULT_OK) && (spt != null)) {
                    // Appended at the end of points, which the reverse mapping shows as the first
                    // row.
                    points.add(spt);
                    pointCount = points.size();

                    allPoints.add(spt);

                    refresh();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search: {
                // Search always uses record type 2, like the initial load. Empty box text reloads
                // everything and also refreshes allPoints.
                final String requiredFilter = readText(R.id.editText_select);
                loadPoints(2, requiredFilter);
            }
                break;

            case R.id.btn_tl: {
                startAddPoint(null);
            }
                break;
            case R.id.button_pickfromcad:
                SelectPtOnCADViewActivity.SelectOptions options = new SelectPtOnCADViewActivity.SelectOptions();
                options.hidePtList = true;
                SelectPtOnCADViewActivity.startWithOptions(this, 5, options, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(final Intent data) {
                        if (data == null)
                            return;
                        if (points == null)
                            return;
                        final String spName = data.getStringExtra("str_point_name");
                        if (spName == null || spName.isEmpty())
                            return;

                        int selIndex = -1;
                        // Scans only the first pointCount entries by exact, case-sensitive name.
                        // The first match wins.
                        for (int i = 0; i < pointCount; i++) {
                            SurveyPoint point = points.get(i);
                            if (point.getPointName().equals(spName)) {
                                selIndex = i;
                                break;
                            }
                        }
                        if (selIndex >= 0) {
                            // Converts the list index back to a row position. For example, with
                            // pointCount 10 and selIndex 2, row 7 is selected.
                            setSelectedPosition(pointCount - selIndex - 1);
                            return;
                        }

                        // When no loaded point has that name, a yes/no prompt offers to add it.
                        // Yes passes the CAD result to startAddPoint, and No has no listener.
                        final String warnMsg = getString(R.string.selptnotinlibrary) + "\r\n" + getString(R.string.askaddthepointtolibrary);
                        DialogUtils.showYesNoDialog(warnMsg, Old_PointLibraryActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAddPoint(data);
                            }
                        }, null);
                    }
                });
                break;
            case R.id.btn_cl: {
                Intent intent = new Intent(Old_PointLibraryActivity.this,
                        mcProjectDataImportActivity.class);
                // Import uses request code 4. An OK result reloads unfiltered, which also replaces
                // allPoints.
                startTrackedActivity(intent, 4, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        loadPoints(2, "");
                    }
                });
            }
            break;
            case R.id.btn_l: {
                // With no selection the user sees a toast and the handler returns. The next check
                // leaves the switch for any other negative position.
                if (getSelectedPosition() == -1) {
                    showToastResource(R.string.toast_not_selected, 0, false);
                    return;
                }
                if (getSelectedPosition() < 0)
                    break;

                // Screen projection fetched from the global store under srvsmc and passed to the
                // teltanex helpers below.
                ScreenProjection prj = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("srvsmc");

                SurveyPoint sPoint = points.get(pointCount
                        - getSelectedPosition() - 1);
                Intent intent = new Intent();
                intent.putExtra("str_point_name", sPoint.getPointName());
                intent.putExtra("dbl_point_north", sPoint.getCoordNorthing());
                intent.putExtra("dbl_point_east", sPoint.getCoordEasting());
                intent.putExtra("dbl_point_orthoelev", sPoint.getCoordElevation());
                // The lat, lon and hell extras are filled from the accuracy getters, the same
                // values the table shows in its lat, lon and alt columns. The WGS84 branch
                // overwrites them.
                intent.putExtra("dbl_point_lat", sPoint.getAccuracyE());
                intent.putExtra("dbl_point_lon", sPoint.getAccuracyN());
                intent.putExtra("dbl_point_hell", sPoint.getAccuracyU());
                // Stored under the same key the add-point handler reads.
                GlobalObjRefsMgr.requireInstance().put("PtListAct_IOPtNode", sPoint);
                intent.putExtra("int_ptorigin", PointRecord.ObjectType.poPointTable
                        .getValue());
                intent.putExtra("lng_point_id", sPoint.getRowId());
                intent.putExtra("ExtraParam", extraParam);

                // In the two stake modes, an empty reason opens the survey at this point over
                // allPoints, and an OK result without an intent is set only for ChangeStkPt. The
                // reason choosestkrefpoint selects the point and returns the intent. Any other
                // reason sets no result, but the screen still finishes.
                if (mode == PointSelectMode.SelectStkPt
                        || mode == PointSelectMode.ChangeStkPt) {
                    TeltanexManager skManager = MainSurveyActivity.getTeltanexPage();
                    if (reason.equalsIgnoreCase("")) {
                        boolean changeTeltanexPoint = mode == PointSelectMode.ChangeStkPt;
                        ProjectSurveyUtil.openSurveyAtPoint(Old_PointLibraryActivity.this, skManager, changeTeltanexPoint, allPoints, sPoint.getRowId(), prj, WorkMode.WORK_MODE_TELTANEX_POINT, WorkMode.WORK_MODE_NULL);
                        if (changeTeltanexPoint)
                            setResult(Activity.RESULT_OK);
                    } else if (reason.equalsIgnoreCase("choosestkrefpoint")) {
                        ProjectSurveyUtil.selectPoint(skManager, allPoints, sPoint.getRowId(), prj);
                        setResult(Activity.RESULT_OK, intent);
                    }
                } else if (mode == PointSelectMode.SelectPtRetENZAndLLH) {
                    if (reason.equalsIgnoreCase("choosestkrefpoint")) {
                          TeltanexManager skManager = MainSurveyActivity.getTeltanexPage();
                          ProjectSurveyUtil.selectPoint(skManager, allPoints, sPoint.getRowId(), prj);
                     }

                    setResult(Activity.RESULT_OK, intent);
                } else if (mode == PointSelectMode.SelectPtRetWGS84LLH) {

                    // Looks up the WGS84 latitude, longitude and height stored for the point's
                    // feature code, then overwrites the three extras with them.
                    BaseSurveyController controller = MainController.getInstance();
                    SqliteHelper database = controller.getDatabase();

                    BLHCoord wgsBLH = new BLHCoord();
                    boolean hasWGSLLH = GpsCoordinateTable.loadCoordinate(database, sPoint.getFeatureCode(), wgsBLH);
                    if (!hasWGSLLH)
                        break; // cannot find WGS84 BLH, bypass it.
                    intent.putExtra("dbl_point_lat", wgsBLH.getDLatitude());
                    intent.putExtra("dbl_point_lon", wgsBLH.getDLongitude());
                    intent.putExtra("dbl_point_hell", wgsBLH.getDAltitude());
                    setResult(Activity.RESULT_OK, intent);
                }
                // Reached by every path except a failed WGS84 lookup. A mode not handled above
                // finishes without setting a result.
                finish();
            }
            break;
            case R.id.btn_tcl: {
                int pos = getSelectedPosition();
                if (pos == -1) {
                    showToastResourceAutoLength(R.string.toast_select_point_first, 0, false, false);
                    return;
                }
                // Opens the selected point in edit mode with its row id and name. Request code 2's
                // result goes to PointResultHandler.
                SurveyPoint sPoint = points.get(pointCount - pos - 1);
                Intent intent = new Intent();
                intent.setClass(Old_PointLibraryActivity.this,
                        AddLocalCoordsPointActivity.class);
                intent.putExtra("bol_edit_mode", true);
                intent.putExtra("lng_point_id", sPoint.getRowId());
                intent.putExtra("str_point_name", sPoint.getPointName());
                startTrackedActivity(intent,
                        2, new PointResultHandler(this));
            }
            break;
            case R.id.btn_tcr: {
                int pos = getSelectedPosition();
                if (pos < 0) {
                    showToastResourceAutoLength(R.string.toast_select_point_first, 0, false, false);
                    return;
                }

                SurveyPoint sPoint = points.get(pointCount - pos - 1);

                // Started without tracking, so nothing in this screen reacts when the detail view
                // closes.
                Intent intentDetail = new Intent();
                intentDetail.setClass(this, PointDetailActivity.class);
                intentDetail.putExtra("From",
                        "PointLibraryActivity");
                intentDetail.putExtra("lng_point_id", sPoint.getRowId());
                intentDetail.putExtra("str_point_name", sPoint.getPointName());
                startActivity(intentDetail);

            }
            break;

            case R.id.btn_cr: {
                // Builds the filter dialog. Seven check boxes start from the stored type-2 filter,
                // and OK hands all of them to RecordFlagsClickListener with 1. Cancel has no
                // listener and only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View view = LayoutInflater
                        .from(getApplicationContext()).inflate(
                                R.layout.point_filter, null);

                final CheckBox cbAux = (CheckBox) view.findViewById(R.id.checkBox1);
                final CheckBox cbSurvey = (CheckBox) view
                        .findViewById(R.id.checkBox2);
                final CheckBox cbControl = (CheckBox) view
                        .findViewById(R.id.checkBox3);
                final CheckBox cbInput = (CheckBox) view
                        .findViewById(R.id.checkBox4);
                final CheckBox cbCalculate = (CheckBox) view
                        .findViewById(R.id.checkBox5);
                final CheckBox cbTeltanex = (CheckBox) view
                        .findViewById(R.id.checkBox6);
                final CheckBox cbScreen =  (CheckBox) view
                        .findViewById(R.id.checkBox7);

                final PointTypeFilter filter = PointTypeFilter.getFilter(2);
                cbAux.setChecked(filter.showAux);
                cbSurvey.setChecked(filter.showSurvey);
                cbControl.setChecked(filter.showControl);
                cbInput.setChecked(filter.showInput);
                cbCalculate.setChecked(filter.showCalculate);
                cbTeltanex.setChecked(filter.showTeltanex);
                cbScreen.setChecked(filter.showScreen);

                builder.setTitle(R.string.dialog_title_filter_operation)
                        .setView(view);
                builder.setPositiveButton(R.string.button_ok,
                        new RecordFlagsClickListener(this, 1, cbAux, cbSurvey,
                                cbControl, cbInput, cbCalculate, cbTeltanex, cbScreen))
                        .setNegativeButton(R.string.button_cancel, null);

                builder.create().show();
            }
            break;
            case R.id.btn_tr: { // 删除所选按钮
                onButtonDelete();
            }
            break;

            case R.id.btn_r:
                // The teltanex page may be absent. The result is OK either way.
                TeltanexManager page = MainSurveyActivity.getTeltanexPage();
                if (page != null)
                    page.reset();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_r1: // close button
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout ids are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        itemLayoutId = R.layout.data_view_item;
        listLayoutId = R.layout.view_data;

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no PointLibraryFlag extra the mode defaults to ChangeStkPt.
        int state = intent.getIntExtra("PointLibraryFlag",
                PointSelectMode.ChangeStkPt.getValue());
        mode = PointSelectMode.fromCode(state);
        reason = intent.getStringExtra("Reason");
        if (reason == null)
            reason = "";
        extraParam = intent.getStringExtra("ExtraParam");
        if (extraParam == null)
            extraParam = "";

        // Read before the pick button is wired further down, where it decides whether that button
        // is hidden.
        hideSelFromCad = intent.getBooleanExtra("HideSelFromCAD", false);

        LinearLayout llBottom = (LinearLayout) findViewById(R.id.l_bt);
        llBottom.setVisibility(LinearLayout.VISIBLE);
        Button btnImport = (Button) findViewById(R.id.btn_cl);
        Button btnAddControl = (Button) findViewById(R.id.btn_tl);
        Button btnSetup = (Button) findViewById(R.id.btn_l);
        Button btnOutput = (Button) findViewById(R.id.btn_tcl);
        Button btnDel = (Button) findViewById(R.id.btn_tr);
        Button btnSel = (Button) findViewById(R.id.btn_cr);
        Button btnFormatSetup = (Button) findViewById(R.id.btn_tcr);
        Button btnClose1 = (Button) findViewById(R.id.btn_r);
        Button btnClose2 = (Button) findViewById(R.id.btn_r1);

        Resources res = getResources();
        Drawable image;

        // each helper call sets the text of the given button and returns the icon for the next one
        image = res.getDrawable(R.drawable.x_ok_black);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnSetup.setCompoundDrawablesWithIntrinsicBounds(null, image, null,
                null);

        // Only btnSetup gets its icon directly. From here on, each button's icon is the drawable
        // returned by the helper call that labels the previous button, so reordering these pairs
        // moves icons between buttons. For example, labelling btnSetup returns x_add_selected,
        // which becomes btnAddControl's icon.
        image = PointButtonHelper.setTextAndGetDrawable(btnSetup, R.string.button_ok, this, R.drawable.x_add_selected);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnAddControl.setCompoundDrawablesWithIntrinsicBounds(null, image, null,
                null);

        image = PointButtonHelper.setTextAndGetDrawable(btnAddControl, R.string.button_add, this, R.drawable.x_import_selected);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnImport.setCompoundDrawablesWithIntrinsicBounds(null, image, null,
                null);

        image = PointButtonHelper.setTextAndGetDrawable(btnImport, R.string.button_import, this, R.drawable.x_edit_selected);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnOutput.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

        image = PointButtonHelper.setTextAndGetDrawable(btnOutput, R.string.project_file_export_format_define_edit, this, R.drawable.x_options_selected);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnSel.setCompoundDrawablesWithIntrinsicBounds(null, image,
                null, null);

        image = PointButtonHelper.setTextAndGetDrawable(btnSel, R.string.button_option, this, R.drawable.x_detail_selected);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnFormatSetup.setCompoundDrawablesWithIntrinsicBounds(null, image,
                null, null);

        image = PointButtonHelper.setTextAndGetDrawable(btnFormatSetup, R.string.gps_state_detail, this, R.drawable.close_back);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnClose1.setCompoundDrawablesWithIntrinsicBounds(null, image, null,
                null);

        image = PointButtonHelper.setTextAndGetDrawable(btnClose1, R.string.button_close, this, R.drawable.x_delete);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        btnDel.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        // The chain ends at btnDel, so its text is set directly because no helper call follows it.
        btnDel.setText(R.string.button_delete);


        // Every button routes to onClick, which dispatches on the view id.
        findViewById(R.id.btn_search).setOnClickListener(this);
        btnSetup.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        btnSel.setOnClickListener(this);
        btnClose1.setOnClickListener(this);
        btnClose2.setOnClickListener(this);
        btnAddControl.setOnClickListener(this);
        btnOutput.setOnClickListener(this);
        btnFormatSetup.setOnClickListener(this);
        btnDel.setOnClickListener(this);

        ImageButton pickFromCadBtn = (ImageButton) findViewById(R.id.button_pickfromcad);
        // The pick button may be absent from the layout, hence the null check.
        if (pickFromCadBtn != null) {
            if (hideSelFromCad)
                pickFromCadBtn.setVisibility(View.GONE);
            else
                pickFromCadBtn.setOnClickListener(this);
        }

        // The initial unfiltered load fills both points and allPoints.
        loadPoints(2, "");

    }

    @Override
    protected void deleteAll() {
        // The stored type-2 filter is used for both the count and the delete, so the number shown
        // matches what the filter selected in the database when counted.
        final PointTypeFilter filter = PointTypeFilter.getFilter(2);

        // Matching points are counted first. The confirmation dialog appears only when the count
        // is at least one.
        int selectedCount = 0;
        PointLayer layer = PointLayer.getInstance();
        synchronized (layer) {
            BaseSurveyController controller = MainController.getInstance();
            synchronized (layer) {
                SqliteHelper database = controller.getDatabase();
                // A null database leaves the count at 0, so no dialog appears.
                if (database != null)
                    selectedCount = PointQueries.countPointsByFilter(database, filter);
            }
        }

        if (selectedCount > 0) {
            // Formatted with Locale.ENGLISH so the count keeps ASCII digits on any device locale.
            // For example, 12 appears as "12".
            String output = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.dialog_message_delete_allwithcount), selectedCount);
            AlertDialog.Builder builder = new AlertDialog.Builder(Old_PointLibraryActivity.this);
            builder.setIcon(R.drawable.menu_icon_3_pressed);
            builder.setTitle(R.string.dialog_prompt);
            builder.setMessage(output);
            builder.setPositiveButton(R.string.button_ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            PointLayer layer = PointLayer.getInstance();
                            synchronized (layer) {
                                BaseSurveyController controller = MainController.getInstance();
                                // The database delete and the layer update run while holding the
                                // layer's monitor.
                                synchronized (layer) {
                                    SqliteHelper database = controller.getDatabase();
                                    if (database != null)
                                        PointQueries.deletePointsByFilter(database, filter);

                                    layer.clearPoints2();
                                }
                            }

                            // The table is emptied in memory without a reload.
                            points.clear();
                            pointCount = 0;
                            refresh();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.button_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    }

    @Override
    protected void deleteRow(int position) {

        if (points == null || pointCount <= position)
            return;

        SurveyPoint sPoint = points.get(pointCount - position - 1);

        PointLayer layer = PointLayer.getInstance();
        layer.setPointName(sPoint.getRowId(), sPoint.getPointName()); // remove the point

        // remove(Object) drops the first element equal to sPoint.
        points.remove(sPoint);
        pointCount = points.size();
        refresh();
    }

    @Override
    protected ArrayList<String> getRowValues(int position) {
        ArrayList<String> values = null;

        if (points == null)
            return null;

        values = new ArrayList<String>();

        if ((position < 0) || (position >= points.size())) {
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");
            values.add("");

            return values;
        }

        // Row numbers count down from the top. For example, with pointCount 5, position 0 reads
        // index 4 and shows 5 as its number.
        int rowid = pointCount - position - 1;
        SurveyPoint sPoint = points.get(rowid);
        values.add(String.valueOf(rowid + 1));
        values.add(sPoint.getPointName());

        String photoPrompt = "";
        String gisPrompt = "";

        // Bit 0 of getFixQuality shows P and bit 1 shows G. For example, flags 3 shows both, and
        // flags 2 shows only G.
        int flags = sPoint.getFixQuality();
        if ((flags & 1) != 0) {
            photoPrompt = "P";
        }

        if ((flags & 2) != 0) {
            gisPrompt = "G";
        }

        values.add(photoPrompt);
        values.add(gisPrompt);

        // Northing, easting and elevation are formatted with a digit count of 3.
        values.add(UnitUtils.formatLengthDigits(sPoint.getCoordNorthing(), 3));
        values.add(UnitUtils.formatLengthDigits(sPoint.getCoordEasting(), 3));
        values.add(UnitUtils.formatLengthDigits(sPoint.getCoordElevation(), 3));

        // The first two accuracy values are formatted as DMS angles with 6 as the precision
        // argument.
        values.add(AngleConverter.formatAngle(sPoint.getAccuracyE(),
                AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS,
                6));
        values.add(AngleConverter.formatAngle(sPoint.getAccuracyN(),
                AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS,
                6));
        values.add(UnitUtils.formatLengthDigits(sPoint.getAccuracyU(), 3));

        // The comment fills the last column, whose view id is code.
        values.add(sPoint.getComment());

        return values;
    }

    @Override
    protected int getRowCount() {
        // Uses pointCount, not points.size(), so the table size changes only when pointCount is
        // reassigned.
        return pointCount;
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View rowView) {
        // The order must match getRowValues. For example, coor_x receives the northing and coor_y
        // the easting.
        ArrayList<TextView> result = new ArrayList<TextView>();
        result.add((TextView) rowView.findViewById(R.id.seq_no));
        result.add((TextView) rowView.findViewById(R.id.point_name_temp));
        result.add((TextView) rowView.findViewById(R.id.infoicon_photo));
        result.add((TextView) rowView.findViewById(R.id.infoicon_gis));
        result.add((TextView) rowView.findViewById(R.id.coor_x));
        result.add((TextView) rowView.findViewById(R.id.coor_y));
        result.add((TextView) rowView.findViewById(R.id.coor_h));
        result.add((TextView) rowView.findViewById(R.id.lat));
        result.add((TextView) rowView.findViewById(R.id.lon));
        result.add((TextView) rowView.findViewById(R.id.alt));
        result.add((TextView) rowView.findViewById(R.id.code));
        return result;
    }

}
