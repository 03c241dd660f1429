/*
 * Shifts geodetic coordinates between two datums using a pair of grid files, one per direction,
 * loaded lazily from the application's data directory. convertProjected uses the forward grid and
 * convertPlanar the inverse grid, both through the synchronized applyGridShift, which reuses one
 * GridTransformState and works in degrees while points carry radians. If either grid cannot be
 * loaded, the output receives the input values and false is returned. The two Point3D conversions
 * only copy their input. reset restores the two default file names and saves parameters.
 */
package geodesy2;

import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Point3D;
import com.bratania.cube.CubeApplication;
import gridshift.GridTransformState;
import gridshift.NtvGrid;
import survey.network.MatrixHolder;

import java.lang.ref.WeakReference;

public class OperationHost extends AbstractTransform implements CoordinateTransform {
    private final WeakReference<SettingsProvider> grid;
    /**
     * One state object is shared by both directions; applyGridShift is synchronized so concurrent
     * calls cannot overwrite it mid-transform.
     */
    private final GridTransformState inverseCache = new GridTransformState();
    private NtvGrid forwardGrid;
    protected String[] gridFiles;
    private NtvGrid inverseGrid;

    public OperationHost(SettingsProvider provider) {
        super(((ProjectionCache) provider).getOwner());
        this.grid = new WeakReference<SettingsProvider>(provider);
        // Only entries 0 and 1 are read by loadGrids. Changing a name does not reload a grid that
        // is already loaded, because loading happens only while a grid is null.
        this.gridFiles = new String[]{"ostn15_ntv2_etrstoosgb.gsb", "ostn15_ntv2_osgbtoetrs.gsb", "", ""};
        this.forwardGrid = null;
        this.inverseGrid = null;
    }

    private synchronized boolean applyGridShift(boolean forward, GeodeticPoint input, GeodeticPoint output) {
        double latitude = input.latitude;
        double longitude = input.longitude;
        double height = input.altitude;
        boolean loaded = loadGrids();
        if (loaded) {
            double lat = Math.toDegrees(latitude);
            double lon = Math.toDegrees(longitude);
            GridTransformState state = this.inverseCache;
            state.setLatitude(lat);
            state.setLongitude(lon);

            // If the grid transform fails, lat and lon keep the input degrees, so the output
            // equals the input after a degree-radian round trip while true is still returned,
            // since the result only reports loading.
            boolean success = forward ? this.forwardGrid.transform(state) : this.inverseGrid.transform(state);
            if (success) {
                state = this.inverseCache;
                lat = state.getLatitude();
                lon = state.getLongitude();
            }
            latitude = GeoMath.degreesToRadians(lat);
            longitude = GeoMath.degreesToRadians(lon);
        }

        // Height is passed through unchanged in every case.
        output.set(latitude, longitude, height);
        return loaded;
    }

    // Loads the forward and inverse grid files on first use.
    private boolean loadGrids() {
        boolean hasGrid = false;
        // A failed load sets the grid back to null, so it is retried on the next call.
        if (this.forwardGrid == null || this.inverseGrid == null) {
            SessionConfig config = getContext().getCoordinates();
            if (this.forwardGrid == null) {
                // The path is the data directory plus "assets_csc/" plus the file name;
                // config.source must be the application type or the cast throws.
                String filePath = ((CubeApplication) config.source).getDataDirectory() + "assets_csc/" + this.gridFiles[0];
                try {
                    this.forwardGrid = new NtvGrid();
                    this.forwardGrid.load(filePath);
                } catch (Exception e) {
                    this.forwardGrid = null;
                }
            }
            if (this.inverseGrid == null) {
                String filePath = ((CubeApplication) config.source).getDataDirectory() + "assets_csc/" + this.gridFiles[1];
                try {
                    this.inverseGrid = new NtvGrid();
                    this.inverseGrid.load(filePath);
                } catch (Exception e) {
                    this.inverseGrid = null;
                }
            }
        }
        // True only when both grids are loaded.
        if (this.forwardGrid == null || this.inverseGrid == null) {
            return hasGrid;
        }
        return true;
    }

    @Override
    public boolean convertGeodetic(Point3D input, Point3D output, TransformParams params) {
        // Copies the input and returns false to report that no conversion was done.
        output.copyFrom(input);
        output.zCoord = input.zCoord;
        return false;
    }

    @Override
    public void setTextValue(int index, String value) {
        // index must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
        this.gridFiles[index] = value;
    }

    @Override
    public String translate(String key) {
        SettingsProvider provider = this.grid.get();
        if (provider == null) {
            return key;
        }
        return provider.lookupString(key);
    }

    @Override
    public boolean reset() {
        this.gridFiles[0] = "ostn15_ntv2_etrstoosgb.gsb";
        this.gridFiles[1] = "ostn15_ntv2_osgbtoetrs.gsb";
        return loadParams();
    }

    @Override
    public boolean convertProjected(GeodeticPoint input, GeodeticPoint output, TransformParams params) {
        boolean result = applyGridShift(true, input, output);
        if (result == false) {
            output.copyFrom(input);
        }
        return result;
    }

    @Override
    public String getLabel(int index) {
        return this.gridFiles[index];
    }

    @Override
    public int getSize() {
        return 7;
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    protected void finalize() throws Throwable {
        this.forwardGrid = null;
        this.inverseGrid = null;
        super.finalize();
    }

    @Override
    public boolean convertPlanar(GeodeticPoint input, GeodeticPoint output, MatrixHolder matrix) {
        boolean result = applyGridShift(false, input, output);
        if (result == false) {
            output.copyFrom(input);
        }
        return result;
    }

    @Override
    protected boolean loadParams() {
        if (this.resolved) {
            return true;
        }
        if (isUndefined()) {
            return true;
        }
        int result = androidx.lifecycle.TableAndVectorUtils.saveCscsRow(this.databaseRef.get(), this.transformId, this);
        if (this.transformId < 0) {
            if (result < 0) {
                return false;
            }
            this.transformId = result;
        }
        return true;
    }

    @Override
    public boolean convertEllipsoidal(Point3D input, Point3D output, MatrixHolder matrix) {
        output.copyFrom(input);
        output.zCoord = input.zCoord;
        return false;
    }
}
