package linalg;

import org.apache.commons.math3.linear.BlockRealMatrix;

/**
 * A block matrix (commons-math3 BlockRealMatrix, for large matrices) with the linalg.Matrix operations.
 */
public class BlockMatrix extends BlockRealMatrix implements Matrix {
    public BlockMatrix(int rows, int columns) {
        super(rows, columns);
    }
}
