/*
 * Describes a geoid grid: its kind, its row and column counts, parameters that depend on the kind,
 * and an optional row provider that serves rows instead of an in-memory array. The constructor
 * picks the parameter class from the kind. copy produces a grid whose parameter object is cloned
 * separately, while the other fields are copied by Object.clone.
 */
package geodesy2;

import java.io.RandomAccessFile;

public class GeoidGrid implements Cloneable {
    
    public int cols;
    public int kind;
    public int rows;
    public ParamsBase params;
    public RowProvider rowProvider;
    
    public GeoidGrid(int paramInt){
        this.kind = 0;
        this.cols = 0;
        this.rows = 0;
        this.params = null;
        this.rowProvider = null;
        this.kind = paramInt;
        
        // Kinds 1, 3, 4 and 5 get ExtentParams and kind 2 gets PlainParams. Any other kind leaves
        // params null, which GeoidGridModel.loadGrid rejects.
        switch (paramInt) {
        case 1 :
            this.params = new ExtentParams();
            this.rowProvider = null;
            break;

        case 3:
            this.params = new ExtentParams();
            this.rowProvider = null;
            break;

        case 5:
            this.params = new ExtentParams();
            this.rowProvider = null;
            break;

        case 4:
            this.params = new ExtentParams();
            this.rowProvider = null;
            break;

        case 2:
            this.params = new PlainParams();
            this.rowProvider = null;
        }
    }

    public GeoidGrid copy() {

        GeoidGrid gridA;

        try {
            gridA = (GeoidGrid) clone();
            // Object.clone copies fields shallowly, so params is cloned again to give the copy its
            // own extent, while the row provider stays shared.
            gridA.params = this.params.copy();
            return gridA;
        } catch (CloneNotSupportedException localCloneNotSupportedException) {
            throw new RuntimeException((Throwable) localCloneNotSupportedException);
        }
    }


    public static class GeoidFileRef implements Cloneable {
        public int cols;
        public int rows;
        public RandomAccessFile file;

        public GeoidFileRef() {
        }
    }

    /**
     * Supplies the values of one grid row per call, indexed by row number.
     */
    public abstract static class RowProvider
    {
        public abstract float[] getRow(int paramInt);
    }

    public class ParamsBase implements Cloneable {
        public ParamsBase copy() {
            try {
                return (ParamsBase) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * loadGrid requires each min to be no greater than its max, and both cell sizes to be
     * positive.
     */
    public class ExtentParams extends ParamsBase {

        double cellHeight;
        double cellWidth;
        double maxX;
        double maxY;
        double minX;
        double minY;

        public ExtentParams() {
        }

    }

    public class PlainParams extends ParamsBase {

        public PlainParams() {
        }

    }
}
