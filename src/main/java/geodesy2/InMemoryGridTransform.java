/*
 * Grid transform for the in-memory geoid format. Both point conversions go through the inherited
 * applyUndulation and differ only in its boolean flag: true for convertPoint, false for
 * orthometricToEllipsoidal. The loading hooks pass straight to the superclass.
 */
package geodesy2;

import app.files.Point2D;
import app.files.Point3D;
import com.bratania.stxrefsys.GeoidFileFormat;
import com.bratania.stxrefsys.UndulationMode;

/**
 * A grid transform of the in-memory geoid file format.
 */
public class InMemoryGridTransform extends GeoidCorrector {

    /**
     * Constructor with the container of the transform.
     *
     * @param provider the container of this system
     */
    public InMemoryGridTransform(CoordinateRegistry provider) {
        super(provider);
    }

    @Override
    public boolean convertPoint(UndulationMode mode, Point3D input, Point3D output) {
        return this.applyUndulation(mode, true, input, output);
    }

    @Override
    protected boolean loadParams() {
        return super.loadParams();
    }

    @Override
    protected boolean loadFromDatabase(boolean force) {
        return super.loadFromDatabase(force);
    }

    @Override
    protected boolean loadById(int idNum) {
        return super.loadById(idNum);
    }

    @Override
    public boolean orthometricToEllipsoidal(UndulationMode mode, Point3D input, Point3D output) {
        return this.applyUndulation(mode, false, input, output);
    }

    @Override
    public GeoidFileFormat getFormat() {
        return GeoidFileFormat.rs_gmdff_InMemory;
    }

    @Override
    public boolean interpolateUndulation(UndulationMode mode, Point2D input, double[] undulation) {
        boolean found = false;
        // The first array slot is the output, and it is written before returning, so a caller
        // reading it after the false result sees 0.0 rather than whatever it held before.
        undulation[0] = 0.0;
        return found;
    }

    @Override
    public int getGridKind() {
        return 2;
    }
}
