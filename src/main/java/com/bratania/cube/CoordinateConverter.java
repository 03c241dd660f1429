/*
 * Converts between geodetic latitude, longitude and height and projected X, Y, H for the current
 * project, around one CCoordinateConvert engine guarded by a private lock. The setters push
 * parameter sets into that engine, and invalidate swaps in a fresh engine. From licence version 4,
 * conversions take the project settings from the coordinate system manager. Grid projections go
 * through the manager. Other projections run the engine with the geoid switched off, and apply the
 * geoid undulation, the height correction, the UTM X offset and the one-point localization around
 * that call. The public blhToXyh and xyhToBlh wrap the caller's input in a pooled coordinate,
 * because the internal methods cast their input to PooledBlhCoord.
 */
package com.bratania.cube;

import app.activity.CoordHolder;
import app.activity.License;
import app.files.GeodeticPoint;
import app.files.Point2D;
import app.files.Point3D;
import app.geodesy.CoordinateInput;
import geodesy2.SettingsStore;
import localization.OnePointLocalization;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import coordsystem.type.ProjectionType;

import com.geo.coordconvert.BLHCoord;
import com.geo.coordconvert.CCoordinateConvert;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.project.ProjectManager;

public class CoordinateConverter {
    private ConvertEngine converter;
    /**
     * Monitor taken for every read or replacement of converter in this class except getConverter.
     * Nested calls take it again, which Java monitors allow.
     */
    private final Object lock;

    public CoordinateConverter() {
        this.lock = new Integer(0);
        this.converter = null;
        this.converter = new ConvertEngine();
    }

    /** Drops the engine's state: a fresh engine, filled again with the project's settings (switchProject pushes none after it). */
    public void invalidate() {
        synchronized (this.lock) {
            this.converter = new ConvertEngine();
        }
        com.bratania.project.CoordinateSystemManager.getInstance().pushSettings();
    }

    /**
     * Copies the input into a pooled coordinate, converts under the lock, writes the pooled values
     * back into blhCoord and then recycles the pooled object.
     */
    public void blhToXyh(CoordinateInput blhCoord, CoordHolder xyhCoords) {
        PooledBlhCoord pooledCoord = BlhCoordPool.getInstance().obtain();
        pooledCoord.copyFrom(blhCoord);
        synchronized (this.lock) {
            blhToXyhInternal(pooledCoord, xyhCoords, null);
        }
        pooledCoord.copyTo(blhCoord);
        pooledCoord.recycle();
    }

    /**
     * Precondition: blhCoord must be a PooledBlhCoord, as it is cast below. expectedSettings may
     * be null; it is cleared first and otherwise only handed to the manager's grid transform.
     * Below licence version 4 the engine is called directly, with no geoid, UTM or localization
     * step.
     */
    public void blhToXyhInternal(CoordinateInput blhCoord, CoordHolder xyhCoords, SettingsStore expectedSettings) {
        BlhCoordPool.getInstance();
        if (expectedSettings != null) {
            expectedSettings.clear();
        }
        if (License.isVersionAtLeast(4)) {
            CoordinateSystemManager coordManager = ProjectManager.getInstance().getCoordinateSystemManager();
            ProjectSettings project = coordManager.buildCoordinateSystem();
            ProjectParameterHolder projectParams = (ProjectParameterHolder) project.projectHolder;
            ProjectionType projectType = projectParams.getCoordinateType();
            if (coordManager.isGridProjection()) {
                coordManager.inverseTransform(blhCoord, xyhCoords, expectedSettings);
            } else {
                synchronized (this.lock) {
                    CoordinateSystem_GeoidPar originalGeoidPar = project.getGeoidPar2();
                    CoordinateSystem_CorrectParameter correctPar = project.getCorrectPar2();
                    boolean geoidApplied = false;
                    double correctedHeight = 0.0d;
                    // With the geoid on, correctedHeight = altitude - undulation, plus ddh when
                    // the correction is on. For example, altitude 120.5, undulation 30.2 and ddh
                    // 0.1 give 90.4.
                    if (originalGeoidPar.getBUse()) {
                        PooledBlhCoord pooledCoord = (PooledBlhCoord) blhCoord;
                        // NaN is passed as the fallback, so a missing grid or a failed lookup
                        // comes back as NaN. The 0.0 from the early exits of queryUndulation
                        // passes the test below, which leaves the height equal to the altitude.
                        double geoidHeight = GeoidCorrector.queryUndulation(originalGeoidPar.getBUse(), originalGeoidPar.getSzGeoidFile(), originalGeoidPar.getNGeoidMode(), pooledCoord.getLatitude(), pooledCoord.getLongitude(), Double.NaN, false);
                        boolean validHeight = !Double.isNaN(geoidHeight) && geoidHeight > -999.0d;
                        if (validHeight) {
                            correctedHeight = pooledCoord.getAltitude() - geoidHeight;
                        }
                        if (correctPar.getBUse()) {
                            double ddh = correctPar.getDdh();
                            if (validHeight) {
                                correctedHeight += ddh;
                            } else {
                                // Without a usable undulation, the correction is applied to the
                                // raw altitude, and the height still counts as applied.
                                correctedHeight = pooledCoord.getAltitude() + ddh;
                            }
                            geoidApplied = true;
                        } else {
                            // With no correction, the engine's own height is kept unless a valid
                            // undulation was found.
                            geoidApplied = validHeight;
                        }
                    }
                    // The projection is computed with the geoid switched off; the geoid height is applied afterwards
                    boolean originalGeoidFlag = originalGeoidPar.getBUse();
                    try {
                        originalGeoidPar.setBUse(false);
                        ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                        // The changed settings must reach the manager before the engine call. The
                        // finally block restores the flag and pushes the settings again, so the
                        // project's geoid setting survives an exception.
                        coordManager.setCoordinateSystem(project);
                        PooledBlhCoord pooledCoord = (PooledBlhCoord) blhCoord;
                        BLHCoord tempBlh = new BLHCoord(pooledCoord.getLatitude(), pooledCoord.getLongitude(), pooledCoord.getAltitude());
                        xyhCoord tempXyh = new xyhCoord();
                        this.converter.BLHToxyh(tempBlh, tempXyh);
                        xyhCoords.setX(tempXyh.getDx());
                        xyhCoords.setY(tempXyh.getDy());
                        xyhCoords.setH(tempXyh.getDh());
                    } catch (Exception e) {
                        // A failed conversion is only logged. xyhCoords keeps the values it had,
                        // and the UTM and height steps below still run.
                        e.printStackTrace();
                    } finally {
                        originalGeoidPar.setBUse(originalGeoidFlag);
                        ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                        coordManager.setCoordinateSystem(project);
                    }
                    if (projectType == ProjectionType.PRJ_UTM) {
                        // For UTM, the projection's Tx is added to X after the engine call;
                        // xyhToBlhInternal subtracts it before converting back.
                        xyhCoords.setX(xyhCoords.getX() + projectParams.getTx());
                    }
                    if (geoidApplied) {
                        // The engine's H is replaced only when geoidApplied is set.
                        xyhCoords.setH(correctedHeight);
                    }
                }
            }
            // Localization runs after both the grid and the non-grid path, and only when it is
            // enabled and valid. The point goes in with Y first and the results are written to X
            // then Y, in the same order that xyhToBlhInternal uses in reverse.
            OnePointLocalization poly = project.getCorrectSettings();
            if (poly.enabled && poly.valid) {
                Point2D neCoord = new Point2D(xyhCoords.getY(), xyhCoords.getX());
                Point2D hdePoint = new Point2D();
                poly.transform(neCoord, hdePoint);
                xyhCoords.setX(hdePoint.xCoord);
                xyhCoords.setY(hdePoint.yCoord);
                // With local height adjustment, H is recomputed from the input's ellipsoidal
                // altitude, which replaces any geoid-corrected height.
                if (poly.adjustLocalHeights) {
                    xyhCoords.setH(poly.transformHeight(((PooledBlhCoord) blhCoord).getAltitude()));
                    return;
                }
                return;
            }
            return;
        }
        // Below licence version 4 this is a plain engine conversion under the lock, using whatever
        // parameters the setters last gave the current engine.
        synchronized (this.lock) {
            PooledBlhCoord pooledCoord = (PooledBlhCoord) blhCoord;
            BLHCoord tempBlh = new BLHCoord(pooledCoord.getLatitude(), pooledCoord.getLongitude(), pooledCoord.getAltitude());
            xyhCoord tempXyh = new xyhCoord();
            this.converter.BLHToxyh(tempBlh, tempXyh);
            xyhCoords.setX(tempXyh.getDx());
            xyhCoords.setY(tempXyh.getDy());
            xyhCoords.setH(tempXyh.getDh());
        }
    }

    /**
     * Takes this lock and then the manager's monitor, and returns the scale factor the manager
     * computes. gridError needs at least one element. An invalid point returns 1.0 and writes a
     * fixed value into gridError[0].
     */
    public double computeGridValue(GeodeticPoint blhCoord, double[] gridError) {
        double scaleValue;
        synchronized (this.lock) {
            CoordinateSystemManager coordManager = ProjectManager.getInstance().getCoordinateSystemManager();
            synchronized (coordManager) {
                scaleValue = 1.0d;
                if (blhCoord.isValid()) {
                    // The projection type only matters for grid projections; other projections use
                    // getScaleFactorTm, which takes no type.
                    int projectPar = coordManager.buildCoordinateSystem().getProjectPar2().getNType();
                    if (coordManager.isGridProjection()) {
                        scaleValue = coordManager.getScaleFactorByType(projectPar, blhCoord, gridError);
                    } else {
                        scaleValue = coordManager.getScaleFactorTm(blhCoord, gridError);
                    }
                } else {
                    gridError[0] = 6371008.8d;
                }
            }
        }
        return scaleValue;
    }

    public CoordinateSystem_EllipsoidParameter getDestEllipsoid() {
        CoordinateSystem_EllipsoidParameter getDestinationEllipsoid;
        synchronized (this.lock) {
            getDestinationEllipsoid = this.converter.GetDestinationEllipsoid();
        }
        return getDestinationEllipsoid;
    }

    /**
     * Returns the engine without the lock. After invalidate, a reference returned earlier points
     * to the old engine, which this class no longer uses.
     */
    public ConvertEngine getConverter() {
        return this.converter;
    }

    public CoordinateSystem_ProjectParameter getProjection() {
        CoordinateSystem_ProjectParameter GetProjection;
        synchronized (this.lock) {
            GetProjection = this.converter.GetProjection();
        }
        return GetProjection;
    }

    /**
     * This setter and the ones below forward one parameter set to the current engine under the
     * lock. The values live only in that engine, so invalidate discards them when it replaces it.
     */
    public void setCorrectParameter(CoordinateSystem_CorrectParameter correctPar) {
        synchronized (this.lock) {
            this.converter.SetCorrectPar(correctPar);
        }
    }

    public void setDestEllipsoid(CoordinateSystem_EllipsoidParameter destEllipsoidPar) {
        synchronized (this.lock) {
            this.converter.SetDestinationEllipsoid(destEllipsoidPar);
        }
    }

    public void setFourParameter(CoordinateSystem_FourParameter fourPar) {
        synchronized (this.lock) {
            this.converter.SetFourParameter(fourPar);
        }
    }

    public void setGeoidPar3(CoordinateSystem_GeoidPar geoidPar) {
        synchronized (this.lock) {
            this.converter.SetGeoidPar(geoidPar);
        }
    }

    public void setHeightFittingPar(CoordinateSystem_HeightFittingParameter heightFittingPar) {
        synchronized (this.lock) {
            this.converter.SetHeightFittingPar(heightFittingPar);
        }
    }

    public void setProjection(CoordinateSystem_ProjectParameter projectPar) {
        synchronized (this.lock) {
            this.converter.SetProjection(projectPar);
        }
    }

    /**
     * Reads the engine's current seven-parameter set, lets sevenPar apply its values to it and
     * writes it back, all under one lock so no other call sees the set half changed.
     */
    public void applySevenParameter(DatumTransformSettings sevenPar) {
        synchronized (this.lock) {
            CoordinateSystem_SevenParameter new7Par = this.converter.GetSevenParameter();
            sevenPar.applyTo(new7Par);
            this.converter.SetSevenParameter(new7Par);
        }
    }

    public void setSourceEllipsoid(CoordinateSystem_EllipsoidParameter localEllipsoidPar) {
        synchronized (this.lock) {
            this.converter.SetSouceEllipsoid(localEllipsoidPar);
        }
    }

    public void setVerticalBalancingPar(CoordinateSystem_VerticalBalancingParameter verticalBalancingPar) {
        synchronized (this.lock) {
            this.converter.SetVerticalBalancingPar(verticalBalancingPar);
        }
    }

    /**
     * Converts with the projection type temporarily set to projectType and the geoid off, then
     * restores both in finally. No UTM offset, geoid height or localization is applied. tempXyh
     * starts from the values of xyhPos, so if the engine throws before writing, xyhPos gets its
     * own values back.
     */
    public void blhToXyhWithType(int projectType, CoordinateInput blhPos, CoordHolder xyhPos) {
        PooledBlhCoord pooledCoord = new PooledBlhCoord(blhPos);
        xyhCoord tempXyh = new xyhCoord(xyhPos.getX(), xyhPos.getY(), xyhPos.getH());
        synchronized (this.lock) {
            int oldProjType;
            // getProjection and setProjection take the same lock again, which is reentrant.
            CoordinateSystem_ProjectParameter originalProjectPar = getProjection();
            oldProjType = originalProjectPar.getNType();
            CoordinateSystemManager coordManager = ProjectManager.getInstance().getCoordinateSystemManager();
            ProjectSettings project = coordManager.buildCoordinateSystem();
            CoordinateSystem_GeoidPar originalGeoidPar = project.getGeoidPar2();
            boolean originalGeoidFlag = originalGeoidPar.getBUse();
            try {
                originalProjectPar.setNType(projectType);
                setProjection(originalProjectPar);
                originalGeoidPar.setBUse(false);
                ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                coordManager.setCoordinateSystem(project);
                this.converter.BLHToxyh(pooledCoord.getCoord(), tempXyh);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                originalGeoidPar.setBUse(originalGeoidFlag);
                ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                coordManager.setCoordinateSystem(project);
                originalProjectPar.setNType(oldProjType);
                setProjection(originalProjectPar);
            }
        }
        xyhPos.setX(tempXyh.getDx());
        xyhPos.setY(tempXyh.getDy());
        xyhPos.setH(tempXyh.getDh());
    }

    /**
     * The inverse of blhToXyhWithType: the projection type is set to projectType only for the
     * engine call and then put back, and the geoid setting is left as it is.
     */
    public void xyhToBlhWithType(int projectType, Point3D xyhPos, GeodeticPoint blhPos) {
        xyhCoord tempXyh = new xyhCoord(xyhPos.xCoord, xyhPos.yCoord, xyhPos.zCoord);
        PooledBlhCoord blhData = new PooledBlhCoord();
        synchronized (this.lock) {
            CoordinateSystem_ProjectParameter originalProjectPar = getProjection();
            int oldProjType = originalProjectPar.getNType();
            originalProjectPar.setNType(projectType);
            setProjection(originalProjectPar);
            this.converter.xyhToBLH(tempXyh, blhData.getCoord());
            originalProjectPar.setNType(oldProjType);
            setProjection(originalProjectPar);
        }
        blhPos.latitude = blhData.getLatitude();
        blhPos.longitude = blhData.getLongitude();
        blhPos.altitude = blhData.getAltitude();
    }

    /**
     * Unlike blhToXyh, this takes no outer lock; xyhToBlhInternal locks around its own engine
     * calls.
     */
    public void xyhToBlh(CoordHolder xyhData, CoordinateInput blhData) {
        PooledBlhCoord pooledCoord = BlhCoordPool.getInstance().obtain();
        pooledCoord.copyFrom(blhData);
        xyhToBlhInternal(xyhData, pooledCoord, null);
        pooledCoord.copyTo(blhData);
        pooledCoord.recycle();
    }

    /**
     * Undoes the forward steps in reverse order: localization first, then the UTM offset, then the
     * conversion with the geoid off, and finally the undulation is added. blhData must be a
     * PooledBlhCoord, as it is cast.
     */
    public void xyhToBlhInternal(CoordHolder xyhData, CoordinateInput blhData, SettingsStore expectedSettings) {
        xyhCoord tempXyh = new xyhCoord(xyhData.getX(), xyhData.getY(), xyhData.getH());
        if (expectedSettings != null) {
            expectedSettings.clear();
        }
        if (License.isVersionAtLeast(4)) {
            CoordinateSystemManager coordManager = ProjectManager.getInstance().getCoordinateSystemManager();
            ProjectSettings project = coordManager.buildCoordinateSystem();
            int projectType = project.getProjectPar2().getNType();
            OnePointLocalization poly = project.getCorrectSettings();
            if (poly.enabled && poly.valid) {
                Point2D hdePoint = new Point2D(tempXyh.getDy(), tempXyh.getDx());
                Point2D neCoord = new Point2D();
                poly.inverseTransform(hdePoint, neCoord);
                tempXyh.setDx(neCoord.xCoord);
                tempXyh.setDy(neCoord.yCoord);
                // Local heights are inverted first, because the forward path replaces the height
                // with them last.
                if (poly.adjustLocalHeights) {
                    tempXyh.setDh(poly.inverseTransformHeight(tempXyh.getDh()));
                }
            }
            if (!coordManager.isGridProjection()) {
                CoordinateSystem_CorrectParameter oldCorrect = project.getCorrectPar2();
                double dh = tempXyh.getDh();
                if (projectType == CoordinateSystem_ProjectType.PRJ_UTM.swigValue()) {
                    tempXyh.setDx(tempXyh.getDx() - project.getProjectPar2().getDTx());
                }
                synchronized (this.lock) {
                    CoordinateSystem_GeoidPar originalGeoidPar = project.getGeoidPar2();
                    boolean originalUseGeoid = originalGeoidPar.getBUse();
                    try {
                        // The settings are changed and pushed only when the geoid was on, so the
                        // finally block restores them only in that case.
                        if (originalUseGeoid) {
                            originalGeoidPar.setBUse(false);
                            ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                            coordManager.setCoordinateSystem(project);
                            if (oldCorrect.getBUse()) {
                                // ddh comes off only when the geoid is on, as in the forward path.
                                // For example, H 90.4 with ddh 0.1 gives dh 90.3, and an
                                // undulation of 30.2 then gives an altitude of 120.5.
                                dh -= oldCorrect.getDdh();
                            }
                        }
                        BLHCoord tempBlh = new BLHCoord();
                        this.converter.xyhToBLH(tempXyh, tempBlh);
                        PooledBlhCoord blhPosition = (PooledBlhCoord) blhData;
                        blhPosition.setLatitude(tempBlh.getDLatitude());
                        blhPosition.setLongitude(tempBlh.getDLongitude());
                        blhPosition.setAltitude(tempBlh.getDAltitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (originalUseGeoid) {
                            originalGeoidPar.setBUse(true);
                            ((ParameterWrapper) project.parameters).setGeoidPar(originalGeoidPar);
                            coordManager.setCoordinateSystem(project);
                        }
                    }
                    // This runs after the flag has been restored, so it sees the project's own
                    // geoid setting. Without a valid undulation, the engine's altitude is kept.
                    if (originalGeoidPar.getBUse()) {
                        PooledBlhCoord blhPosition = (PooledBlhCoord) blhData;
                        double geoidHeight = GeoidCorrector.queryUndulation(originalGeoidPar.getBUse(), originalGeoidPar.getSzGeoidFile(), originalGeoidPar.getNGeoidMode(), blhPosition.getLatitude(), blhPosition.getLongitude(), Double.NaN, false);
                        if (!Double.isNaN(geoidHeight) && geoidHeight > -999.0d) {
                            blhPosition.setAltitude(dh + geoidHeight);
                        }
                    }
                }
            } else {
                // Grid path: the manager gets the point with Y first, and its status sets the
                // flags below.
                Point3D gridPoint = new Point3D(tempXyh.getDy(), tempXyh.getDx(), tempXyh.getDh());
                GeodeticPoint gridResult = new GeodeticPoint();
                int status = coordManager.forwardTransform(gridPoint, gridResult, expectedSettings);
                PooledBlhCoord blhPosition = (PooledBlhCoord) blhData;
                blhPosition.setLatitude(gridResult.latitude);
                blhPosition.setLongitude(gridResult.longitude);
                blhPosition.setAltitude(gridResult.altitude);
                if (expectedSettings != null) {
                    // Any status other than 2 marks the result as out of grid and as approximate,
                    // and both flags get the same value.
                    expectedSettings.putBoolean("outofgrid", status != 2);
                    expectedSettings.putBoolean("gpsapproxcoords", status != 2);
                }
            }
        } else {
            // Below licence version 4 this is a plain engine inverse, with no localization, UTM or
            // geoid step.
            BLHCoord tempBlh = new BLHCoord();
            synchronized (this.lock) {
                this.converter.xyhToBLH(tempXyh, tempBlh);
            }
            PooledBlhCoord blhPosition = (PooledBlhCoord) blhData;
            blhPosition.setLatitude(tempBlh.getDLatitude());
            blhPosition.setLongitude(tempBlh.getDLongitude());
            blhPosition.setAltitude(tempBlh.getDAltitude());
        }
    }

    /**
     * Adds no members to CCoordinateConvert; instances are created only in the constructor and in
     * invalidate.
     */
    static final class ConvertEngine extends CCoordinateConvert {
        ConvertEngine() {
        }
    }
}
