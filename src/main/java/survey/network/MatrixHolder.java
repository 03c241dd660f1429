/*
 * Type-tagged wrapper: kind records what data holds, 0 a linalg matrix, 1 a vector, 6 a byte
 * array, and each method casts data to the type it expects, so a mismatch throws
 * ClassCastException. multiply and multiplyVector return new holders, while setIdentity, setZero
 * and the setters change data in place.
 */
package survey.network;

import com.bratania.stxrefsys.ProjectionType;
import geo.krovak.KrovakOrientation;
import util.MathUtils;
import dxf.DxfSettings;
import java.util.Arrays;

public class MatrixHolder
{
    public MatrixHolder(linalg.Matrix matrix)
    {
        this.kind = 0;
        this.data = matrix;
    }

    public MatrixHolder(org.apache.commons.math3.linear.ArrayRealVector vector)
    {
        this.kind = 1;
        this.data = vector;
    }

    /**
     * With copy false the holder shares the caller's array, so later writes through either are
     * seen by both; a null array throws when copy is true.
     */
    public MatrixHolder(byte[] bytes, boolean copy)
    {
        this.kind = 6;
        this.data  = copy ? Arrays.copyOf(bytes, bytes.length) : bytes;
    }

    /**
     * The backing array starts at zeros; a negative i throws NegativeArraySizeException.
     */
    public MatrixHolder(int i)
    {
        this.kind = 1;
        double[] arr = new double[i];
        data = linalg.MatrixFactory.createVector(arr);
    }

    public MatrixHolder(int rows, int cols)
    {
        this.kind = 0;
        // the matrix implementation is chosen by element count
        if (rows * cols <= 4096)
        {
            // 64×64 = 4096 elements stays on Matrix2, while 65×64 = 4160 uses BlockMatrix; a
            // product that overflows to a negative int also takes this branch.
            data = new linalg.Matrix2(rows, cols);
        }
        else
        {
            data = new linalg.BlockMatrix(rows, cols);
        }
    }

    /**
     * settings is never read; the stored object depends only on kind, and kind 7 leaves data at
     * its default null.
     */
    public MatrixHolder(int kind, DxfSettings settings)
    {
        this.kind = kind;
        switch (kind)
        {
            case 1:
            {
                data = "";
            }
            break;
            case 4:
                data = KrovakOrientation.KrovakModifiedSouthOrientated;
                break;
            case 5:
            {
                data = null;
                break;
            }
            case 3:
                data = ProjectionType.rs_proj_NotValid;
                break;
            case 7:
                // data stays unset
                break;
            default:
                data = "";
                break;
        }
    }

    //inner container
    public final int kind;
    public Object data;

    /**
     * Both holders must wrap linalg.Matrix; the product is wrapped as a new kind-0 holder.
     */
    public MatrixHolder multiply(MatrixHolder other)
    {
        linalg.Matrix g2 = (linalg.Matrix)data;
        linalg.Matrix g2_2 = (linalg.Matrix)other.data;

        return new MatrixHolder(g2.multiply(g2_2));
    }

    /**
     * This holder must wrap a matrix and other a vector; the result of operate becomes a new
     * kind-1 holder.
     */
    public MatrixHolder multiplyVector(MatrixHolder other)
    {
        linalg.Matrix g2 = (linalg.Matrix)data;
        org.apache.commons.math3.linear.ArrayRealVector vector = (org.apache.commons.math3.linear.ArrayRealVector)other.data;

        org.apache.commons.math3.linear.ArrayRealVector result = g2.operate(vector);

        return new MatrixHolder(result);
    }

    /**
     * Sets 1.0 where row equals column and 0.0 elsewhere, so a non-square matrix gets ones only on
     * its leading diagonal.
     */
    public void setIdentity()
    {
        int rows = 0;
        int cols = 0;

        rows    = ((linalg.Matrix)data).getRowCount();
        cols    = ((linalg.Matrix)data).getColumnCount();

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                ((linalg.Matrix)data).setEntry(i, j, i == j ? 1.0 : 0.0);
            }
        }
    }

    /**
     * Kind 0 clears every matrix entry; any other kind is treated as a vector, so byte-array or
     * placeholder data throws ClassCastException.
     */
    public void setZero()
    {
        switch (kind)
        {
            case 0:
            {
                int rows = ((linalg.Matrix)data).getRowCount();
                int cols = ((linalg.Matrix)data).getColumnCount();

                for (int i = 0; i < rows; i++)
                {
                    for (int j = 0; j < cols; j++)
                    {
                        ((linalg.Matrix)data).setEntry(i, j, 0.0);
                    }
                }
                break;
            }

            default:
            {
                int cols = ((org.apache.commons.math3.linear.ArrayRealVector)data).getDimension();

                for (int i = 0; i < cols; i++)
                {
                    ((org.apache.commons.math3.linear.ArrayRealVector)data).setEntry(i, 0.0);
                }
                break;
            }
        }
    }

    public double getVectorElement(int ndx)
    {
        return ((org.apache.commons.math3.linear.ArrayRealVector)data).getEntry(ndx);
    }

    public double getMatrixElement(int row, int col)
    {
        return ((linalg.Matrix)data).getEntry(row, col);
    }

    /**
     * mbDown true reads the int at ndx big-endian, false little-endian; the bits are then
     * reinterpreted as a float.
     */
    public float readFloat(int ndx, boolean mbDown)
    {
        int tmpInt = 0;
        byte[] dat = ((byte[])data);

        if (mbDown)
        {
            tmpInt = MathUtils.readIntBigEndian(dat, ndx);
        }
        else
        {
            tmpInt = MathUtils.readIntLittleEndian(dat, ndx);
        }

        return Float.intBitsToFloat(tmpInt);
    }

    public void setVectorElement(int ndx, double value)
    {
        ((org.apache.commons.math3.linear.ArrayRealVector)data).setEntry(ndx, value);
    }

    public void setMatrixElement(int row, int column, double value)
    {
        ((linalg.Matrix)data).setEntry(row, column, value);
    }

}
