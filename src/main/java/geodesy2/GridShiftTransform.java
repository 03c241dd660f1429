/*
 * Shifts geodetic points between two datums using a latitude-shift grid and a longitude-shift
 * grid, opened by NadconGrid from files named in gridNames under the session's note path. The
 * grids are opened on first use and cached; one that fails to open stays null and is retried on
 * the next call. convertProjected applies the shift forward and convertPlanar in reverse, while
 * the two Point3D methods only copy the input and return false.
 */
package geodesy2;

import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Point3D;
import geo.nadcon.NadconGrid;
import java.lang.ref.WeakReference;
import survey.network.MatrixHolder;

public class GridShiftTransform extends AbstractTransform implements CoordinateTransform {
    private NadconGrid gridA;
    private NadconGrid gridB;
    private final WeakReference<SettingsProvider> ownerRef;
    /**
     * Slots 0 and 1 name the latitude and longitude grids; renaming them after the grids are open
     * has no effect, since loadGrids only opens grids that are still null.
     */
    protected String[] gridNames;

    public GridShiftTransform(SettingsProvider settingsProvider) {
        super(((ProjectionCache) settingsProvider).getOwner());
        this.ownerRef = new WeakReference<>(settingsProvider);
        this.gridNames = new String[]{"slovakia_jtsk03_to_jtsk.las", "slovakia_jtsk03_to_jtsk.los", "", ""};
        this.gridA = null;
        this.gridB = null;
    }

    /**
     * Synchronized so loading and interpolation run one thread at a time. Input is in radians and
     * shifts come back in arc-seconds; forward adds the latitude shift and subtracts the longitude
     * shift, reverse does the opposite, so forward with 3.6 seconds on both moves latitude by
     * +0.001° and longitude by -0.001°.
     */
    private boolean applyGridShift(boolean forward, GeodeticPoint sourcePoint, GeodeticPoint destPoint) {
        synchronized (this) {
            double latitude = sourcePoint.latitude;
            double longitude = sourcePoint.longitude;
            double height = sourcePoint.altitude;

            boolean gridsLoaded = this.loadGrids();
            if (gridsLoaded) {
                double latDeg = Math.toDegrees(latitude);
                double lonDeg = Math.toDegrees(longitude);
                double latShiftSec = this.gridA.interpolate(latDeg, lonDeg);
                double lonShiftSec = this.gridB.interpolate(latDeg, lonDeg);

                // A NaN shift on either grid leaves the point unchanged, yet the method still
                // returns true because the grids are loaded.
                if (!Double.isNaN(latShiftSec) && !Double.isNaN(lonShiftSec)) {
                    // the longitude shift is applied with the opposite sign of the latitude shift
                    double latSign = forward ? 1 : -1;
                    double lonSign = forward ? -1 : 1;
                    double latShiftDeg = GeoMath.secondsToDegrees(latShiftSec * latSign);
                    double lonShiftDeg = GeoMath.secondsToDegrees(lonShiftSec * lonSign);
                    latitude = GeoMath.degreesToRadians(latDeg + latShiftDeg);
                    longitude = GeoMath.degreesToRadians(lonDeg + lonShiftDeg);
                }
            }

            // destPoint is written on every path, with the height passed through.
            destPoint.set(latitude, longitude, height);
            return gridsLoaded;
        }
    }

    private boolean loadGrids() {
        if (this.gridA != null && this.gridB != null) return true;

        SessionConfig sessionConfig = getContext().getCoordinates();
        if (this.gridA == null) {
            String path = sessionConfig.note + this.gridNames[0];
            try {
                this.gridA = NadconGrid.open(path, 2);
            } catch (Exception e) {
                this.gridA = null;
            }
        }

        if (this.gridB == null) {
            String path = sessionConfig.note + this.gridNames[1];
            try {
                this.gridB = NadconGrid.open(path, 3);
            } catch (Exception e) {
                this.gridB = null;
            }
        }

        return this.gridA != null && this.gridB != null;
    }

    /**
     * Copies the point unchanged and returns false, so callers see no conversion for Point3D
     * input.
     */
    @Override
    public boolean convertGeodetic(Point3D in, Point3D out, TransformParams params) {
        out.copyFrom(in);
        out.zCoord = in.zCoord;
        return false;
    }

    @Override
    public void setTextValue(int i, String value) {
        this.gridNames[i] = value;
    }

    @Override
    public int getSize() {
        return 6;
    }

    @Override
    public String translate(String s) {
        SettingsProvider provider = this.ownerRef.get();
        return provider == null ? s : provider.lookupString(s);
    }

    @Override
    protected void finalize() throws Throwable {
        this.gridA = null;
        this.gridB = null;
        super.finalize();
    }

    @Override
    public int getKind() {
        return 3;
    }

    /**
     * Restores only the two grid names; grids already open stay cached and slots 2 and 3 keep
     * their values.
     */
    @Override
    public boolean reset() {
        this.gridNames[0] = "slovakia_jtsk03_to_jtsk.las";
        this.gridNames[1] = "slovakia_jtsk03_to_jtsk.los";
        return this.loadParams();
    }

    @Override
    public boolean convertProjected(GeodeticPoint projected, GeodeticPoint geodetic, TransformParams params) {
        // On failure the input is copied, so the output always holds a point.
        boolean applied = this.applyGridShift(true, projected, geodetic);
        if (!applied) geodetic.copyFrom(projected);
        return applied;
    }

    @Override
    public String getLabel(int i) {
        return this.gridNames[i];
    }

    @Override
    public boolean convertPlanar(GeodeticPoint geodetic, GeodeticPoint projected, MatrixHolder matrixHolder) {
        boolean applied = this.applyGridShift(false, geodetic, projected);
        if (!applied) projected.copyFrom(geodetic);
        return applied;
    }

    /**
     * Saves the row unless resolved or undefined; a returned id is adopted only when none was
     * assigned, and for an existing id the returned value is ignored.
     */
    @Override
    protected boolean loadParams() {
        if (this.resolved) return true;
        if (isUndefined()) return true;

        int id = androidx.lifecycle.TableAndVectorUtils.saveCscsRow(this.databaseRef.get(), this.transformId, this);
        if (this.transformId < 0) {
            if (id < 0) return false;
            this.transformId = id;
        }
        return true;
    }

    @Override
    public boolean convertEllipsoidal(Point3D src, Point3D dst, MatrixHolder params) {
        dst.copyFrom(src);
        dst.zCoord = src.zCoord;
        return false;
    }
}
