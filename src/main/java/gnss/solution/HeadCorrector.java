/*
 * Adjusts a BLH position for antenna geometry: correctRalveLix uses the dual-head setup and
 * correctCalriBex the single-head setup. Both convert the position to grid XYZ, swap X and Y, and
 * optionally add inclinometer readings. They then let the setup compute into a shared static state
 * and, when that state is valid, write the corrected position back into the same PooledBlhCoord
 * they return. The two state objects also serve as monitors: runRalveLixTask and runCalriBexTask
 * copy snapshots out under them, and projectPoint measures against the last dual-head result.
 */
package gnss.solution;

import android.util.Log;

import app.coord.PooledBlhCoord;
import app.ralvelix.RalveLixConfig.MachineSide;
import app.ralvelix.RalveLixConfig.MachineState;
import app.files.GeoMath;
import app.files.Point2D;
import app.files.Point3D;
import app.geometry.PooledPoint;
import app.gnss.cube.SensorState;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;
import app.refs.GlobalObjRefsMgr;
import app.calribex.CalriBexSetup;
import app.calribex.CalriBexSetup.CalriBexState;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import beltabex.CommConnection;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.survey.cubesp.CustomizationManager;

import unnamed.AntennaCodes;

public final class HeadCorrector {

    /**
     * Both the monitor for every dual-head call and the store of the last result; runRalveLixTask
     * copies it and projectPoint reads it.
     */
    protected static final MachineState ralveLixLock = new MachineState();
    protected static final CalriBexState calriBexLock = new CalriBexState();
    /**
     * Reusable buffers for projectPoint, touched only while ralveLixLock is held, so calls there
     * allocate nothing.
     */
    protected static final double[] scratch = new double[1];
    protected static final Point2D solver = new Point2D();

    protected static PooledBlhCoord correctRalveLix(PooledBlhCoord blhUA, double altitude) {
        synchronized(ralveLixLock) {
            try {
                // Cleared first so that any skip or failure below leaves the stored result marked
                // invalid for readers.
                ralveLixLock.valid = false;
                ServiceSettings settings = ServiceSettings.getInstance();
                boolean validBT4Setup = true;
                // GPS type 2 has no dual-head support: nothing is computed and blhUA comes back
                // unchanged.
                if (settings.getGpsType() == 2) {
                    validBT4Setup = false;
                    Log.d("", "No dual head support!");
                }
                if (validBT4Setup) {
                    MachineSide config = settings.resolveRalveLixSetup(true);
                    if (config.isValid()) {
                        CoordinateProject proj = CoordinateSystemManager.getInstance();
                        PooledPoint pointUA = proj.blhToXyz(blhUA.getLatitude(), blhUA.getLongitude(), blhUA.getAltitude(), null);
                        double angle = CoordinateSystemManager.getInstance().getRotation();
                        double altitudeA = Double.NaN;
                        CommConnection conn = CommConnection.getInstance();
                        SensorState values = null;
                        boolean reportsInclination = settings.getString("correctposbyincl", "").equals("yes");
                        // Inclination is used only when the setting is exactly "yes" and the
                        // sensor reports ready. altitudeA is then the antenna height plus
                        // vertgpstognddelta, for example 2.0 + 0.15 = 2.15. Otherwise altitudeA
                        // stays NaN and values stays null.
                        if (reportsInclination) {
                            boolean useOldPkt = settings.getString("canuseolderinclinometerpkt", "").equals("yes");
                            boolean hasBidirectionalSensor = CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");
                            SensorState simpleState = conn.querySensorState(hasBidirectionalSensor, useOldPkt, settings.getInt("cangenericmsgtmout", 0));
                            boolean ready = simpleState.ready;
                            if (ready) {
                                double deltaA = AntennaConfig.getInstance().getAntennaHeight();
                                double groundDelta = settings.getDouble("vertgpstognddelta", 0);
                                deltaA += groundDelta;
                                altitudeA = deltaA;
                                values = simpleState;
                            }
                        }
                        // X and Y trade places here; the pose offset is later passed back with
                        // yCoord first, which undoes the swap.
                        Point3D swappedUA = new Point3D(pointUA.getY(), pointUA.getX(), pointUA.getZ());
                        String adjustInProgress = settings.getString("dualheadadjinprogress", "");
                        // Fills ralveLixLock in place, including its valid flag; the adjust flag
                        // is true only when the setting value is "yes".
                        settings.getRalveLixSetup().computeState(config, swappedUA, altitude, angle, values,
                                altitudeA, adjustInProgress.equals("yes"), ralveLixLock);
                        if (ralveLixLock.valid) {
                            proj.convertXyhToBlh(ralveLixLock.poseOffset.yCoord, ralveLixLock.poseOffset.xCoord,
                                    ralveLixLock.poseOffset.zCoord, blhUA, null);
                        } else {
                            Log.d("", "Invalid dual head result!");
                        }
                        // Returns the pooled point once the conversion back to BLH is done.
                        pointUA.dispose();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return blhUA;
        }
    }

    protected static PooledBlhCoord correctCalriBex(PooledBlhCoord blhUA) {
        synchronized(calriBexLock) {
            try {
                calriBexLock.valid = false;
                // This customization skips the computation and only marks the state valid.
                // runCalriBexTask then reports success while the other state fields keep whatever
                // an earlier run left, and blhUA is unchanged.
                if (!CustomizationManager.getInstance().getCode().equals("STD-BYPTS-NOAB")) {
                    ServiceSettings settings = ServiceSettings.getInstance();
                    int code = settings.resolveCalriBexSetup(true);
                    // An inactive setup code leaves valid false and the position unchanged.
                    if (AntennaCodes.isActive(code)) {
                        CoordinateProject proj = CoordinateSystemManager.getInstance();
                        PooledPoint tempUA = proj.blhToXyz(blhUA.getLatitude(), blhUA.getLongitude(), blhUA.getAltitude(), null);
                        Point3D inputUA = new Point3D(tempUA.getY(), tempUA.getX(), tempUA.getZ());
                        ProjectManager projmgr = ProjectManager.getInstance();
                        ObservationStyle survey = (ObservationStyle) projmgr.getSurveyConfig(false);
                        boolean isTeltanex = projmgr.getTeltanexConfig(false).getStakeDir() == 3;
                        Point3D baseXYZ = null;
                        Point3D rotateXYZ = null;
                        if (AntennaCodes.kindOf(code) == 2) {
                            // Second point lies 1000 units away from the current position along the module azimuth
                            ScreenMapConverter projection = (ScreenMapConverter) GlobalObjRefsMgr.getInstance().getObject("");
                            // The map rotation in degrees is negated and converted to radians, and
                            // it is 0 when no converter is registered under the empty key; for
                            // example, 90 degrees becomes -pi/2.
                            double angleH = Math.toRadians(-1.0 * (projection != null ? projection.getRotation() : 0.0));
                            double sinA = Math.sin(angleH);
                            double cosA = Math.cos(angleH);
                            baseXYZ = new Point3D(tempUA.getY(), tempUA.getX(), tempUA.getZ());
                            rotateXYZ = new Point3D();
                            rotateXYZ.xCoord = baseXYZ.xCoord + GeoMath.cross(0.0, 1000.0, cosA, sinA);
                            rotateXYZ.yCoord = baseXYZ.yCoord + GeoMath.mixedProduct(0.0, 1000.0, cosA, sinA);
                            rotateXYZ.zCoord = baseXYZ.zCoord;
                        } else {
                            // Otherwise the reference line runs from the survey's start point to
                            // its end point, both converted at height 0.
                            double allignLat = survey.startPoint.latitude;
                            double allignLon = survey.startPoint.longitude;
                            baseXYZ = proj.blhToXyz(allignLat, allignLon, 0.0, null);
                            allignLat = survey.endPoint.latitude;
                            allignLon = survey.endPoint.longitude;
                            rotateXYZ = proj.blhToXyz(allignLat, allignLon, 0.0, null);
                        }
                        double altitudeA = Double.NaN;
                        CommConnection conn = CommConnection.getInstance();
                        SensorState values = null;
                        boolean reportsInclination = settings.getString("correctposbyincl", "").equals("yes");
                        if (reportsInclination) {
                            boolean useOldPkt = settings.getString("canuseolderinclinometerpkt", "").equals("yes");
                            boolean hasBidirectionalSensor = CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");
                            SensorState simpleState = conn.querySensorState(hasBidirectionalSensor, useOldPkt, settings.getInt("cangenericmsgtmout", 0));
                            boolean ready = simpleState.ready;
                            if (ready) {
                                double deltaA = AntennaConfig.getInstance().getAntennaHeight();
                                double groundDelta = settings.getDouble("vertgpstognddelta", 0);
                                deltaA += groundDelta;
                                altitudeA = deltaA;
                                values = simpleState;
                            }
                        }
                        CalriBexSetup calc = settings.getCalriBexSetup();
                        settings.getString("dualheadadjinprogress", "").equals("yes");
                        calc.computeOffset(code, inputUA, isTeltanex, baseXYZ, rotateXYZ, values, altitudeA, calriBexLock);
                        if (calriBexLock.valid) {
                            // The corrected grid position comes from targetVelocity and, as in the
                            // dual-head path, is passed with yCoord first to undo the swap.
                            Point3D responseUA = calriBexLock.targetVelocity;
                            proj.convertXyhToBlh(responseUA.yCoord, responseUA.xCoord, responseUA.zCoord, blhUA, null);
                        } else {
                            Log.d("", "Invalid single head result!");
                        }
                        tempUA.dispose();
                    }
                } else {
                    calriBexLock.valid = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return blhUA;
        }
    }

    /**
     * Copies the last dual-head result under its lock so the caller can read it without holding
     * the monitor, and returns the copied valid flag.
     */
    public static boolean runRalveLixTask(MachineState copy) {
        synchronized(ralveLixLock) {
            copy.copyFrom(ralveLixLock);
        }
        return copy.valid;
    }

    /**
     * Single-head counterpart of runRalveLixTask.
     */
    public static boolean runCalriBexTask(CalriBexState copy) {
        synchronized(calriBexLock) {
            copy.copyFrom(calriBexLock);
        }
        return copy.valid;
    }

    /**
     * Expresses pointUA relative to the last valid dual-head result. x is the signed distance from
     * xAxis, y is the parameter along the axis from rotatedOffset to the projected point, and z is
     * the height above rotatedOffset. Returns false and leaves result untouched when no valid
     * result exists or the projection fails.
     */
    public static boolean projectPoint(Point3D pointUA, Point3D result) {
        synchronized(ralveLixLock) {
            boolean test = false;
            if (ralveLixLock.valid) {
                Point2D projection = solver;
                test = ralveLixLock.xAxis.projectPoint(pointUA, projection);
                if (test) {
                    result.xCoord = ralveLixLock.xAxis.signedDistanceToPoint(pointUA);
                    ralveLixLock.xAxis.parameterFromPoints(ralveLixLock.rotatedOffset, projection, scratch);
                    result.yCoord = scratch[0];
                    result.zCoord = pointUA.zCoord - ralveLixLock.rotatedOffset.zCoord;
                }
            }
            return test;
        }
    }

}
