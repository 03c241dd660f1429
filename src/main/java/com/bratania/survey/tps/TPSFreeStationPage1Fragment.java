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

import util.FileFilterUtils;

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
        // Copies the stored configuration into the form. When no configuration is available, the
        // fields keep whatever they already show.
        FreeStationConfig config = getFreeStationData();
        if (config != null) {
            edStnPointName.setText(config.getStnPtName());
            // The station name can be edited only when the record ID is negative. A non-negative
            // ID means the station was loaded from an existing journal record, so its name stays
            // fixed.
            edStnPointName.setEnabled(config.getStnPtRecordId() < 0);
            edInstrHeight.setText(UnitUtils.formatLength(config.getInstrHeight()));
            cbAdjustGroundToGridSF.setChecked(config.isAdjustGroundToGridScale());
            // The distances box follows isSelected and the horizontal-angles box follows isUsed,
            // the same pairing used when journal flag bits 2 and 4 are read.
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
        View view = inflater.inflate(R.layout.fragment_tpsfree_station_page1, container, false);
        ButterKnife.bind(this, view);

        // These defaults stay until refresh sets the checked state from the configuration. The
        // bias field is only ever filled here.
        cbUseHorzAngles.setChecked(true);
        cbUseDistances.setChecked(true);
        cbUseAnglesToTheLeft.setChecked(false);
        edHABias.setText("0");

        // These options are hidden on this page, but their checked state is still written from the
        // configuration.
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
        if (host != null) {
            TPSFreeStationActivity activity = (TPSFreeStationActivity) host;
            Intent intent = new Intent(activity, BrowseForFileActivity.class);
            // Only .cr files are offered, starting in the project data folder. Request code 1
            // routes the chosen file to ImportResultHandler.
            ArrayList<String> formats = FileFilterUtils.createList("*.cr");
            intent.putExtra("RootPath", ProjectManager.getInstance().getDataPath());
            intent.putStringArrayListExtra("FileFormatList", formats);
            activity.startActivityWithResultHandler(intent, 1, new ImportResultHandler(activity));
        }
    }

    /**
     * The user requested export of configuration to file
     */
    @OnClick(R.id.button_export)
    void OnButtonExportClicked() {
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
            ArrayList<FreeStationConfig> stations = new ArrayList<>(8);
            SqliteHelper db = MainController.getInstance().getJobDatabase();
            // Any failure while reading the journal is only logged. The stations collected up to
            // that point, possibly none, are still offered for selection.
            try {
                // Station records: ActionClass 300, ActionType 110
                Cursor cursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH,
                        "SELECT * FROM Journal WHERE (Deleted=0 AND ActionClass=%d AND ActionType=%d);", 300, 110),
                        null);
                JournalRecordReader reader;
                if (cursor != null && cursor.moveToFirst()) {
                    // The reader is created once and reused for both queries. This works because
                    // both queries select every column of Journal, so column positions match.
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
                        // Station records keep the coordinate standard deviations in the angle and
                        // distance columns.
                        config.setFreeStnCoordsStdDevs(new Point3D(record.horzAngle, record.vertAngle,
                                record.slopeDist));
                        config.setPpm(record.ppm);
                        config.setInstrTemperature(record.instrTemp);
                        config.setStnPtRecordId(record.id);
                        config.setStnPtCode(record.code);
                        // Bits 1, 2 and 4 are set to switch an option off, and bit 8 is set to
                        // switch it on. Example: flags = 9 turns off ground-to-grid adjustment and
                        // turns on reversed angles, leaving the other two options enabled.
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
                // Observations are read only when at least one station was found, which also means
                // the reader is set.
                if (stations.size() > 0 && reader != null) {
                    for (FreeStationConfig config : stations) {
                        long lastId = config.getStnPtRecordId();
                        // Observations (ActionType 120) follow their station with consecutive IDs
                        Cursor obsCursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH,
                                "SELECT * FROM Journal WHERE (ID>%d AND ActionClass=%d AND ActionType=%d);", lastId, 300,
                                120), null);
                        if (obsCursor != null && obsCursor.moveToFirst()) {
                            List<FreeStationObservation> observations = config.getObservations();
                            while (!obsCursor.isAfterLast()) {
                                JournalEntry.Record record = new JournalEntry.Record();
                                reader.read(obsCursor, record);
                                // Only an unbroken run of IDs after the station belongs to it.
                                // Example: station 40 with rows 41, 42 and 44 gets 41 and 42,
                                // because the gap at 43 stops the scan.
                                if (record.id != lastId + 1L) {
                                    break;
                                }
                                // This query does not filter out deleted rows. A deleted
                                // observation therefore still advances lastId and keeps the run
                                // unbroken, but it is not added.
                                if (!record.deleted) {
                                    FreeStationObservation observation = new FreeStationObservation();
                                    observation.code = record.code;
                                    observation.targetName = record.targetName;
                                    observation.targetHeight = record.height;
                                    Point3D coords = observation.targetCoords;
                                    coords.xCoord = record.x;
                                    coords.yCoord = record.y;
                                    coords.zCoord = record.z;
                                    // The measurement holds the raw journal values under fixed
                                    // keys, and computeDerived runs only after all of them are
                                    // stored.
                                    observation.measurement = new DataStore();
                                    observation.measurement.clear();
                                    observation.measurement.putDouble("dbl.tgthgt", observation.targetHeight);
                                    observation.measurement.putDouble("dbl.ha", record.horzAngle);
                                    observation.measurement.putDouble("dbl.va", record.vertAngle);
                                    observation.measurement.putDouble("dbl.sd.org", record.slopeDist);
                                    observation.measurement.putDouble("dbl.hd.org", record.horzDist);
                                    observation.measurement.putDouble("dbl.psm.dstofs", record.prismDistOffset);
                                    observation.measurement.putDouble("dbl.ppm", record.ppm);
                                    observation.measurement.putDouble("dbl.instrtemp", record.instrTemp);
                                    observation.measurement.putDouble("dbl.psm.hgtofs", record.prismHeightOffset);
                                    observation.remark = record.remark;
                                    observation.attributes = record.attributes;
                                    int flags = record.flags;
                                    // Unlike station flags, observation bits are set to switch an
                                    // option on: bit 1 sets hFlag and bit 2 sets vFlag.
                                    observation.hFlag = (flags & 1) != 0;
                                    observation.vFlag = (flags & 2) != 0;
                                    StationMath.computeDerived(observation.measurement);
                                    observations.add(observation);
                                }
                                lastId = record.id;
                                obsCursor.moveToNext();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is handed over under this key, and TPSListStationsForSelectionActivity
            // takes it with the same key. Request code 3 routes the result to
            // SelectStationResultHandler.
            GlobalObjRefsMgr.requireInstance().put("ListOfExistingTPSFreeStations", stations);
            activity.startActivityWithResultHandler(new Intent(activity, TPSListStationsForSelectionActivity.class), 3,
                    new SelectStationResultHandler(activity));
        }
    }
}
