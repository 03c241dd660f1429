/*
 * Shows and edits the general parameters of a free station and offers three ways to replace them:
 * import from a .cr file, export, and picking a station already stored in the journal. refresh
 * copies the config from getFreeStationData into the bound views, while onCreateView first binds
 * the views, sets defaults and hides the angle, distance and bias options. For the journal path,
 * OnButtonRecalcExisting reads the non-deleted station records and the run of observation records
 * that follows each one, builds a list of FreeStationConfig, parks it in GlobalObjRefsMgr and
 * opens TPSListStationsForSelectionActivity. The handlers passed to startTrackedActivity receive
 * the results of the two child activities.
 */
package com.bratania.survey.tps;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import filters.FileFilterUtils;

import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import journal.JournalCache;
import journal.JournalEntry;
import journal.JournalRecordReader;
import app.refs.GlobalObjRefsMgr;
import app.store.DataStore;
import app.store.StationMath;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * General parameters
 */
public class TPSFreeStationPage1Fragment extends TPSFreeStationFragmentBase {

    @BindView(R.id.edStnPointName) EditText_new edStnPointName;
    @BindView(R.id.edIntrHeight) EditText_new edInstrHeight;
    @BindView(R.id.cb_adjustgroundtogridsf) CheckBox cbAdjustGroundToGridSF;
    @BindView(R.id.cb_usehaangles) CheckBox cbUseHorzAngles;
    @BindView(R.id.cb_usedistances) CheckBox cbUseDistances;
    @BindView(R.id.cb_anglestotheleft) CheckBox cbUseAnglesToTheLeft;
    @BindView(R.id.layout_habias) LinearLayout lyHABias;
    @BindView(R.id.ed_habias) EditText_new edHABias;

    /**
     * Reloads data
     */
    @Override
    protected void refresh(boolean doingReset) {
        // Nothing is updated when getFreeStationData returns null, so the views keep what they
        // showed before, including the defaults set in onCreateView.
        FreeStationConfig config = getFreeStationData();
        if (config != null) {
            edStnPointName.setText(config.getStnPtName());
            // The name can be typed only while the station record ID is negative; configs loaded
            // in OnButtonRecalcExisting carry the journal row's ID instead.
            edStnPointName.setEnabled(config.getStnPtRecordId() < 0);
            edInstrHeight.setText(UnitUtils.formatLength(config.getInstrHeight()));
            cbAdjustGroundToGridSF.setChecked(config.isAdjustGroundToGridScale());
            // cbUseDistances mirrors isSelected and cbUseHorzAngles mirrors isUsed, matching the
            // flag bits read for those two settings in OnButtonRecalcExisting.
            cbUseDistances.setChecked(config.isSelected());
            cbUseHorzAngles.setChecked(config.isUsed());
            cbUseAnglesToTheLeft.setChecked(config.isReversed());
        }
    }

    /**
     * Creates fragment
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     * this is the state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Creates the fragment view
     * @param inflater The LayoutInflater object that can be used to inflate any views in the
     * fragment
     * @param container If non-null, this is the parent view that the fragment's UI should be
     * attached to. The fragment should not add the view itself, but this can be used to generate
     * the LayoutParams of the view
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     * saved state as given here
     * @return Return the View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout must be inflated and bound before any field below is touched; until
        // ButterKnife.bind runs, every view field is null.
        View view = inflater.inflate(R.layout.fragment_tpsfree_station_page1, container, false);
        ButterKnife.bind(this, view);

        // Defaults: use horizontal angles and distances, no angles to the left and a zero bias;
        // refresh later overwrites the check boxes from the config but never edHABias.
        cbUseHorzAngles.setChecked(true);
        cbUseDistances.setChecked(true);
        cbUseAnglesToTheLeft.setChecked(false);
        edHABias.setText("0");

        // Of the bound controls, only the name, instrument height and ground-to-grid box stay
        // visible on this page.
        cbUseHorzAngles.setVisibility(View.GONE);
        cbUseDistances.setVisibility(View.GONE);
        cbUseAnglesToTheLeft.setVisibility(View.GONE);
        lyHABias.setVisibility(View.GONE);

        return view;
    }

    /**
     * The user requested import of configuration from file
     */
    @OnClick(R.id.button_import)
    void OnButtonImportClicked() {
        // Each button handler here is cast to TPSFreeStationActivity and does nothing while the
        // fragment has no host.
        if (host != null) {
            TPSFreeStationActivity activity = (TPSFreeStationActivity) host;
            Intent intent = new Intent(activity, BrowseForFileActivity.class);
            // Only .cr files are offered, starting in the project data folder. Request code 1
            // routes the chosen file to FreeStationFileLoader.
            ArrayList<String> formats = FileFilterUtils.listOf("*.cr");
            intent.putExtra("RootPath", ProjectManager.getInstance().getDataPath());
            intent.putStringArrayListExtra("FileFormatList", formats);
            activity.startTrackedActivity(intent, 1, new FreeStationFileLoader(activity));
        }
    }

    /**
     * The user requested export of configuration to file
     */
    @OnClick(R.id.button_export)
    void OnButtonExportClicked() {
        // Export is left entirely to the host activity.
        if (host != null) {
            ((TPSFreeStationActivity) host).exportFreeStation();
        }
    }

    /**
     * The user requested selection of existing station configuration
     */
    @OnClick(R.id.button_recalcexisting)
    void OnButtonRecalcExisting() {
        if (host != null) {
            TPSFreeStationActivity activity = (TPSFreeStationActivity) host;
            // One FreeStationConfig per station record; the list is handed on even when it is
            // empty or when reading fails part way.
            ArrayList<FreeStationConfig> stations = new ArrayList<>(8);
            SqliteHelper db = MainController.getInstance().getDatabase();
            // Both cursors start null so the finally block can close whichever ones were opened.
            Cursor cursor = null;
            Cursor obsCursor = null;
            try {
                // Station records: ActionClass 300, ActionType 110
                cursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH,
                        "SELECT * FROM Journal WHERE (Deleted=0 AND ActionClass=%d AND ActionType=%d);", 300, 110),
                        null);
                JournalRecordReader reader;
                if (cursor != null && cursor.moveToFirst()) {
                    // The record reader is built once from the first station cursor and cached in
                    // JournalCache; it is also used on the observation cursors, which select every
                    // column of Journal as well, so the same column layout applies.
                    if (JournalCache.recordReader == null) {
                        JournalCache.recordReader = new JournalRecordReader(cursor);
                    }
                    reader = JournalCache.recordReader;
                    while (!cursor.isAfterLast()) {
                        JournalEntry.Record record = new JournalEntry.Record();
                        reader.read(cursor, record);
                        FreeStationConfig config = new FreeStationConfig();
                        config.setStnPtName(record.stationName);
                        config.setInstrHeight(record.height);
                        config.setFreeStnCoords(new Point3D(record.x, record.y, record.z));
                        // The standard deviations of the station coordinates come from the
                        // record's angle and slope-distance columns, and the azimuth correction
                        // and adjusted scale factor from the ppm and temperature columns.
                        config.setFreeStnCoordsStdDevs(new Point3D(record.horzAngle, record.vertAngle,
                                record.slopeDist));
                        config.setAzmCorrection(record.ppm);
                        config.setAdjustedGridScaleFactor(record.instrTemp);
                        config.setStnPtRecordId(record.id);
                        config.setRefPtRecordId(record.code);
                        // Station flag bits 1, 2 and 4 switch their option off when set, while bit
                        // 8 switches reversal on. Example: flags 9 gives ground-to-grid off,
                        // selected on, used on, reversed on.
                        config.setAdjustGroundToGridScale((record.flags & 1) == 0);
                        config.setSelected((record.flags & 2) == 0);
                        config.setUsed((record.flags & 4) == 0);
                        config.setReversed((record.flags & 8) != 0);
                        stations.add(config);
                        cursor.moveToNext();
                    }
                } else {
                    reader = null;
                }
                // reader is null only when no station row was found, and then stations is empty
                // too, so both tests agree.
                if (stations.size() > 0 && reader != null) {
                    for (FreeStationConfig config : stations) {
                        // lastId moves forward one observation at a time, starting from the
                        // station's own record ID.
                        long lastId = config.getStnPtRecordId();
                        // Observations (ActionType 120) follow their station with consecutive IDs
                        obsCursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH,
                                "SELECT * FROM Journal WHERE (ID>%d AND ActionClass=%d AND ActionType=%d);", lastId, 300,
                                120), null);
                        if (obsCursor != null && obsCursor.moveToFirst()) {
                            List<PointRecord> observations = config.getRefPoints();
                            while (!obsCursor.isAfterLast()) {
                                JournalEntry.Record record = new JournalEntry.Record();
                                reader.read(obsCursor, record);
                                // Reading stops at the first row whose ID is not exactly one more
                                // than the previous one; for a station with ID 40, rows 41 and 42
                                // are taken and a row 44 ends the run.
                                if (record.id != lastId + 1L) {
                                    break;
                                }
                                // The observation query does not filter on Deleted, so deleted
                                // rows reach this test; they are skipped but still advance lastId
                                // below, so they do not end the run.
                                if (!record.deleted) {
                                    PointRecord observation = new PointRecord();
                                    observation.ptID = record.code;
                                    observation.ptName = record.targetName;
                                    observation.targetHeight = record.height;
                                    Point3D coords = observation.ptCoords;
                                    coords.xCoord = record.x;
                                    coords.yCoord = record.y;
                                    coords.zCoord = record.z;
                                    // The measurement holds the raw journal values under fixed
                                    // keys, and updateDerivedValues runs only after all of them are
                                    // stored.
                                    observation.msData = new DataStore();
                                    observation.msData.clear();
                                    observation.msData.putDouble("dbl.tgthgt", observation.targetHeight);
                                    observation.msData.putDouble("dbl.ha", record.horzAngle);
                                    observation.msData.putDouble("dbl.va", record.vertAngle);
                                    observation.msData.putDouble("dbl.sd.org", record.slopeDist);
                                    observation.msData.putDouble("dbl.hd.org", record.horzDist);
                                    observation.msData.putDouble("dbl.psm.dstofs", record.prismDistOffset);
                                    observation.msData.putDouble("dbl.ppm", record.ppm);
                                    observation.msData.putDouble("dbl.instrtemp", record.instrTemp);
                                    observation.msData.putDouble("dbl.psm.hgtofs", record.prismHeightOffset);
                                    // The residuals come from the remark and attributes columns of
                                    // the record.
                                    observation.residualXY = record.remark;
                                    observation.residualZ = record.attributes;
                                    int flags = record.flags;
                                    // Observation flags use the opposite sense to station flags:
                                    // bit 1 set turns on the horizontal part and bit 2 the
                                    // vertical part, so flags 3 uses both and 0 uses neither.
                                    observation.flgUseH = (flags & 1) != 0;
                                    observation.flgUseV = (flags & 2) != 0;
                                    StationMath.updateDerivedValues(observation.msData);
                                    observations.add(observation);
                                }
                                lastId = record.id;
                                obsCursor.moveToNext();
                            }
                        }
                        // Each observation cursor is closed and cleared before the next station's
                        // query, so the finally block never closes one twice.
                        if (obsCursor != null) {
                            obsCursor.close();
                            obsCursor = null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception only prints a stack trace; the stations read so far are still
                // passed on and the list activity is still opened.
                e.printStackTrace();
            } finally {
                if (obsCursor != null) {
                    obsCursor.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The list is handed over under this key, and TPSListStationsForSelectionActivity
            // takes it with the same key. Request code 3 routes the result to
            // FreeStationExistingHandler.
            GlobalObjRefsMgr.requireInstance().put("ListOfExistingTPSFreeStations", stations);
            activity.startTrackedActivity(new Intent(activity, TPSListStationsForSelectionActivity.class), 3,
                    new FreeStationExistingHandler(activity));
        }
    }
}
