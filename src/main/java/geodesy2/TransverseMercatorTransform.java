/*
 * Datum transform tied to a ProjectionModel supplied through setSystem. transformPoint sends a 3D
 * point through the model's toOffset and then GeodeticConverter. transformCoords turns grid x/y
 * back into latitude and longitude using a footpoint-latitude series. computeParams derives scale,
 * a direction-based term and a grid scale between two points. Parameters live in a
 * ProjectionParams7 that is handed out only as copies. loadParams writes them to the projection
 * table, and selectTransform reads the code and parameters back by ID. transformPoint and
 * transformCoords fail and zero their output while no projection is set, which is also the state
 * after reset.
 */
package geodesy2;

import cad.model.ArcMath;
import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Ratios;
import util.CoordOriginWriter;
import app.util.GridConverter;
import com.bratania.stxrefsys.ProjectionType;
import java.lang.ref.WeakReference;

public class TransverseMercatorTransform extends AbstractTransform implements DatumTransformer {
    /**
     * Used only by translate; if the registry has been collected, the alias comes back unchanged.
     */
    private WeakReference<ProjectionRegistry> nameSourceRef;
    private WeakReference<SqliteHelper> databaseRef3;
    /**
     * Replaced as a whole by reset and selectTransform; getParams returns copies, so callers
     * cannot change this instance.
     */
    protected ProjectionParams7 params;
    /**
     * Null until setSystem is called, and cleared again by reset; every conversion checks it
     * before doing anything.
     */
    private ProjectionModel projection;

    public TransverseMercatorTransform(ProjectionContext provider){
        super(provider);
        this.nameSourceRef = new WeakReference<ProjectionRegistry>(provider.getSourceCache());
        this.databaseRef3 = new WeakReference<SqliteHelper>(provider.getEllipsoidSource());

        this.params = new ProjectionParams7();
        this.projection = null;
    }

    @Override
    public boolean transformPoint(Point3D inputPoint, Point2D outputPoint) {
        boolean success = false;

        if(this.projection != null){
            GeodeticPoint offset = new GeodeticPoint();
            // If toOffset fails, no conversion is attempted and the output falls through to being
            // zeroed.
            boolean converted = this.projection.toOffset(inputPoint,offset);

            if (converted){

                ProjectionModel projection = this.projection;
                if (projection != null) {
                    ProjectionParams7 p = this.getParams();

                    // The state is filled from a parameter copy and the offset point; the results
                    // come back in longitudeResult and latitudeResult, which map to x and y.
                    GeodeticConverter.ConversionState st = new GeodeticConverter.ConversionState();
                    st.ellipsoid =projection.getEllipsoid();
                    st.northing=p.originLatitude;
                    st.centralLongitude=p.originLongitude;
                    st.originLatitude=p.falseNorthing;
                    st.falseEasting=p.falseEasting;
                    st.latitude=offset.latitude;
                    st.longitude=offset.longitude;

                    GeodeticConverter.convertToLatLon(st);

                    double lon = st.longitudeResult;
                    double lat = st.latitudeResult;

                    outputPoint.xCoord = lon;
                    outputPoint.yCoord = lat;
                    success = true;
                }


                if(!success) outputPoint.setZero();

            }
        }

        // On any failure path the output is set to zero, so callers never get a partly filled
        // point.
        if(!success) outputPoint.setZero();

        return success;
    }

    @Override
    public boolean transformCoords(Point2D inputPoint, LatLon outputPoint) {
        ProjectionParams7 p = this.getParams();
        ProjectionModel projection = this.projection;

        boolean success;
        if(projection != null){
            EccentricityTerms terms = projection.getEllipsoid();

            double lat0 = p.originLatitude;
            double lon0 = p.originLongitude;
            double falseEasting = p.falseEasting;
            double falseNorthing = p.falseNorthing;

            double x = inputPoint.xCoord;
            double y = inputPoint.yCoord;
            double a1 = terms.base;
            double e2 = terms.factor;

            // Powers of terms.factor used by the series: e3 is the square and e4 the cube.
            final double e3 = e2 * e2;
            final double e4 = e3 * e2;
            final double e3x3 = e3 * 3.0;

            // Meridian arc series terms.
            final double t2 = 1.0 - e2 / 4.0 - e3x3 / 64.0 - 5.0 * e4 / 256.0;
            final double t4 = 45.0 * e4 / 1024.0;
            double arc = t2 * lat0 - Math.sin(lat0 * 2.0) * (e3x3 / 32.0 + e2 * 3.0 / 8.0 + t4);

            // mu divides the northing offset, plus the arc at the origin latitude scaled by a1, by
            // t2*a1, which gives the angle that feeds the footpoint series below.
            double mu = (y - falseNorthing + (androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(lat0, 4.0, ArcMath.ratioOffset(e3, 15.0, 256.0, t4), arc)
                    - Math.sin(lat0 * 6.0) * (e4 * 35.0 / 3072.0)) * a1) / (t2 * a1);

            double nu = 1.0 - e2;

            // For example, a factor of 0.00669438 gives sqrt(nu) = 0.996647, so q1 =
            // 0.003353/1.996647, about 0.001679; its powers weight the correction terms.
            double q1 = (1.0 - Math.sqrt(nu)) / (Math.sqrt(nu) + 1.0);

            final double q2 = q1*q1;
            final double q3 = q2 * q1;
            final double q4 = q2 * q2;

            // Footpoint latitude.
            double phi_f = androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(mu, 8.0, q4 * 1097.0 / 512.0,
                    androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(mu, 6.0, q3 * 151.0 / 96.0,
                    androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(mu, 4.0, q2 * 21.0 / 16.0 - 55.0 * q4 / 32.0,
                    androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(mu, 2.0, q1 * 3.0 / 2.0 - 27.0 * q3 / 32.0, mu))));

            double s1 = Math.sin(phi_f) * e2;
            // nu_r uses the square root of 1 - factor*sin²(phi_f), and rho uses the 1.5 power
            // scaled by nu. With a factor of 0, both equal a1.
            double nu_r = a1 / Math.sqrt(1.0 - Math.sin(phi_f) * s1);

            double s2 = Math.sin(phi_f) * e2;
            double rho = nu * a1 / Math.pow(1.0 - Math.sin(phi_f) * s2, 1.5);
            double tan = Math.tan(phi_f);
            double tf2 = tan * tan;

            // b1 is the easting offset in units of nu_r, and b2 scales the latitude correction by
            // tan(phi_f)*nu_r/rho.
            double b1 = (x - falseEasting) / nu_r;
            double b2 = Math.tan(phi_f) * nu_r / rho;
            final double b1p2 = b1 * b1;
            final double c3 = tf2 * 3.0 + 1.0;
            final double b1p3 = b1p2 * b1;
            final double b1p4 = b1p3 * b1;

            // Longitude takes the b1 series up to its fifth power, divided by cos(phi_f) and added
            // to lon0. Latitude subtracts terms up to the fourth power, times b2, from the
            // footpoint.
            double lambda = (b1p4 * b1 * (c3 * tf2) / 15.0 + (b1 - b1p3 * tf2 / 3.0)) / Math.cos(phi_f) + lon0;
            double phi = phi_f - (b1p2 / 2.0 - c3 * b1p4 / 24.0) * b2;

            outputPoint.latitude = phi;
            outputPoint.longitude = lambda;

            success = true;
        } else {
            success = false;
        }

        if(!success) outputPoint.setZero();

        return success;
    }

    @Override
    public String translate(String alias) {
        ProjectionRegistry source = this.nameSourceRef.get();
        // Looking up the alias depends on the registry still being reachable through the weak
        // reference.
        return source == null ? alias : source.lookupString(alias);
    }

    @Override
    public boolean reset() {
        this.projection = null;
        // Clears the projection and restores the default parameters before loadParams. If the
        // transform is already resolved, nothing is stored.
        this.params = (new ProjectionParams7()).copy();
        return this.loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_CS;
    }

    @Override
    protected boolean loadParams() {
        // A resolved transform skips storage. An undefined one (empty or temporary code) returns
        // true without touching the database.
        boolean success = this.resolved;
        if(success) return true;

        if(this.isUndefined()) return true;

        // Save projection information.
        success = true;

        {
            SqliteHelper db = this.databaseRef3.get();
            ProjectionParams7 p = this.getParams();
            // The order is easting, northing, origin latitude, origin longitude, which is the same
            // order selectTransform reads back.
            String[] args = new String[4];
            args[0] = String.valueOf(p.falseEasting);
            args[1] = String.valueOf(p.falseNorthing);
            args[2] = String.valueOf(p.originLatitude);
            args[3] = String.valueOf(p.originLongitude);

            int alias = this.getTransformId();
            // With an existing ID, the save counts as a success only if it returns that same ID.
            // Otherwise any non-negative returned ID is adopted as this transform's ID.
            if(alias >= 0){
                // Update the stored projection.
                int id = ProjectionQueries.saveProjection(db, alias, this, args);
                success = id == alias;
            }else{
                // Store as a new projection record.
                alias = ProjectionQueries.saveProjection(db, -1, this, args);
                if(alias >= 0) this.setTransformId(alias);
                else success = false;
            }
        }

        return success;
    }

    @Override
    public boolean computeParams(LatLon p1, LatLon p2, double[] t1, double[] t2, double[] t3) {
        boolean success = false;

        ProjectionParams7 p = this.getParams();

        ProjectionModel projection = this.projection;
        if(projection != null){
            GeodeticConverter.ConversionState st = new GeodeticConverter.ConversionState();
            st.ellipsoid =  projection.getEllipsoid();
            // Both points go through the same state object; only latitude and longitude change
            // between the two convertToLatLon calls.
            st.northing = p.originLatitude;
            st.centralLongitude = p.originLongitude;
            st.originLatitude = p.falseNorthing;
            st.falseEasting = p.falseEasting;
            st.latitude = p1.latitude;
            st.longitude = p1.longitude;

            GeodeticConverter.convertToLatLon(st);

            double x1 = st.longitudeResult;
            double y1 = st.latitudeResult;

            st.latitude = p2.latitude;
            st.longitude = p2.longitude;

            GeodeticConverter.convertToLatLon(st);

            double x2 = st.longitudeResult;
            double y2 = st.latitudeResult;

            // Mean latitude of both points.
            double lat = (p1.latitude + p2.latitude) * 0.5;

            double k[] = new double[1];
            double conv[] = new double[1];
            // This call fills t1 along with k and conv. On failure, t2 and t3 are left unchanged.
            success = projection.getScaleAndConvergence(lat, t1, k, conv);

            if(success){
                // Get the direction between the projected points.
                double dx = (x2 - x1);
                double dy = (y2 - y1);
                double angle = 0.0;
                // With no x difference, the angle is 0 when dy is zero or positive and π when dy
                // is negative. Otherwise atan2 is passed through compassToMath.
                if (dx == 0.0) {
                    if (dy < 0.0) {
                        angle = Math.PI;
                    }
                }else {
                    double arg = Math.atan2(dy, dx);
                    angle = GeoMath.compassToMath(arg);
                }

                double cos = Math.cos(angle);
                t2[0] = Ratios.scaledRatio(cos, cos, TrigPowerMath.cosPow(lat, 2.0, st.ellipsoid.factor), 1.0, conv[0]);

                // Compute the grid scale.
                double falseEasting = st.falseEasting;
                // The grid scale uses t1[0] and both projected x values measured from the false
                // easting.
                t3[0] = GridConverter.gridScale(1.0, t1[0], x1 - falseEasting, x2 - falseEasting);
            }
        }

        return success;
    }

    public ProjectionParams7 getParams() {
        // Callers get a copy, so changes must go through the fields inside this class.
        return this.params.copy();
    }

    protected boolean selectTransform(int alias) {
        // The ID is stored before the lookup, so it stays changed even when the method returns
        // false because no code was found.
        this.transformId = alias;

        {
            SqliteHelper db = this.databaseRef3.get();
            this.transformCode = ProjectionQueries.getProjectionUid(db, this.transformId);
        }

        if (CoordOriginWriter.isEmpty(this.transformCode)) {
            return false;
        } else {
            // A temporary code keeps the current parameters and still returns true. When the query
            // returns fewer than four values, the defaults are used.
            if (!this.isUndefined()) {
                SqliteHelper db = this.databaseRef3.get();
                int id = this.transformId;
                ProjectionParams7 p = new ProjectionParams7();
                String[] a;
                if ((a = ProjectionQueries.getProjectionParams(db, id)) != null && a.length >= 4) {
                    p.falseEasting = Double.parseDouble(a[0]);
                    p.falseNorthing = Double.parseDouble(a[1]);
                    p.originLatitude = Double.parseDouble(a[2]);
                    p.originLongitude = Double.parseDouble(a[3]);
                }

                this.params = p;
            }

            return true;
        }
    }

    @Override
    public void setListener(ResettableInt listener) {
        // The listener is reset immediately and no reference to it is kept.
        listener.reset();
    }

    @Override
    public boolean setSystem(ProjectionModel projection) {
        // A null projection is accepted and still returns true; it makes later conversions fail.
        this.projection = projection;

        return true;
    }
}
