/*
 * Records total-station setups and measurements in the journal table, and keeps the active-station
 * row and the project's ground-to-grid scale factor in step with them. All records use action
 * class 300. Station setups use types 100, 101, 102 or 110, per-target setup measurements use type
 * 120, and measured points use type 1. The two setup methods each run inside one transaction and
 * mark it successful only after every journal and active-station write has returned; they then
 * push the new scale factor to ProjectManager. addFreeStation rewrites rows whose ids come from
 * its config, while the other two methods insert new rows.
 */
package app.survey.db;

import app.activity.AppHelper;
import app.files.GeoMath;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.store.DataStore;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.tps.FreeStationConfig;
import com.bratania.survey.tps.OnPointState;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import java.util.List;

public class TpsJournal {

    /**
     * Overwrites an existing run of journal rows: the station row at the config's station record
     * id, and for the i-th reference point the row at that id plus i + 1, so those rows must sit
     * consecutively in that order. The config's id is returned whatever happens inside the try; -1
     * is returned only when no database is open.
     */
    public static long addFreeStation(FreeStationConfig config) {
        long stnRecId = config.getStnPtRecordId();
        SqliteHelper db = MainController.getInstance().getDatabase();
        if (db == null)
            return -1;
        try {
            db.beginTransaction();

            JournalTable.JournalRecord rec = null;
            Point3D pt3d;
            Point3D sig;

            // sig holds the standard deviations that go into F5 to F7, beside the free-station
            // coordinates in F2 to F4.
            sig = config.getFreeStnCoordsStdDevs();
            pt3d = config.getFreeStnCoords();
            rec = new JournalTable.JournalRecord();
            rec.actionClass = 300;
            rec.actionType = 110;
            rec.deleted = false;
            rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsfreestation);
            rec.utcDate = "*";
            rec.utcTime = "*";
            rec.linkedActionRecId = -1;
            // mainPointId refers to the reference point record, while paramS1 carries the station
            // point's name.
            rec.mainPointId = (int) config.getRefPtRecordId();
            rec.paramS1 = config.getStnPtName();
            rec.paramS2 = "";
            rec.paramS3 = "";
            rec.paramS4 = "";
            rec.paramF1 = config.getInstrHeight();
            rec.paramF2 = pt3d.xCoord;
            rec.paramF3 = pt3d.yCoord;
            rec.paramF4 = pt3d.zCoord;
            rec.paramF5 = sig.xCoord;
            rec.paramF6 = sig.yCoord;
            rec.paramF7 = sig.zCoord;
            rec.paramF8 = 0.0;
            rec.paramF9 = 0.0;
            rec.paramF10 = 0.0;
            // F11 keeps the azimuth correction unwrapped; only the active-station copy below is
            // passed through wrapRadians.
            rec.paramF11 = config.getAzmCorrection();
            rec.paramF12 = config.getAdjustedGridScaleFactor();
            rec.paramF13 = 0.0;
            rec.paramF14 = 0.0;
            rec.paramF15 = 0.0;
            rec.paramF16 = 0.0;
            rec.infoFlags = 0;
            // Each flag marks a negative or exceptional state: 1 when ground-to-grid scale
            // adjustment is off, 2 when the setup is not selected, 4 when it is not used, and 8
            // when it is reversed. For example, a reversed, unselected setup stores 2 | 8 = 10.
            if (!config.isAdjustGroundToGridScale())
                rec.infoFlags |= 1;
            if (!config.isSelected())
                rec.infoFlags |= 2;
            if (!config.isUsed())
                rec.infoFlags |= 4;
            if (config.isReversed())
                rec.infoFlags |= 8;
            JournalTable.updateJournal(db, stnRecId, rec);

            // record each point involved
            List<com.bratania.survey.tps.PointRecord> refPoints = config.getRefPoints();
            for (int i = 0; i < refPoints.size(); i++) {
                com.bratania.survey.tps.PointRecord ppr = refPoints.get(i);
                rec = new JournalTable.JournalRecord();
                rec.actionClass = 300;
                rec.actionType = 120;
                rec.deleted = false;
                rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnsetupmeas);
                rec.utcDate = "*";
                rec.utcTime = "*";
                rec.linkedActionRecId = -1;
                rec.mainPointId = (int)ppr.ptID;
                rec.paramS1 = config.getStnPtName();
                rec.paramS2 = ppr.ptName;
                rec.paramS3 = "";
                rec.paramS4 = "";
                rec.paramF1 = ppr.targetHeight;
                rec.paramF2 = ppr.ptCoords.xCoord;
                rec.paramF3 = ppr.ptCoords.yCoord;
                rec.paramF4 = ppr.ptCoords.zCoord;
                rec.paramF5 = ppr.msData.getHeading();
                rec.paramF6 = ppr.msData.getVerticalAngle();
                // Distances, offsets, ppm and instrument temperature are read from the
                // measurement's store by key, and each defaults to 0 when absent.
                rec.paramF7 = ppr.msData.getDouble("dbl.sd.org", 0.0);
                rec.paramF8 = ppr.msData.getDouble("dbl.hd.org", 0.0);
                rec.paramF9 = 0.0;
                rec.paramF10 = ppr.msData.getDouble("dbl.psm.dstofs", 0.0);
                rec.paramF11 = ppr.msData.getDouble("dbl.ppm", 0.0);
                rec.paramF12 = ppr.msData.getDouble("dbl.instrtemp", 0.0);
                rec.paramF13 = ppr.msData.getDouble("dbl.psm.hgtofs", 0.0);
                rec.paramF14 = 0.0;
                // The adjustment residuals for this reference point fill the last two slots.
                rec.paramF15 = ppr.residualXY;
                rec.paramF16 = ppr.residualZ;

                rec.infoFlags = 0;
                // Plain assignment gives the same result as OR here, because infoFlags was just
                // zeroed; H and V together give 3.
                if (ppr.flgUseH)
                    rec.infoFlags = 1;
                if (ppr.flgUseV)
                    rec.infoFlags |= 2;
                // With a station row id of 40, the first reference point is written to row 41 and
                // the third to row 43.
                JournalTable.updateJournal(db, stnRecId + i + 1, rec);
            }

            double azm = GeoMath.wrapRadians(config.getAzmCorrection());

            // update the active station item if it belongs to this station
            ActiveStnDao.ActiveStn astn = ActiveStnDao.loadActiveStn();
            // The active station is rewritten only when it already belongs to this reference
            // point; otherwise it is left untouched. Its F1 receives the wrapped azimuth
            // correction and its F4 the adjusted scale factor.
            if (astn != null && astn.pointId == config.getRefPtRecordId()) {

                astn.active = true;
                astn.pointId = (int)config.getRefPtRecordId();
                astn.utcDate = "*";
                astn.utcTime = "*";
                astn.linkedActionRecId = -1;
                astn.paramS1 = config.getStnPtName();
                astn.paramS2 = "";
                astn.paramS3 = "";
                astn.paramS4 = "";
                astn.paramF1 = azm;
                astn.paramF2 = config.getInstrHeight();
                astn.paramF3 = 0.0;
                astn.paramF4 = config.getAdjustedGridScaleFactor();
                astn.infoFlags = 0;

                ActiveStnDao.updateActiveStn(db, astn.id, astn);
            }

            // Marked before the scale-factor update, so the transaction stays marked successful
            // even if that update throws.
            db.setTransactionSuccessful();

            // adjust current scale factor
            ProjectManager.getInstance().setTsGroundToGridSf(config.getAdjustedGridScaleFactor());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return stnRecId;
    }

    /**
     * Inserts a new station record chosen by the method's ordinal, usually followed by a type-120
     * setup measurement. It then inserts a fresh active-station row whose orientation is the
     * wrapped difference between the expected and the measured heading. Returns the station
     * record's id, or -1 when there is no database or an exception occurs before the transaction
     * is marked successful.
     */
    public static long addTpsMeasurement(OnPointState onPointState,  TPSDoMeasureActivity.MeasureParams params) {
        SqliteHelper db = MainController.getInstance().getDatabase();

        JournalTable.JournalRecord rec = null;
        double refHeadingRad = 0.0;
        // These defaults apply when params is null: heading 0 and a vertical angle of π/2 radians.
        double refVertAngleRad = Math.PI/2;
        double refErrorRad = 0.0;
        long stnRecId = -1;
        boolean committed = false;
        if (db == null)
            return -1;
        try {
            db.beginTransaction();

            if (params != null) {
                refHeadingRad = params.result.getHeading();
                refVertAngleRad = params.result.getVerticalAngle();
                // A NaN from the instrument falls back to the same defaults instead of being
                // written to the journal.
                if (Double.isNaN(refHeadingRad))
                    refHeadingRad = 0.0;
                if (Double.isNaN(refVertAngleRad))
                    refVertAngleRad = Math.PI / 2;
            }

            // Cases follow the enum's declaration order, so reordering that enum changes which
            // branch runs. An ordinal outside 0 to 2 writes no journal record and leaves stnRecId
            // at -1, yet the active station is still inserted with orientation 0 and the
            // transaction is still marked successful.
            switch (onPointState.method.ordinal()) {
                // Station on a known point with a reference point: a type-100 station record holds
                // the station coordinates. A type-120 record then holds the reference coordinates,
                // the reference azimuth, and the measured angles and distances.
                case 0:
                    rec = new JournalTable.JournalRecord();
                    rec.actionClass = 300;
                    rec.actionType = 100;
                    rec.deleted = false;
                    rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnonpoint);
                    rec.utcDate = "*";
                    rec.utcTime = "*";
                    rec.linkedActionRecId = -1;
                    rec.mainPointId = (int)onPointState.ptId;
                    rec.paramS1 = onPointState.ptName;
                    rec.paramS2 = "";
                    rec.paramS3 = "";
                    rec.paramS4 = "";
                    rec.paramF1 = onPointState.ptHeight;
                    rec.paramF2 = onPointState.ptCoords.xCoord;
                    rec.paramF3 = onPointState.ptCoords.yCoord;
                    rec.paramF4 = onPointState.ptCoords.zCoord;
                    rec.paramF5 = 0.0;
                    rec.paramF6 = 0.0;
                    rec.paramF7 = 0.0;
                    rec.paramF8 = 0.0;
                    rec.paramF9 = onPointState.scaleFactor;
                    rec.paramF10 = 0.0;
                    rec.paramF11 = 0.0;
                    rec.paramF12 = 0.0;
                    rec.paramF13 = 0.0;
                    rec.paramF14 = 0.0;
                    rec.paramF15 = 0.0;
                    rec.paramF16 = 0.0;
                    rec.infoFlags = 0;
                    // Only this station record's id is returned; the id of the type-120 record
                    // that follows is not kept.
                    stnRecId = JournalTable.insertJournal(db, rec);

                    rec = new JournalTable.JournalRecord();
                    rec.actionClass = 300;
                    rec.actionType = 120;
                    rec.deleted = false;
                    rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnsetupmeas);
                    rec.utcDate = "*";
                    rec.utcTime = "*";
                    rec.linkedActionRecId = -1;
                    rec.mainPointId = (int)onPointState.refPtId;
                    rec.paramS1 = onPointState.ptName;
                    rec.paramS2 = onPointState.ptLabel;
                    rec.paramS3 = "";
                    rec.paramS4 = "";
                    rec.paramF1 = onPointState.refAzimuth;
                    rec.paramF2 = onPointState.refCoords.xCoord;
                    rec.paramF3 = onPointState.refCoords.yCoord;
                    rec.paramF4 = onPointState.refCoords.zCoord;
                    rec.paramF5 = refHeadingRad;
                    rec.paramF6 = refVertAngleRad;
                    // Each distance and correction is read from the result store when params
                    // exists, and is 0 otherwise.
                    rec.paramF7 = params != null ? params.result.getDouble("dbl.sd.org", 0.0) : 0.0;
                    rec.paramF8 = params != null ? params.result.getDouble("dbl.hd.org", 0.0) : 0.0;
                    rec.paramF9 = 0.0;
                    rec.paramF10 = params != null ? params.result.getDouble("dbl.psm.dstofs", 0.0) : 0.0;
                    rec.paramF11 = params != null ? params.result.getDouble("dbl.ppm", 0.0) : 0.0;
                    rec.paramF12 = params != null ? params.result.getDouble("dbl.instrtemp", 0.0) : 0.0;
                    rec.paramF13 = params != null ? params.result.getDouble("dbl.psm.hgtofs", 0.0) : 0.0;
                    rec.paramF14 = 0.0;
                    rec.paramF15 = 0.0;
                    rec.paramF16 = 0.0;
                    rec.infoFlags = 0;
                    JournalTable.insertJournal(db, rec);

                    // bearing from station to reference point minus the measured heading
                    refErrorRad = GeoMath.bearing(
                                onPointState.ptCoords.xCoord, onPointState.ptCoords.yCoord,
                                onPointState.refCoords.xCoord, onPointState.refCoords.yCoord) - refHeadingRad;
                    // With a bearing of 1.0 rad and a measured heading of 0.25 rad, refErrorRad is
                    // 0.75 here, before it is passed through wrapRadians below.
                    break;
                // A type-101 station record carries the value read from refDistance in F5. The
                // type-120 record that follows references no point (mainPointId -1) and stores
                // only the measured angles and the instrument temperature.
                case 1:
                    rec = new JournalTable.JournalRecord();
                    rec.actionClass = 300;
                    rec.actionType = 101;
                    rec.deleted = false;
                    rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnonpoint);
                    rec.utcDate = "*";
                    rec.utcTime = "*";
                    rec.linkedActionRecId = -1;
                    rec.mainPointId = (int)onPointState.ptId;
                    rec.paramS1 = onPointState.ptName;
                    rec.paramS2 = "";
                    rec.paramS3 = "";
                    rec.paramS4 = "";
                    rec.paramF1 = onPointState.ptHeight;
                    rec.paramF2 = 0.0;
                    rec.paramF3 = 0.0;
                    rec.paramF4 = 0.0;
                    // GUESS: OnPointState's page 2 keeps the orientation azimuth in refDistance (edOriAzimuth).
                    rec.paramF5 = onPointState.refDistance;
                    rec.paramF6 = 0.0;
                    rec.paramF7 = 0.0;
                    rec.paramF8 = 0.0;
                    rec.paramF9 = onPointState.scaleFactor;
                    rec.paramF10 = 0.0;
                    rec.paramF11 = 0.0;
                    rec.paramF12 = 0.0;
                    rec.paramF13 = 0.0;
                    rec.paramF14 = 0.0;
                    rec.paramF15 = 0.0;
                    rec.paramF16 = 0.0;
                    rec.infoFlags = 0;
                    stnRecId = JournalTable.insertJournal(db, rec);

                    rec = new JournalTable.JournalRecord();
                    rec.actionClass = 300;
                    rec.actionType = 120;
                    rec.deleted = false;
                    rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnsetupmeas);
                    rec.utcDate = "*";
                    rec.utcTime = "*";
                    rec.linkedActionRecId = -1;
                    rec.mainPointId = -1;
                    rec.paramS1 = "";
                    rec.paramS2 = "";
                    rec.paramS3 = "";
                    rec.paramS4 = "";
                    rec.paramF1 = 0.0;
                    rec.paramF2 = 0.0;
                    rec.paramF3 = 0.0;
                    rec.paramF4 = 0.0;
                    rec.paramF5 = refHeadingRad;
                    rec.paramF6 = refVertAngleRad;
                    rec.paramF7 = 0.0;
                    rec.paramF8 = 0.0;
                    rec.paramF9 = 0.0;
                    rec.paramF10 = 0.0;
                    rec.paramF11 = 0.0;
                    rec.paramF12 = params != null ? params.result.getDouble("dbl.instrtemp", 0.0) : 0.0;
                    rec.paramF13 = 0.0;
                    rec.paramF14 = 0.0;
                    rec.paramF15 = 0.0;
                    rec.paramF16 = 0.0;
                    rec.infoFlags = 0;
                    JournalTable.insertJournal(db, rec);

                    // The orientation error is that entered value minus the measured heading; for
                    // example, 1.5 − 1.2 gives 0.3 rad.
                    refErrorRad = onPointState.refDistance - refHeadingRad;
                    break;

                // Station on a point with no orientation measurement: only the type-102 station
                // record is written, and the orientation correction is 0.
                case 2:
                    rec = new JournalTable.JournalRecord();
                    rec.actionClass = 300;
                    rec.actionType = 102;
                    rec.deleted = false;
                    rec.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnonpoint);
                    rec.utcDate = "*";
                    rec.utcTime = "*";
                    rec.linkedActionRecId = -1;
                    rec.mainPointId = (int)onPointState.ptId;
                    rec.paramS1 = onPointState.ptName;
                    rec.paramS2 = "";
                    rec.paramS3 = "";
                    rec.paramS4 = "";
                    rec.paramF1 = onPointState.ptHeight;
                    rec.paramF2 = 0.0;
                    rec.paramF3 = 0.0;
                    rec.paramF4 = 0.0;
                    rec.paramF5 = 0.0;
                    rec.paramF6 = 0.0;
                    rec.paramF7 = 0.0;
                    rec.paramF8 = 0.0;
                    rec.paramF9 = onPointState.scaleFactor;
                    rec.paramF10 = 0.0;
                    rec.paramF11 = 0.0;
                    rec.paramF12 = 0.0;
                    rec.paramF13 = 0.0;
                    rec.paramF14 = 0.0;
                    rec.paramF15 = 0.0;
                    rec.paramF16 = 0.0;
                    rec.infoFlags = 0;
                    stnRecId = JournalTable.insertJournal(db, rec);
                    refErrorRad = 0.0;
                    break;
            }

            double azm = GeoMath.wrapRadians(refErrorRad);

            // create the active station item
            ActiveStnDao.ActiveStn astn = new ActiveStnDao.ActiveStn();
            astn.active = true;
            astn.pointId = (int)onPointState.ptId;
            astn.utcDate = "*";
            astn.utcTime = "*";
            astn.linkedActionRecId = -1;
            astn.paramS1 = onPointState.ptName;
            astn.paramS2 = "";
            astn.paramS3 = "";
            astn.paramS4 = "";
            astn.paramF1 = azm;
            astn.paramF2 = onPointState.ptHeight;
            astn.paramF3 = 0.0;
            astn.paramF4 = onPointState.scaleFactor;
            astn.infoFlags = 0;

            ActiveStnDao.insertActiveStn(db, astn);

            db.setTransactionSuccessful();
            // Set right after marking success, so the catch can tell a failure before that point
            // (the id is reset to -1) from one in the scale-factor update (the id is kept).
            committed = true;

            // adjust current scale factor
            ProjectManager.getInstance().setTsGroundToGridSf(onPointState.scaleFactor);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!committed)
                stnRecId = -1;
        } finally {
            db.endTransaction();
        }
        return stnRecId;
    }

    /**
     * Inserts one journal row for a point measured from the current station, with no transaction
     * and no check for a missing database. Station name, code, angles, distances, corrections and
     * the station point id come from the store by key; the point's identity and offsets come from
     * pt, which must not be null.
     */
    public static long addMeasuredPoint(DataStore store, PointRecord pt) {
        SqliteHelper db = MainController.getInstance().getDatabase();

        JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
        rec.actionClass = 300;
        rec.actionType = 1;
        rec.deleted = false;
        rec.actionDescr = AppHelper.getString(R.string.journal_tsacqpoint);
        rec.utcDate = "*";
        rec.utcTime = "*";
        rec.linkedActionRecId = -1;
        rec.mainPointId = (int)pt.id;
        rec.paramS1 = store.getString("str.stnname", "");
        rec.paramS2 = store.getString("str.stncode", "");
        rec.paramS3 = pt.name;
        rec.paramS4 = pt.code;
        // Target height defaults to NaN rather than 0 like most other keys, so a missing height
        // stays distinguishable from a zero height.
        rec.paramF1 = store.getDouble("dbl.tgthgt", Double.NaN);
        rec.paramF2 = pt.localOffset.getDy();
        rec.paramF3 = pt.localOffset.getDx();
        rec.paramF4 = pt.localOffset.getDh();
        rec.paramF5 = store.getDouble("dbl.ha", 0.0);
        // The vertical angle defaults to π/2, and further down the ground-to-grid scale factor in
        // F16 defaults to 1.0.
        rec.paramF6 = store.getDouble("dbl.va", Math.PI / 2);
        rec.paramF7 = store.getDouble("dbl.sd.org", 0.0);
        rec.paramF8 = store.getDouble("dbl.hd.org", 0.0);
        rec.paramF9 = 0.0;
        rec.paramF10 = store.getDouble("dbl.psm.dstofs", 0.0);
        rec.paramF11 = store.getDouble("dbl.ppm", 0.0);
        rec.paramF12 = store.getDouble("dbl.instrtemp", 0.0);
        rec.paramF13 = store.getDouble("dbl.psm.hgtofs", 0.0);
        rec.paramF14 = 0.0;
        rec.paramF15 = 0.0;
        rec.paramF16 = store.getDouble("dbl.gnd2grdsf", 1.0);

        rec.infoFlags = 0;
        // paramL1 links to the station point id, which is -1 when the store has none; paramL4
        // stores the point's code mode value.
        rec.paramL1 = store.getLong("lng.stnptid", -1L);
        rec.paramL2 = -1L;
        rec.paramL3 = -1L;
        rec.paramL4 = pt.codeMode.getValue();

        long recId = JournalTable.insertJournal(db, rec);
        return recId;
    }
}
