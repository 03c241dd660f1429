/*
 * Holds the total-station state as a keyed DataStore. The keys cover station position and setup,
 * the last angles and distances, the prism profile values, and device flags stored as "0" or "1"
 * strings. reset fills every key with defaults, using NaN for values not yet measured, and can
 * carry the target type and prism profile across the clear. Station setup comes from the active
 * station record matched to a point-layer point. Writing the raw slope distance marks a new
 * measurement through onKeySet.
 */
package app.store;

import app.files.Point3D;
import app.instrument.GuideLightLevel;
import app.instrument.LaserPlummetLevel;
import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.project.MainController;
import app.survey.db.ActiveStnDao;
import com.bratania.cube.config.TsConfig;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;

public class StationSettings extends DataStore {
    /**
     * getInstance creates this lazily with defaults; the public constructor and copy make further,
     * independent instances.
     */
    private static StationSettings instance;
    /**
     * getCustomPsm reuses this one object and refills it on each call, so a reference a caller
     * kept changes with the next call.
     */
    private InstrumentProfile currentPsm = null;

    /**
     * Nothing is preserved here, and a false populateDefaults leaves the store empty.
     */
    public StationSettings(boolean populateDefaults) {
        reset(populateDefaults, false, false);
    }

    public static synchronized StationSettings getInstance() {
        if (instance == null) {
            instance = new StationSettings(true);
        }
        return instance;
    }

    public boolean setPlanePosition(double startAngle, double endAngle) {
        synchronized (this) {
            InstrumentProfile psm = TsConfig.getInstance().getPrism(false);
            // Custom angles are set only when either angle differs by more than 0.0005. A start of
            // 1.0004 against a stored 1.0000 leaves the profile alone; 1.0006 replaces it.
            if (Math.abs(startAngle - psm.getStartAngle()) > 0.0005 || Math.abs(endAngle - psm.getEndAngle()) > 0.0005) {
                psm.setCustomAngles(startAngle, endAngle);
            }
            return true;
        }
    }

    @Override
    public StationSettings copy() {
        synchronized (this) {
            // The copy starts empty, so mergeFrom supplies every value. Its currentPsm is its own
            // and is built on its first getCustomPsm call.
            StationSettings result = new StationSettings(false);
            result.mergeFrom(this);
            return result;
        }
    }

    public boolean applyActivePsm() {
        synchronized (this) {
            // NoPrism, Reflector and Unknown get zero offsets, a fixed identifier, the name "None"
            // and type -1.
            if (getTargetType().isPrism()) {
                applyPsm(TsConfig.getInstance().getPrism(false));
            } else {
                putInt("dbl.psm.dstofs", 0);
                putInt("dbl.psm.hgtofs", 0);
                putString("str.psm.uid", "472ecf5f-872a-4955-b59c-4e2847155609");
                putString("str.psm.name", "None");
                putInt("int.psm.type", -1);
            }
            return true;
        }
    }

    public boolean loadStationFromActiveModel() {
        ActiveStnDao.ActiveStn activeStn = ActiveStnDao.loadActiveStn();
        return applyStationInfo(activeStn);
    }

    public boolean applyStationInfo(ActiveStnDao.ActiveStn stationInfo) {
        if (stationInfo == null) return false;

        SurveyPoint activeStnPoint = null;
        // A point is looked up only for a positive id while a database is present. Otherwise the
        // method returns false without changing the settings.
        if (stationInfo.pointId > 0) {
            if (MainController.getInstance().getDatabase() != null) {
                SyncPointList points = PointLayer.getInstance().snapshot();
                try {
                    // The snapshot is unlocked in finally under the same tag, even when reading a
                    // point throws.
                    points.lock("GetActiveTSStnPointNode");
                    // The scan runs from the end, so if two points share a row id, the later one
                    // wins.
                    for (int i = points.size(); i > 0; i--) {
                        SurveyPoint pt = points.getPoint(i - 1);
                        if (pt.getRowId() == stationInfo.pointId) {
                            activeStnPoint = pt;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    points.unlock("GetActiveTSStnPointNode");
                }
            }
        }

        if (activeStnPoint != null) {
            synchronized (this) {
                putString("str.stnname", activeStnPoint.getPointName());
                putString("str.stncode", activeStnPoint.getComment());

                // The record's first parameter becomes the azimuth correction, and the second
                // becomes the instrument height.
                putDouble("dbl.stn.azmcorr", stationInfo.paramF1);
                putDouble("dbl.instrheight", stationInfo.paramF2);

                Point3D stationCoords = new Point3D(
                        activeStnPoint.getCoordEasting(),
                        activeStnPoint.getCoordNorthing(),
                        activeStnPoint.getCoordElevation());
                // Non-finite coordinates leave the earlier station coordinates in place, yet the
                // name, code and point id still change and true is returned.
                if (stationCoords.isFinite3D()) {
                    putDouble("dbl.stn.e", stationCoords.xCoord);
                    putDouble("dbl.stn.n", stationCoords.yCoord);
                    putDouble("dbl.stn.z", stationCoords.zCoord);
                }

                putLong("lng.stnptid", activeStnPoint.getRowId());
                return true;
            }
        }
        return false;
    }

    public boolean setTrueHeight() {
        synchronized (this) {
            double dstCorTrueH = TsConfig.getInstance().getTrueHeight();
            putDouble("dbl.tgthgt", dstCorTrueH);
            return true;
        }
    }

    public boolean copyPsmFrom(StationSettings dataSource) {
        // Neither object is locked here. Keys missing from the source fall back to 0, an empty
        // string and type -1.
        putDouble("dbl.psm.dstofs", dataSource.getDouble("dbl.psm.dstofs", 0));
        putDouble("dbl.psm.hgtofs", dataSource.getDouble("dbl.psm.hgtofs", 0));
        putString("str.psm.uid", dataSource.getString("str.psm.uid", ""));
        putString("str.psm.name", dataSource.getString("str.psm.name", ""));
        putInt("int.psm.type", dataSource.getInt("int.psm.type", -1));

        return true;
    }

    public boolean applyGroundScale() {
        ProjectManager pmger = ProjectManager.getInstance();
        // This only stores the project's factor. Unlike StationMath.setGroundScale, it does not
        // recompute the scaled distance or the target.
        putDouble("dbl.gnd2grdsf", pmger.getTsGroundToGridSf());
        return true;
    }

    public void applyPsm(InstrumentProfile psm) {
        // getCustomPsm reads these same keys back into the same profile fields, so applyPsm after
        // getCustomPsm gives back the same values.
        putDouble("dbl.psm.dstofs", psm.getStartAngle());
        putDouble("dbl.psm.hgtofs", psm.getEndAngle());
        putString("str.psm.uid", psm.getUuid());
        putString("str.psm.name", psm.getName());
        putInt("int.psm.type", psm.getModel());
    }

    /**
     * Returns the reused profile, filled with the PSM values stored in these settings.
     *
     * @return The PSM profile held by these settings.
     */
    public InstrumentProfile getCustomPsm() {
        synchronized (this) {
            if (this.currentPsm == null) {
                currentPsm = new InstrumentProfile();
            }
            // With nothing stored, the profile gets the name CUSTOM, a fixed identifier, type 0
            // and zero offsets.
            currentPsm.setName(getString("str.psm.name", "CUSTOM"));
            currentPsm.setUuid(getString("str.psm.uid", "b6f73283-d21e-4247-a3bb-0e40901658e5"));
            currentPsm.setModel(getInt("int.psm.type", 0));
            currentPsm.setStartAngle(getDouble("dbl.psm.dstofs", 0));
            currentPsm.setEndAngle(getDouble("dbl.psm.hgtofs", 0));
            return currentPsm;
        }
    }

    public void reset(boolean populateDefaults, boolean preserveTargetType, boolean preservePsm) {
        synchronized (this) {
            TargetType tgtType = null;
            InstrumentProfile psm = null;
            // Preserved values are read before clear wipes the store. The profile is the
            // currentPsm field, which clear leaves alone. Both restores run even when
            // populateDefaults is false.
            if (preserveTargetType) {
                tgtType = getTargetType();
            }
            if (preservePsm) {
                psm = getCustomPsm();
            }

            clear();
            if (populateDefaults) {
                // Flags are stored as the strings "0" or "1".
                putString("bln.lsrptron", "0");
                putString("bln.atron", "0");
                putString("bln.lockon", "0");
                putString("bln.r80.trknstrd", "0");

                putInt("int.batlev", 0);
                putInt("int.tgttype", TargetType.NoPrism.getCode());
                putInt("int.measmode", MeasureMode.SingleFine.getCode());
                putInt("int.avgmscount", 3);

                putInt("int.lockstatus", LockStatus.Unknown.getCode());
                putInt("int.prevlockstatus", LockStatus.Unknown.getCode());

                putInt("int.guidelight", GuideLightLevel.Off.getCode());
                putInt("int.lsrplmt", LaserPlummetLevel.Off.getCode());

                putDouble("dbl.gnd2grdsf", 1.0d);

                // NaN marks values not measured yet, and StationMath treats a NaN angle or
                // distance as absent.
                putDouble("dbl.ha", Double.NaN);
                putDouble("dbl.va", Double.NaN);
                putDouble("dbl.sd.org", Double.NaN);
                putDouble("dbl.sd.cor", Double.NaN);
                putDouble("dbl.hd.org", Double.NaN);
                putDouble("dbl.hd.scl", Double.NaN);
                putDouble("dbl.psm.dstofs", 0);
                putDouble("dbl.psm.hgtofs", 0);
                putDouble("dbl.ppm", Double.NaN);
                putDouble("dbl.instrtemp", Double.NaN);

                putDouble("dbl.stn.e", Double.NaN);
                putDouble("dbl.stn.n", Double.NaN);
                putDouble("dbl.stn.z", Double.NaN);
                putDouble("dbl.stn.azmcorr", Double.NaN);
                putDouble("dbl.instrheight", Double.NaN);

                putDouble("dbl.tgt.e", Double.NaN);
                putDouble("dbl.tgt.n", Double.NaN);
                putDouble("dbl.tgt.z", Double.NaN);
                putDouble("dbl.tgthgt", Double.NaN);

                putString("str.instrname", "");
                putString("str.stnname", "");
                putString("str.stncode", "");
                putString("str.pointname", "");

                putInt("lng.stnptid", -1);
                putLong("lng.datetime", Long.MIN_VALUE);
                // the NaN slope distance above is no new measurement (onKeySet flagged one)
                putString("bln.isnewms", "0");
            }

            // Example: reset(true, true, false) on a Prism store writes the defaults, which set
            // NoPrism, and then sets Prism again.
            if (preserveTargetType && tgtType != null) putInt("int.tgttype", tgtType.getCode());
            if (preservePsm && psm != null) applyPsm(psm);
        }
    }

    @Override
    protected void onDataChanged() {
        synchronized (this) {
        }
    }

    @Override
    protected void onKeySet(String key) {
        synchronized (this) {
        }
        // Only this key sets the flag to 1; within this class, only reset sets it back to 0.
        if (key.equals("dbl.sd.org")) {
            putString("bln.isnewms", "1");
        }
    }
}
