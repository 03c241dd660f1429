/*
 * Holds geoid grid values and answers cell reads and writes. loadGrid checks a GeoidGrid, keeps a
 * copy of it and allocates the value array. Cells then come from that array or from the grid's row
 * provider, and while a native handle is set, reads always use the row provider. Loading null
 * releases everything, including the native geoid through StxRefSysLib, and finalize does exactly
 * that.
 */
package geodesy2;

import com.bratania.stxrefsys.StxRefSysLib;
import java.lang.reflect.Array;

class GeoidGridModel implements TransformMarker {

    protected float[][] values;
    protected GeoidGrid gridInfo;
    /**
     * Native geoid handle, where 0 means none. While it is nonzero, reads go straight to the row
     * provider and writes are refused.
     */
    protected long geoidHandle;

    public GeoidGridModel() {
        this.gridInfo = new GeoidGrid(0);
        this.values = null;
        this.geoidHandle = 0L;
    }

    public boolean getCellValue(int row, int col, double[] result)
    {
        boolean found;
        if (this.geoidHandle == 0L) {
            // No values or an index outside the grid gives false with result 0; a row equal to
            // rows is already outside.
            if (this.values == null || row < 0 || row >= this.gridInfo.rows || col < 0 || col >= this.gridInfo.cols) {
                found = false;
                result[0] = 0.0D;
            } else {
                GeoidGrid.RowProvider rowProvider = this.gridInfo.rowProvider;

                if (rowProvider == null) {
                    result[0] = this.values[row][col];
                } else {
                    result[0] = rowProvider.getRow(row)[col];
                } 
                found = true;
            } 
        } else {
            result[0] = this.gridInfo.rowProvider.getRow(row)[col];
            found = true;
        } 
        return found;
    }

    public boolean loadGrid(GeoidGrid grid)
    {
        boolean accepted = true;
        // State is cleared when unloading or when a grid was already loaded, so a failed load
        // after that leaves the model empty.
        if (grid == null || this.values != null) {
            if (this.values != null)
                this.values = null; 
            this.gridInfo.kind = 0;
            this.gridInfo.cols = 0;
            this.gridInfo.rows = 0;
            this.gridInfo.params = null;
            this.gridInfo.rowProvider = null;
        } 
        if (this.geoidHandle != 0L) {
            StxRefSysLib.refsys_freegeoid(this.geoidHandle);
            this.geoidHandle = 0L;
        } 
        if (grid != null) {
            boolean sizesValid;
            // A grid needs at least 2 rows, at least 2 columns and non-null params; kinds other
            // than 1 to 5 pass on this check alone.
            if (grid.rows > 1 && grid.cols > 1 && grid.params != null) {
                sizesValid = true;
            } else {
                sizesValid = false;
            } 
            accepted = sizesValid;
            if (sizesValid) {
                switch (grid.kind) {
                    case 1:
                    case 3:
                    case 4:
                    case 5: {
                        GeoidGrid.ExtentParams extent = (GeoidGrid.ExtentParams) grid.params;
                        boolean ordered = extent.minX <= extent.maxX && extent.minY <= extent.maxY;
                        boolean positive = extent.cellWidth > 0.0D && extent.cellHeight > 0.0D;
                        accepted = positive & ordered;
                        break;
                    }

                    // Kind 2 grids are always rejected.
                    case 2:
                        ((GeoidGrid.PlainParams)grid.params).getClass();
                        accepted = false;
                        break;
                } 
            } 
            if (accepted) {
                // The value array starts zero-filled: rows × cols without a row provider, or a
                // fixed 3 × 3 with one.
                this.gridInfo = grid.copy();
                if (this.gridInfo.rowProvider == null) {
                    this.values = (float[][])Array.newInstance(Float.TYPE, new int[] { this.gridInfo.rows, this.gridInfo.cols });
                } else {
                    this.values = (float[][])Array.newInstance(Float.TYPE, new int[] { 3, 3 });
                }
            }
        }

        return accepted;
    }

    public void flipVertical() {
        if (this.values != null) {

            int cRows = this.values.length;
            int cCols = this.values[0].length;

            // Swaps row i with row rows−1−i. With 5 rows, rows 0 and 4 swap, rows 1 and 3 swap,
            // and row 2 stays.
            for (int i = 0; i < cRows / 2; i++) {
                for (int j = 0; j < cCols; j++) {
                    float f = this.values[i][j];
                    this.values[i][j] = this.values[cRows - i - 1][j];
                    this.values[cRows - i - 1][j] = f;
                }
            }
        }
    }

    public boolean isLoaded() {
        if (this.values != null || this.geoidHandle != 0L) {
            return true;
        }
        return false;
    }

    public boolean setCellValue(int row, int col, double value)
    {
        // Writes go only to the in-memory array and are narrowed to float; grids served by a row
        // provider or native handle refuse them.
        if (this.geoidHandle == 0L && this.gridInfo.rowProvider == null && this.values != null && row < this.gridInfo.rows && col < this.gridInfo.cols) {
            this.values[row][col] = (float)value;
            return true;
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs the unload path, which frees the native handle and drops the values.
        loadGrid(null);
        super.finalize();
    }
}
