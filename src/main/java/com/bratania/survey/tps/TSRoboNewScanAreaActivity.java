/*
 * Edits one scan area, which is a list of reference points, each taken by a full measurement in
 * TPSDoMeasureActivity, and then stores the area and its vertices in the database. The area comes
 * in through GlobalObjRefsMgr under "TSScanAreaParams", or is created empty. Measurement results
 * come back through the same registry under "TPSDoMeasureActivityParams". ScanAreaAdapter reads
 * the points straight from the area and keeps the selected row, which Change and Delete act on. OK
 * checks the name and the point count, copies the station settings into the area, and inserts or
 * updates it in a single transaction before returning RESULT_OK. Cancel and Back both ask before
 * discarding.
 */
package com.bratania.survey.tps;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.StationSettings;
import app.refs.GlobalObjRefsMgr;
import app.files.IncrementingName;
import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.ScanAreaTable;

import java.util.List;

public class TSRoboNewScanAreaActivity extends ActivityWithTopDeviceBar {

    @BindView(R.id.editText_scanname)
    EditText_new mScanName;

    @BindView(R.id.listViewData)
    ListView mDataListView;

    private StationSetup scanArea;

    private ScanAreaAdapter adapter;

    //---------------------------------------------------------------------------------------------------------------
    protected BluetoothController getConnectedDevice() {
        // Returns the shared controller only when it exists and reports a connection. Otherwise it
        // shows a toast and returns null, so each caller just returns when it gets null.
        BluetoothController device = BluetoothController.getInstance();
        if(device != null) {
            if(device.isConnected()) return device;
        }
        showToastResource(R.string.toast_communication_not_connect, Toast.LENGTH_SHORT, false);
        return null;
    }

    //---------------------------------------------------------------------------------------------------------------
    protected StationSetup getScanArea() {
        return scanArea;
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnAddClicked() {
        // Measuring needs a connected instrument, so no measurement screen opens without one.
        if(getConnectedDevice() == null) return;
        TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();
        params.title = getString(R.string.tstitle_freestnmeasure);
        params.instructions = getString(R.string.tsinstr_aimtorefptandstartmeas);
        // Only the full measurement is enabled. A null result asks for a fresh reading rather than
        // an edit of an existing one.
        params.haSetEnabled = false;
        params.zeroSetEnabled = false;
        params.haMeasureEnabled = false;
        params.fullMeasureEnabled = true;
        params.result = null;
        TPSDoMeasureActivity.launch(this, 1, params, new ActivityResultHandler() {
            @Override
            public void onCancelResult(Intent data) {
                // When the measurement is cancelled, the registry entry is removed so that no
                // measurement params stay behind under that key.
                GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
            }

            @Override
            public void onOkResult(Intent data) {
                TPSDoMeasureActivity.MeasureParams params = (TPSDoMeasureActivity.MeasureParams) GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
                if(params != null && params.result != null) {
                    // The new point goes at the end of the area's list.
                    scanArea.addRefPoint(params.result, false);
                    // Invalidating resets the selection to -1, so the new point is selected only
                    // afterwards. For example, with 3 points the new one sits at index 3, which is
                    // size 4 minus 1. Swapping these two calls would leave no row selected.
                    adapter.notifyDataSetInvalidated();
                    TSRoboNewScanAreaActivity.this.adapter.setSelectedPosition(scanArea.getRefPoints().size() - 1);
                }
            }

        });
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnBackClicked() {
        OnBtnCancelClicked();
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnCancelClicked() {
        initContent();
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnChangeClicked() {
        int idx = adapter.getSelectedPosition();
        // A selection of -1 means no row is chosen, which happens after a reset or when the
        // selection falls outside a shrunken list.
        if(idx < 0) {
            showToastResource(R.string.toast_not_selected, Toast.LENGTH_SHORT, false);
            return;
        }

        if(getConnectedDevice() == null) return;
        // Held in a final local so the result handler writes into this same point object after the
        // measure screen returns.
        final StationSetup.RefPoint changeItem = scanArea.getRefPoint(idx);

        TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();
        params.title = getString(R.string.tstitle_freestnmeasure);
        params.instructions = getString(R.string.tsinstr_aimtorefptandstartmeas);
        params.haSetEnabled = false;
        params.zeroSetEnabled = false;
        params.haMeasureEnabled = false;
        params.fullMeasureEnabled = true;
        // The existing measurement is passed as the starting result, so the measure screen opens
        // on the point's current values.
        params.result = changeItem.measure;
        TPSDoMeasureActivity.launch(this, 1, params, new ActivityResultHandler() {
            @Override
            public void onCancelResult(Intent data) {
                GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
            }

            @Override
            public void onOkResult(Intent data) {
                TPSDoMeasureActivity.MeasureParams params = (TPSDoMeasureActivity.MeasureParams) GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
                if(params != null) {
                    if(params.result != null) {
                        // The measurement is replaced in place. notifyDataSetChanged keeps the
                        // selection, unlike the invalidate used by Add and Delete.
                        changeItem.measure = params.result;
                        TSRoboNewScanAreaActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnDeleteClicked() {
        int selPos = adapter.getSelectedPosition();
        if(selPos < 0) {
            showToastResource(R.string.toast_not_selected, Toast.LENGTH_SHORT, false);
            return;
        }

        scanArea.removeRefPoint(selPos);
        // When the last row is deleted, the selection moves to the new last row. With 4 points,
        // deleting index 3 leaves 3 points and selects index 2. Deleting the only point gives 0
        // and then -1, so nothing is selected.
        if(selPos >= scanArea.getRefCount()) selPos--;
        // Invalidating clears the selection first, so the corrected position is set again on the
        // next line.
        adapter.notifyDataSetInvalidated();
        TSRoboNewScanAreaActivity.this.adapter.setSelectedPosition(selPos);
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnOkClicked() {
        // The checks run in order and the first error wins: an empty name, then a name taken by
        // another area (the area's own id is passed along), then fewer than 4 reference points.
        String errMsg = "";
        String scanName = mScanName.getText().toString().trim();
        if(scanName.isEmpty()) {
            errMsg = getString(R.string.ts_scanarea_namecannotbempty);
        } else {
            if(ScanAreaRepository.getInstance().isNameTaken(scanName, scanArea.id)) {
                errMsg = getString(R.string.ts_scanarea_namealreadyused);
            }
        }
        if(errMsg.isEmpty() && scanArea.getRefPoints().size() < 4) {
            errMsg = getString(R.string.ts_scanarea_addatleast4pts);
        }
        if( ! errMsg.isEmpty() ) {
            showToastText(errMsg, false);
        } else {
            // Station name, point id, instrument height, coordinates and azimuth correction are
            // copied from the current station settings at save time. The given defaults are used
            // where a key is absent.
            DataStore settings = StationSettings.getInstance();
            StationSetup stn = scanArea;
            stn.scanAreaName = scanName;
            stn.stationName = settings.getString("str.stnname", "S?");
            stn.stationPtId = settings.getLong("lng.stnptid", -1);
            stn.stationHeight = settings.getDouble("dbl.instrheight", 0);
            stn.stationCoords.xCoord = settings.getDouble("dbl.stn.e", 0);
            stn.stationCoords.yCoord = settings.getDouble("dbl.stn.n", 0);
            stn.stationCoords.zCoord = settings.getDouble("dbl.stn.z", 0);
            stn.azimuthCorr = settings.getDouble("dbl.stn.azmcorr", 0);

            ScanAreaRepository manager = ScanAreaRepository.getInstance();
            boolean saved = false;
            // A negative id marks an area that has no row yet. The insert branch assigns the id,
            // and the update branch needs an existing one.
            if(stn.id < 0) {
                // New scan area: make the name unique, then insert the area and its vertices.
                IncrementingName uniqueName = new IncrementingName();
                uniqueName.parse(stn.scanAreaName);
                // Loops until the repository reports the name free. A name that already carries a
                // number is incremented. Otherwise a number is appended first, and later passes
                // increment it.
                while(manager.isNameTaken(uniqueName.toString(), stn.id)) {
                    if(uniqueName.getNumber() >= 0) {
                        uniqueName.increment();
                        continue;
                    }
                    uniqueName.appendNumber();
                }
                stn.scanAreaName = uniqueName.toString();
                SqliteHelper database = MainController.getInstance().getDatabase();
                try {
                    List<StationSetup.RefPoint> points = stn.getRefPoints();
                    database.beginTransaction();
                    if((stn.id = database.insertRow("TSScanAreas", null, ScanAreaTable.toAreaValues(stn))) >= 0) {
                        // Renumbering runs before the vertex values are built from the area.
                        stn.renumber();
                        for(StationSetup.RefPoint point : points) {
                            // insertOrThrow throws on failure, so the catch resets the id to -1
                            // and setTransactionSuccessful is skipped.
                            point.id = database.insertOrThrow("TSScanAreaVertices", null, ScanAreaTable.toVertexValues(stn, point));
                        }
                    }
                    database.setTransactionSuccessful();
                    saved = stn.id >= 0;
                } catch(Exception ex) {
                    ex.printStackTrace();
                    stn.id = -1;
                } finally {
                    database.endTransaction();
                }
            } else {
                // Existing scan area: update it, mark all its vertices deleted, then insert new
                // vertices and update the others, which clears their mark again.
                if(!stn.isOrdered()) {
                    stn.renumber();
                }
                SqliteHelper database = MainController.getInstance().getDatabase();
                try {
                    List<StationSetup.RefPoint> points = stn.getRefPoints();
                    database.beginTransaction();
                    // Zero updated rows means there is no stored area with this id. In that case
                    // no vertex is touched and saved stays false.
                    if(database.updateRows("TSScanAreas", ScanAreaTable.toAreaValues(stn), "ID=?", new String[]{"" + stn.id}) > 0) {
                        // A point deleted during this edit keeps its mark, so it is not loaded again.
                        ContentValues deleted = new ContentValues();
                        deleted.put("DeleteSign", Integer.valueOf(1));
                        database.updateRows("TSScanAreaVertices", deleted, "IDScanArea=?", new String[]{"" + stn.id});
                        for(StationSetup.RefPoint point : points) {
                            ContentValues values = ScanAreaTable.toVertexValues(stn, point);
                            // A negative point id means the point was added in this session, so it
                            // gets a row and takes that row's id. Points that already have ids are
                            // updated in place.
                            if(point.id < 0) {
                                point.id = database.insertOrThrow("TSScanAreaVertices", null, values);
                                continue;
                            }
                            database.updateRows("TSScanAreaVertices", values, "ID=?", new String[]{"" + point.id});
                        }
                        database.setTransactionSuccessful();
                        saved = true;
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
            // On failure a toast is shown and the screen stays open with its edits, so the user
            // can retry.
            if(!saved) {
                showToastResource(R.string.string_save_fail, Toast.LENGTH_SHORT, false);
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // The system Back key goes through the same discard confirmation as the Cancel button.
        OnBtnCancelClicked();
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and popup flags are assigned before super.onCreate. The bound list view is used
        // only after that call.
        layoutResId = R.layout.activity_tsrobo_newscanarea;
        showPopup = false;
        super.onCreate(savedInstanceState);

        scanArea = (StationSetup) GlobalObjRefsMgr.requireInstance().take("TSScanAreaParams");
        // With nothing handed over, a new area is built and only its azimuth correction is preset
        // from the station settings.
        if(scanArea == null) {
            scanArea = new StationSetup();
            scanArea.azimuthCorr = StationSettings.getInstance().getDouble("dbl.stn.azmcorr", 0);
        }

        adapter = new ScanAreaAdapter();
        mDataListView.setAdapter(adapter);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap only moves the selection. Measuring or deleting waits for the buttons.
                adapter.setSelectedPosition(position);
            }
        });
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    protected void initContent() {
        // Closing is confirmed first. Only on confirmation does the activity finish with
        // RESULT_CANCELED.
        DialogHelper.showConfirmWithCancel(TSRoboNewScanAreaActivity.this, R.string.confirmcloseanddiscard, new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, null);
    }



    //---------------------------------------------------------------------------------------------------------------
    protected final class ScanAreaAdapter extends BaseAdapter { // adapter for the reference point list
        /**
         * -1 means no row is selected. It is also the value after an invalidate or when the list
         * shrinks below the selection.
         */
        private int selectedPosition = -1;
        private final LayoutInflater inflater;

        ScanAreaAdapter() {
            inflater = LayoutInflater.from(TSRoboNewScanAreaActivity.this);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
            // Each selection change redraws the rows so that the highlight follows it.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public int getCount() {
            // The count is read from the area's live list every time, so the adapter holds no copy
            // and returns 0 while no area is set.
            StationSetup scanArea = TSRoboNewScanAreaActivity.this.getScanArea();
            if(scanArea == null) return 0;
            List<StationSetup.RefPoint> points = scanArea.getRefPoints();
            return points.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RefPtViewHolder holder;

            // A new row is inflated only when there is no recycled view. Its text views are cached
            // in the holder stored as the view's tag.
            if(convertView == null) {
                holder = new RefPtViewHolder();
                convertView = inflater.inflate(R.layout.layout_tsscanarea_refpt_item, parent, false);

                holder.ptNoText = (TextView) convertView.findViewById(R.id.textview_ptno);
                holder.haText = (TextView) convertView.findViewById(R.id.textview_msha);
                holder.vaText = (TextView) convertView.findViewById(R.id.textview_msva);
                holder.sdText = (TextView) convertView.findViewById(R.id.textview_mssd);

                convertView.setTag(holder);
            } else {
                holder = (RefPtViewHolder) convertView.getTag();
            }

            // A selection past the end, for example after points were removed, is cleared before
            // any row is painted.
            if(selectedPosition >= getCount()) selectedPosition = -1;

            StationSetup.RefPoint refPoint = TSRoboNewScanAreaActivity.this.getScanArea().getRefPoints().get(position);
            // Rows are numbered from 1, so position 0 shows as "1".
            String ptNo = "" + (position + 1);
            // A missing measurement value is shown as 0. Angles are formatted with the digit
            // argument 5 and the distance with 4.
            String ha = "HA: " + com.bratania.base.UnitUtils.formatAngle(refPoint.measure.getDouble("dbl.ha", 0), 5);
            String va = "VA: " + com.bratania.base.UnitUtils.formatAngle(refPoint.measure.getDouble("dbl.va", 0), 5);
            String sd = "SD: " + com.bratania.base.UnitUtils.formatLengthDigits(refPoint.measure.getDouble("dbl.sd.cor", 0), 4);

            holder.ptNoText.setText(ptNo);
            holder.haText.setText(ha);
            holder.vaText.setText(va);
            holder.sdText.setText(sd);

            // mark the selected row
            if(selectedPosition == position) {
                // From API 23 on, the theme-aware getColor overload is used, and the older one is
                // used below that.
                if(Build.VERSION.SDK_INT >= 23) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.yellow, null));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Also invalidating the ListView forces the visible rows to be rebound, so the
            // highlight and the numbers refresh.
            TSRoboNewScanAreaActivity.this.mDataListView.invalidateViews();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // Invalidation always drops the selection. Callers that want a row selected set it
            // again afterwards.
            selectedPosition = -1;
            notifyDataSetChanged();
            TSRoboNewScanAreaActivity.this.mDataListView.invalidateViews();
        }

        // view holder for convertView
        protected final class RefPtViewHolder{
            public TextView ptNoText;
            public TextView haText;
            public TextView vaText;
            public TextView sdText;
        }
    }


}
