/*
 * Shows the shared PointLayer point list and lets the user pick one point and act on it. onCreate
 * reads boolean extras from the launching intent to choose which buttons are visible. onClick then
 * either returns the selected point to the caller with a resaction string and finishes, or opens a
 * detail or edit screen. Every action resolves the point through getSelectedPoint, which
 * bounds-checks the selected position. On destroy, the shared list can be dropped from PointLayer.
 */
package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.points_ui.AddLocalCoordsPointActivity;
import project.store.PointRecord;

import java.util.ArrayList;
import java.util.List;

import unnamed.AntennaCodes;

public class ActOnPtListActivity extends CommonListActivity {
    /**
     * A_SELECT hides the teltanex button in onCreate. A_TELTANEX and A_TELTANEX_PTCHANGE show it
     * and choose which resaction it sends.
     */
    private static final int A_SELECT = 1;
    private static final int A_TELTANEX = 2;
    private static final int A_TELTANEX_PTCHANGE = 3;
    /**
     * Taken from PointLayer at creation and set to null by onDestroy, so every reader checks for
     * null first.
     */
    private List<PointRecord> points;
    private int actionMode = A_SELECT;
    private boolean clearListOnReturn;
    /**
     * onCreate overwrites this with the extra (default false) whenever an intent is present, so
     * true survives only without an intent.
     */
    private boolean singlePointSelect = true;
    private boolean allowDelete = false;
    private boolean useAsStakeRefPt1 = false;
    private boolean useAsStakeRefPt2 = false;
    private boolean addVertexToOpenEntity = false;
    private boolean deleteVertexFromOpenEntity = false;

    /**
     * Finishes with act_teltanex_setrefpt1 for 1 and act_teltanex_setrefpt2 for any other number.
     * With no valid selection it has already toasted and stays open.
     */
    private void finishWithRefPoint(int refPointNumber) {
        if (getSelectedPoint(false) == null) {
            return;
        }
        String action;
        if (refPointNumber == 1) {
            action = "act_teltanex_setrefpt1";
        } else {
            action = "act_teltanex_setrefpt2";
        }
        Intent intent = buildSelectedResultIntent(action);
        if (intent != null) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Packs the point into the extras used by every result path. lng_point_id carries pointType
     * widened to long, and int_ptorigin carries the objectType value.
     */
    public static Intent buildResultIntent(PointRecord point, String action) {
        Intent intent = new Intent();
        intent.putExtra("resaction", action);
        intent.putExtra("lng_point_id", (long) point.pointType);
        intent.putExtra("str_point_name", point.label);
        intent.putExtra("dbl_point_east", point.northing);
        intent.putExtra("dbl_point_north", point.easting);
        intent.putExtra("dbl_point_orthoelev", point.height);
        intent.putExtra("int_ptorigin", point.objectType.getValue());
        return intent;
    }

    /**
     * Returns null, after a toast, when nothing valid is selected; callers treat that as staying
     * open.
     */
    private Intent buildSelectedResultIntent(String action) {
        PointRecord point = getSelectedPoint(false);
        if (point == null) {
            return null;
        }
        return buildResultIntent(point, action);
    }

    /**
     * Uses the selected position only when it lies in 0..size-1; with 3 points, a position of 3 or
     * -1 yields null. Unless quiet, a null result shows the no-selection toast, so callers need
     * not report it.
     */
    private PointRecord getSelectedPoint(boolean quiet) {
        int pos;
        int idx = -1;
        if (points != null) {
            pos = getSelectedPosition();
            int count = points.size();
            if (pos >= 0 && pos < count) {
                idx = pos;
            }
        }
        PointRecord point = null;
        if (idx >= 0) {
            point = points.get(idx);
        }
        if (point == null && !quiet) {
            showToastResource(R.string.toast_no_data_select, 0, false);
        }
        return point;
    }

    @Override
    public void onClick(View view) {
        // Each branch finishes with a result, starts another activity, or returns with this screen
        // left open.
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                return;
            case R.id.button_ok:
                // Only shown in single-point mode; it returns the point as act_selptok.
                Intent intent = buildSelectedResultIntent("act_selptok");
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                return;
            case R.id.btn_useasstkrefpt1:
                finishWithRefPoint(1);
                return;
            case R.id.btn_useasstkrefpt2:
                finishWithRefPoint(2);
                return;
            case R.id.btn_teltanex:
                if (getSelectedPoint(false) != null) {
                    // 0: plain selection, 1: teltanex launch, 2: teltanex point change
                    switch (AntennaCodes.ordinal(actionMode)) {
                        case 0:
                            // Finishes with only resaction act_none and no point extras, even
                            // though a point is selected.
                            Intent intent2 = new Intent();
                            intent2.putExtra("resaction", "act_none");
                            setResult(RESULT_OK, intent2);
                            finish();
                            return;
                        case 1:
                            intent = buildSelectedResultIntent("act_teltanex_launch");
                            if (intent != null) {
                                setResult(RESULT_OK, intent);
                                finish();
                                return;
                            }
                            return;
                        case 2:
                            intent = buildSelectedResultIntent("act_teltanex_ptchange");
                            if (intent != null) {
                                setResult(RESULT_OK, intent);
                                finish();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                return;
            case R.id.btn_details:
                PointRecord point = getSelectedPoint(false);
                if (point != null) {
                    // Opens details without waiting for a result and keeps this list open; only
                    // the id and name are passed.
                    intent = new Intent();
                    intent.setClass(this, PointDetailActivity.class);
                    intent.putExtra("From", "PointLibraryActivity");
                    intent.putExtra("lng_point_id", (long) point.pointType);
                    intent.putExtra("str_point_name", point.label);
                    startActivity(intent);
                    return;
                }
                return;
            case R.id.btn_edit:
                PointRecord pointToEdit = getSelectedPoint(false);
                if (pointToEdit != null) {
                    intent = new Intent();
                    intent.setClass(this, AddLocalCoordsPointActivity.class);
                    intent.putExtra("bol_edit_mode", true);
                    intent.putExtra("lng_point_id", (long) pointToEdit.pointType);
                    intent.putExtra("str_point_name", pointToEdit.label);
                    intent.putExtra("int_ptorigin", pointToEdit.objectType.getValue());
                    // Coordinates and code are added only for DXF and SHP layer points; other
                    // origins pass just the id, name and origin.
                    if (pointToEdit.objectType == PointRecord.ObjectType.poDXFLayer || pointToEdit.objectType == PointRecord.ObjectType.poSHPLayer) {
                        intent.putExtra("dbl_point_north", pointToEdit.easting);
                        intent.putExtra("dbl_point_east", pointToEdit.northing);
                        intent.putExtra("dbl_point_orthoelev", pointToEdit.height);
                        intent.putExtra("str_point_code", pointToEdit.code);
                    }
                    // Tracked with request code 2 and a callback holding the edited point, so the
                    // outcome is handled there rather than here.
                    startTrackedActivity(intent, 2, new ActOnPtListCallback(this, pointToEdit));
                    return;
                }
                return;
            case R.id.btn_addpttoopenentity:
                if (getSelectedPoint(false) == null) {
                    return;
                }
                // The vertex add and delete actions return the point under act_vertex_add or
                // act_vertex_delete and finish.
                intent = buildSelectedResultIntent("act_vertex_add");
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                return;
            case R.id.btn_delptfromopenentity:
                if (getSelectedPoint(false) == null) {
                    return;
                }
                intent = buildSelectedResultIntent("act_vertex_delete");
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                return;
            case R.id.btn_delete:
                if (getSelectedPoint(false) == null) {
                    return;
                }
                // Reached only with a valid selection, since the check above returns first.
                onButtonDelete();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout ids are set before super.onCreate runs, so they are already in place if it
        // reads them.
        this.itemLayoutId = R.layout.activity_action_on_ptlist_item;
        this.listLayoutId = R.layout.activity_action_on_ptlist;
        super.onCreate(savedInstanceState);
        this.points = PointLayer.getInstance()
                .getPoints();
        String title = getString(R.string.title_selectpointandaction);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to true, so the shared list is dropped on destroy unless the caller passes
            // false.
            this.clearListOnReturn = intent.getBooleanExtra("clearlistonreturn", true);
            this.singlePointSelect = intent.getBooleanExtra("act_singleptselect", false);
            // Single-point mode forces plain selection: teltanex, reference-point, Edit, Delete
            // and vertex buttons are hidden, leaving Back, Details and OK.
            if (this.singlePointSelect) {
                title = getString(R.string.cadviewtitle_selectapoint);
                this.actionMode = A_SELECT;
                this.useAsStakeRefPt1 = false;
                this.useAsStakeRefPt2 = false;
                this.allowDelete = false;
                this.addVertexToOpenEntity = false;
                this.deleteVertexFromOpenEntity = false;
            } else {
                // When both teltanex extras are set, launch takes precedence over point change.
                if (intent.getBooleanExtra("act_teltanex_launch", false)) {
                    this.actionMode = A_TELTANEX;
                } else if (intent.getBooleanExtra("act_teltanex_ptchange", false)) {
                    this.actionMode = A_TELTANEX_PTCHANGE;
                }
                // Example: an intent with no extras leaves actionMode at A_SELECT and allowDelete
                // true. Back, Details, Edit and Delete then show, while OK, Teltanex and the
                // reference-point and vertex buttons are hidden.
                this.useAsStakeRefPt1 = intent.getBooleanExtra("act_useasstakerefpt1", false);
                this.useAsStakeRefPt2 = intent.getBooleanExtra("act_useasstakerefpt2", false);
                this.allowDelete = intent.getBooleanExtra("act_delete", true);
                this.addVertexToOpenEntity = intent.getBooleanExtra("act_addvtxtoopenentity", false);
                this.deleteVertexFromOpenEntity = intent.getBooleanExtra("act_delvtxfromopenentity", false);
            }
        }
        setTextOrButtonText(ch.leica.sdk.R.id.title, title);
        bindClickListener(R.id.button_back);
        // Every button is bound even when hidden; visibility alone decides which actions the user
        // can reach.
        setViewVisibility(R.id.btn_teltanex, this.actionMode == A_SELECT ? View.GONE : View.VISIBLE);
        bindClickListener(R.id.btn_teltanex);
        setViewVisibility(R.id.btn_useasstkrefpt1, this.useAsStakeRefPt1 ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.btn_useasstkrefpt1);
        setViewVisibility(R.id.btn_useasstkrefpt2, this.useAsStakeRefPt2 ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.btn_useasstkrefpt2);
        bindClickListener(R.id.btn_details);
        setViewVisibility(R.id.btn_edit, this.singlePointSelect ? View.GONE : View.VISIBLE);
        bindClickListener(R.id.btn_edit);
        setViewVisibility(R.id.btn_delete, this.allowDelete ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.btn_delete);
        setViewVisibility(R.id.btn_addpttoopenentity, this.addVertexToOpenEntity ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.btn_addpttoopenentity);
        setViewVisibility(R.id.btn_delptfromopenentity, this.deleteVertexFromOpenEntity ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.btn_delptfromopenentity);
        setViewVisibility(R.id.button_ok, this.singlePointSelect ? View.VISIBLE : View.GONE);
        bindClickListener(R.id.button_ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. When enabled, it clears the shared PointLayer list along
        // with the local reference.
        if (this.clearListOnReturn) {
            this.points = null;
            PointLayer.getInstance()
                    .setPoints(null);
        }
    }

    /**
     * Does nothing; the list is left unchanged.
     */
    @Override
    protected void deleteAll() {
    }

    @Override
    protected void deleteRow(int rowIndex) {
        // Ignores rowIndex and deletes the currently selected point instead.
        PointRecord point = getSelectedPoint(false);
        if (point == null) {
            return;
        }
        // Only point-table points are passed to PointLayer.setPointName and removed from the list;
        // any other origin gets an error toast.
        if (point.objectType == PointRecord.ObjectType.poPointTable) {
            PointLayer.getInstance()
                    .setPointName(point.pointType, point.label);
            this.points.remove(point);
            // Called after removal so the displayed rows follow the shortened list.
            refresh();
            return;
        }
        showToastResource(R.string.err_externalpointrefcannotbedeleted, 0, false);
    }

    @Override
    protected ArrayList<String> getRowValues(int rowIndex) {
        // Returns six strings: a 1-based row number (row 0 shows "1"), name, code, easting,
        // northing and height. A row outside the list gets its number and five empty strings. A
        // null list gives an empty result.
        ArrayList<String> values = new ArrayList<>();
        if (this.points != null) {
            PointRecord point = null;
            if (rowIndex >= 0 && rowIndex < this.points.size()) {
                point = this.points.get(rowIndex);
            }
            String seqno = String.valueOf(rowIndex + 1);
            String name = "";
            String code = "";
            String easting = "";
            String northing = "";
            String height = "";
            if (point != null) {
                name = point.label;
                code = point.code;
                easting = UnitUtils.formatLength(point.easting);
                northing = UnitUtils.formatLength(point.northing);
                height = UnitUtils.formatLength(point.height);
            }
            values.add(seqno);
            values.add(name);
            values.add(code);
            values.add(easting);
            values.add(northing);
            values.add(height);
        }
        return values;
    }

    @Override
    protected int getRowCount() {
        return this.points != null ? this.points.size() : 0;
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View rowView) {
        ArrayList<TextView> result = new ArrayList<>();
        // Views are listed in the order getRowValues fills its values, position by position, so
        // reordering one requires reordering the other.
        result.add((TextView) rowView.findViewById(R.id.seq_no));
        result.add((TextView) rowView.findViewById(R.id.item_name));
        result.add((TextView) rowView.findViewById(R.id.item_code));
        result.add((TextView) rowView.findViewById(R.id.item_northing));
        result.add((TextView) rowView.findViewById(R.id.item_easting));
        result.add((TextView) rowView.findViewById(R.id.item_height));
        return result;
    }

    @Override
    protected int getInitialSelection() {
        // Preselects the first row when any exist, otherwise -1 for no selection.
        return getRowCount() > 0 ? 0 : -1;
    }
}
