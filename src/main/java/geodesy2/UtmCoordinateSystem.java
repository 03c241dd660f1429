/*
 * Converts between geodetic coordinates and UTM grid coordinates with ProjectionMath, using the
 * zone's central meridian, a false easting of 500000 and a scale of 0.9996. The current zone lives
 * in one UtmZone object that transforms read and that setSystem, reset and applyCode overwrite.
 * Hemisphere code 2 adds 10,000,000 to northings on output and removes it on input. loadParams
 * stores the zone number and a hemisphere sign through ProjectionQueries, and applyCode reads them
 * back. The ProjectionModel is held weakly, and without a live model transformPoint fails with a
 * zeroed result.
 */
package geodesy2;

import com.bratania.stxrefsys.ProjectionType;
import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import java.lang.ref.WeakReference;
import app.survey.Ratios;
import util.CoordOriginWriter;

public class UtmCoordinateSystem extends AbstractTransform implements ProjectionSource
{
    private final WeakReference<ProjectionRegistry> labelSource;
    private final WeakReference<SqliteHelper> pelveBexHandle;
    /**
     * The object itself is never replaced, only its two fields; getCurrentSystem hands out this
     * same instance.
     */
    protected final UtmZone zone;
    /**
     * Starts as a reference to null, so getModel returns null until setSystem attaches a model;
     * reset sets the field itself to null.
     */
    private WeakReference<ProjectionModel> modelRef;

    
    public UtmCoordinateSystem(ProjectionContext ctx) {
        super(ctx);

        this.labelSource = new WeakReference<>(ctx.getSourceCache());
        this.pelveBexHandle = new WeakReference<>(ctx.getEllipsoidSource());
        this.zone = new UtmZone();
        this.modelRef = new WeakReference<>(null);
    }

    @Override
    public boolean transformPoint(Point3D geodetic, Point2D projected) {
        boolean converted = false;
        ProjectionModel projectionModel = getModel();
        boolean result = false;
        if (projectionModel != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            // toOffset turns the input into latitude and longitude; a false return ends the call
            // with a zeroed result.
            converted = projectionModel.toOffset(geodetic, geodeticPoint);
            if (converted) {
                // Fetched again because the weak reference can be cleared between the two reads.
                projectionModel = getModel();
                if (projectionModel != null) {
                    UtmZone utmZone = this.zone;
                    int zoneNumber = utmZone.zoneNumber;
                    int zone = zoneNumber;

                    // zone number out of range: derive it from the longitude
                    if (zoneNumber < 1 || zoneNumber > 60) {
                        // The derived zone applies to this call only and is never stored in this.zone.
                        zone = indexFor(geodeticPoint.longitude);

                        // indexFor returns −1 when no zone fits, and the call then returns false
                        // with the output zeroed.
                        if (zone < 0) {
                            projected.setZero();
                            return result;
                        }
                    } 

                    double[] meridian = new double[1];
                    // For a longitude of 15°, indexFor gives zone 33 and centralMeridian gives
                    // −183 + 33·6 = 15°.
                    result = centralMeridian(zone, meridian);

                    if (result) {
                        ProjectionMath.ForwardPoint fw = new ProjectionMath.ForwardPoint();
                        fw.ellipsoid = projectionModel.getEllipsoid();
                        fw.originLatitude = 0.0D;
                        fw.originLongitude = meridian[0];
                        fw.southern = false;
                        // The origin latitude and false northing are fixed at 0 and southern stays
                        // false; the hemisphere enters only through the offset below.
                        fw.falseEasting = 500000.0D;
                        fw.falseNorthing = 0.0D;
                        fw.scale = 0.9996D;
                        fw.latitude = geodeticPoint.latitude;
                        fw.longitude = geodeticPoint.longitude;

                        ProjectionMath.forward(fw);
                        // Hemisphere code 2 shifts the northing by 10,000,000.
                        if (utmZone.hemisphere == 2) {
                            fw.northing += 1.0E7D;
                        }
                        projected.xCoord = fw.easting;
                        projected.yCoord = fw.northing;
                    } 
                } 
                if (!result)
                    projected.setZero(); 
            } else {
                result = converted;
            } 
        } 
        if (!result)
            projected.setZero(); 
        return result;
    }

    @Override
    public UtmZone getCurrentSystem() {
        return zone;
    }

    @Override
    public boolean setSystem(UtmZone system) {
        boolean result = false;
        // Copying field by field keeps this.zone the same object, and passing this.zone itself
        // skips the copy. loadParams then stores the zone or, for a resolved or undefined
        // transform, skips the write.
        if (system != zone) {
            UtmZone utmZone = this.zone;

            utmZone.zoneNumber = system.zoneNumber;
            utmZone.hemisphere = system.hemisphere;
        }
        result = loadParams();
        return result;
    }

    @Override
    public boolean transformCoords(Point2D point, LatLon result) {
        UtmZone utmZone = this.zone;
        
        double[] meridian = new double[1];
        // Unlike transformPoint, this uses the stored zone number directly; a zone outside 1..60
        // fails without deriving one.
        boolean hasMeridian = centralMeridian(utmZone.zoneNumber, meridian);
        boolean success = hasMeridian;
        if (hasMeridian) {
            ProjectionModel projectionModel = getModel();
            success = hasMeridian;
            if (projectionModel != null) {
                ProjectionMath.InversePoint inverseP = new ProjectionMath.InversePoint();
                inverseP.ellipsoid = projectionModel.getEllipsoid();
                inverseP.originLatitude = 0.0D;
                inverseP.originLongitude = meridian[0];
                inverseP.southern = false;
                inverseP.falseEasting = 500000.0D;
                inverseP.falseNorthing = 0.0D;
                inverseP.scale = 0.9996D;
                inverseP.easting = point.xCoord;
                inverseP.northing = point.yCoord;
                // The 10,000,000 offset is removed for code 2 before inverting, mirroring
                // transformPoint.
                if (utmZone.hemisphere == 2)
                    inverseP.northing -= 1.0E7D; 
                ProjectionMath.inverse(inverseP);

                result.latitude = inverseP.latitude;
                result.longitude = inverseP.longitude;
            } 
        } 
        if (!success)
            result.setZero(); 
        return success;
    }

    @Override
    public String translate(String text) {
        // Returns the text itself once the registry has been collected.
        ProjectionRegistry registry = this.labelSource.get();
        return registry == null ? text : registry.lookupString(text);
    }

    private static final String UTM32N = "SYSTEM.PROJ.UTM32N";
    private static final String UTM33N = "SYSTEM.PROJ.UTM33N";

    @Override
    public boolean reset() {
        UtmZone utmZoneA;
        
        // Dropping the model makes transforms fail until setSystem attaches one again.
        this.modelRef = null;
        String code = this.transformCode;

        // utmZoneA is this.zone itself, so the code writes straight into the shared zone.
        // SYSTEM.PROJ.UTM32N gives zone 32, UTM33N gives 33 and any other code gives zone 1, each
        // with hemisphere code 3; the match ignores case.
        utmZoneA = this.zone;
        if (code.equalsIgnoreCase(UTM32N)) {
            utmZoneA.zoneNumber = 32;
            utmZoneA.hemisphere = 3;
        } else if (code.equalsIgnoreCase(UTM33N)) {
            utmZoneA.zoneNumber = 33;
            utmZoneA.hemisphere = 3;
        } else {
            utmZoneA.zoneNumber = 1;
            utmZoneA.hemisphere = 3;
        } 

        UtmZone utmZone = this.zone;
        if (utmZoneA != utmZone) {
            utmZone.zoneNumber = utmZoneA.zoneNumber;
            utmZone.hemisphere = utmZoneA.hemisphere;
        } 
        return loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_UTM;
    }

    /**
     * Takes a longitude in radians, wraps it into the −180..180 degree range and counts 6° zones
     * from −180. For example, 15° gives floor(195/6)+1 = 33 and −180° gives zone 1. Results
     * outside 1..60 give −1.
     */
    @Override
    public int indexFor(double longitude) {
        double degrees = GeoMath.radiansToDegrees(longitude);
        longitude = degrees;
        if (degrees > 180.0D)
            longitude = degrees - 360.0D; 
        if (longitude < -180.0D) {
            longitude += 360.0D;
        }
        int zone = (int)(Math.floor((longitude + 180.0D) / 6.0D) + 1.0D);
        if (zone >= 1 && zone <= 60)
            return zone; 
        return -1;
    }


    @Override
    protected boolean loadParams() {
        boolean ret = true;
        int id;
        
        // A resolved or undefined transform returns true without touching the database.
        if (this.resolved) {
            ret = true;
        }else if (this.isUndefined()) {
            ret = true;
        }else {
            SqliteHelper helper = this.pelveBexHandle.get();
            // The parameters are the zone number and 1 for hemisphere code 3, or −1 otherwise;
            // zone 33 with code 3 stores "33" and "1".
            String params[] = new String[] {
                    String.valueOf(this.zone.zoneNumber), 
                    String.valueOf((this.zone.hemisphere == 3) ? Integer.valueOf(1) : Integer.valueOf(-1))
            };
            id = this.transformId;
            
            // An existing id must come back unchanged. Without one, -1 asks for a new row, and a
            // non-negative returned id is kept in transformId.
            if (id >= 0) {
                if (ProjectionQueries.saveProjection(helper, id, this, params) == id)
                    ret = true;
                else
                    ret = false;
            }
            else {
                id = ProjectionQueries.saveProjection(helper, -1, this, params);
                if (id >= 0) {
                    this.transformId = id;
                    ret = true;
                }
                else {
                    ret = false;
                }
            } 
        } 
        return ret;
    }

    @Override
    public boolean computeParams(LatLon ll1, LatLon ll2, double[] meridianScale, double[] bearingRatio, double[] gridScaleFactor) {
        UtmZone utmZone = this.zone;
        double[] meridian = new double[1];
        boolean bool2 = centralMeridian(utmZone.zoneNumber, meridian);
        boolean success = bool2;
        if (bool2) {
            ProjectionModel projectionModel = getModel();
            success = bool2;
            if (projectionModel != null) {
                double scaleFactor2;
                ProjectionMath.ForwardPoint forwardP = new ProjectionMath.ForwardPoint();
                forwardP.ellipsoid = projectionModel.getEllipsoid();
                forwardP.originLatitude = 0.0D;
                forwardP.originLongitude = meridian[0];
                forwardP.southern = false;
                forwardP.falseEasting = 500000.0D;
                forwardP.falseNorthing = 0.0D;
                forwardP.scale = 0.9996D;
                if (utmZone.hemisphere == 2)
                    forwardP.northing -= 1.0E7D; 
                forwardP.latitude = ll1.latitude;
                forwardP.longitude = ll1.longitude;
                ProjectionMath.forward(forwardP);
                // Each forward call also yields the point's scale factor. The ForwardPoint is
                // reused, so the first point's results are copied out before the second
                // projection.
                double scaleFactor1 = forwardP.scaleFactor;
                Point2D point2D1 = new Point2D(forwardP.easting, forwardP.northing);
                Point2D point2D2;
                // Passing the same LatLon object twice skips the second projection and makes both
                // ends identical.
                if (ll1 != ll2) {
                    forwardP.latitude = ll2.latitude;
                    forwardP.longitude = ll2.longitude;
                    ProjectionMath.forward(forwardP);
                    scaleFactor2 = forwardP.scaleFactor;
                    point2D2 = new Point2D(forwardP.easting, forwardP.northing);
                } else {
                    point2D2 = point2D1;
                    scaleFactor2 = scaleFactor1;
                } 
                // Scale and convergence are taken at the mean latitude of the two ends.
                double meanLatitude = (ll1.latitude + ll2.latitude) * 0.5D;
                double[] parallelScale = new double[1];
                double[] angleToNorth = new double[1];
                bool2 = projectionModel.getScaleAndConvergence(meanLatitude, meridianScale, parallelScale, angleToNorth);
                success = bool2;
                if (bool2) {
                    // This is a reference comparison, true whenever the second point was
                    // projected, even at identical coordinates. The Simpson expression below
                    // reduces to (scaleFactor1 + scaleFactor2) / 2; for example, 0.9996 and 1.0004
                    // give 1.0.
                    if (point2D1 != point2D2) {
                        double d = GeoMath.bearing(point2D1, point2D2);
                        d = Math.cos(d);
                        bearingRatio[0] = Ratios.scaledRatio(d, d, TrigPowerMath.cosPow(meanLatitude, 2.0D, forwardP.ellipsoid.factor), 1.0D, angleToNorth[0]);

                        // Simpson's rule with the mid-point scale taken as the mean of both ends
                        gridScaleFactor[0] = ((scaleFactor1 + scaleFactor2) * 4.0D * 0.5D + scaleFactor1 + scaleFactor2) / 6.0D;
                    } else {

                        // For a single point, the bearing term uses the projection's convergence
                        // angle, and the grid scale is that point's own factor.
                        double d = Math.cos(forwardP.convergence);
                        bearingRatio[0] = Ratios.scaledRatio(d, d, TrigPowerMath.cosPow(meanLatitude, 2.0D, forwardP.ellipsoid.factor), 1.0D, angleToNorth[0]);
                        gridScaleFactor[0] = scaleFactor1;
                    } 
                } 
            } 
        } 
        return success;
    }

    // Central meridian of the zone in radians; false for a zone outside 1..60.
    public boolean centralMeridian(int zoneNumber, double[] meridian) {
        boolean valid;
        if (zoneNumber >= 1 && zoneNumber <= 60) {
            valid = true;
            // Zone 1 gives −177°, zone 33 gives 15° and zone 60 gives 177°.
            double degrees = -183.0D + zoneNumber * 6.0D;
            meridian[0] = GeoMath.degreesToRadians(degrees);
        } else {
            valid = false;
            meridian[0] = 0.0D;
        } 
        return valid;
    }

    public ProjectionModel getModel() {
        return (this.modelRef == null) ? null : this.modelRef.get();
    }

    /**
     * Binds to a stored projection id: its uid becomes transformCode, and an empty uid gives
     * false. An undefined transform stops there with true. Otherwise at least two stored
     * parameters are needed. The first becomes the zone number, and a negative second one selects
     * hemisphere code 2, else 3. Non-numeric values throw NumberFormatException from
     * Integer.parseInt, and a collected helper gives false.
     */
    protected boolean applyCode(int code) {
        boolean flag = false;
        this.transformId = code;
        this.transformCode = ProjectionQueries.getProjectionUid(this.pelveBexHandle.get(), this.transformId);
        flag = !CoordOriginWriter.isEmpty(this.transformCode);
        if (flag) {
            if (!this.isUndefined()) {
                boolean parsed;
                SqliteHelper sqliteHelper = this.pelveBexHandle.get();
                UtmZone utmZone = this.zone;
                flag = false;

                if (sqliteHelper != null) {
                    String[] params = ProjectionQueries.getProjectionParams(sqliteHelper, this.transformId);
                    if (params != null && params.length > 1) {
                        utmZone.zoneNumber = Integer.parseInt(params[0]);
                        if (Integer.parseInt(params[1]) < 0) {
                            utmZone.hemisphere = 2;
                        } else {
                            utmZone.hemisphere = 3;
                        } 
                        parsed = true;

                    } else {
                        parsed = false;
                    } 
                } else {
                    parsed = false;
                } 
                if (parsed)
                    flag = parsed; 
            } 
        } 
        return flag;
    }

    @Override
    public void setListener(ResettableInt paramUpdateListener) {
        // Only resets the given listener; it is not stored.
        paramUpdateListener.reset();
    }

    @Override
    public boolean setSystem(ProjectionModel projectionModel) {
        // A null model detaches. Any other model is held weakly, so the caller must keep it
        // reachable. Always returns true.
        if (projectionModel == null) {
            this.modelRef = null;
        } else {
            this.modelRef = new WeakReference<>(projectionModel);
        } 
        return true;
    }

}
