/*
 * Reads a 4×4 window of nodes from a grid file and bicubically interpolates one value at a point.
 * load opens the file through the source and calls locateCell, which reads the header, checks the
 * bounds and fills gridIndices and coefficients. load then reads the sixteen node values and
 * passes them, with the monomial terms, to BicubicSpline. A subclass reuses locateCell and the
 * shared arrays with its own record layout. getResult holds a current value only after load
 * returns 0.
 */
package geo.transform;

import com.bratania.cube.CubeApplication;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GridFileInterpolator
{
    /**
     * One-based node numbers of the window: slots 1–4 hold row longY−1, and so on up to slots
     * 13–16 for row longY+2; slot 0 is unused.
     */
    protected long gridIndices[];

    /**
     * Monomial terms x^i·y^j for the point's offset inside its cell, filled by locateCell and read
     * by BicubicSpline.
     */
    protected double coefficients[];

    protected GridFileAccess source;

    private String gridFile;

    private double east;

    private double north;

    private double result;

    /**
     * The first argument is stored in east and the second in north, and locateCell treats north as
     * the x coordinate and east as y.
     */
    public GridFileInterpolator(double north, double east, GridFileAccess source, String gridFile)
    {
        gridIndices = new long[17];
        coefficients = new double[17];
        this.east = north;
        this.north = east;
        this.source = source;
        this.gridFile = gridFile;
    }

    /**
     * Fills the buffer in reverse, which turns a little-endian double into the big-endian order
     * that DataInputStream reads.
     */
    protected static double readLittleEndianDouble(RandomAccessFile dataFile)
            throws IOException
    {
        byte bytes[] = new byte[8];
        int counter = 7;
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter--] = dataFile.readByte();
        bytes[counter] = dataFile.readByte();
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
        return dataInputStream.readDouble();
    }

    public int load()
    {
        try
        {
            double gridValues[] = new double[17];
            RandomAccessFile dataFile = ((CubeApplication)source).openRomaniaFile(gridFile, "r");
            if (dataFile == null)
                return -1;
            if (locateCell(dataFile) != 0)
            {
                dataFile.close();
                return -1;
            }
            boolean flag = false;
            try
            {
                for (int i = 1; i <= 16; i++)
                {
                    // Node g is one double at byte 48 + (g − 1)·8, after a header of six doubles;
                    // node 1 starts at offset 48.
                    dataFile.seek((gridIndices[i] * 8L - 8L) + 48L);
                    double d = readLittleEndianDouble(dataFile);
                    // A value whose truncated integer part is 999 flags the window, but all
                    // sixteen nodes are still read and the file closed before load returns -1.
                    if (Math.round((int) d) == 999)
                        flag = true;
                    gridValues[i] = d;
                }

                dataFile.close();
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                dataFile.close();
                return -1;
            }
            if (flag)
            {
                System.out.println("Error: Outside of border");
                return -1;
            }
            BicubicSpline bicubicSpline = new BicubicSpline();
            bicubicSpline.interpolate(coefficients, gridValues);
            result = bicubicSpline.getSum();
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    public double getResult()
    {
        return result;
    }

    protected int locateCell(RandomAccessFile dataFile)
    {
        try
        {
            dataFile.seek(0L);
            double bbMinX = readLittleEndianDouble(dataFile);
            double bbMaxX = readLittleEndianDouble(dataFile);
            double bbMinY = readLittleEndianDouble(dataFile);
            double bbMaxY = readLittleEndianDouble(dataFile);
            double cellSizeX = readLittleEndianDouble(dataFile);
            double cellSizeY = readLittleEndianDouble(dataFile);
            // Nodes per row: with minX 20, maxX 30 and cell size 0.5 this is round(20 + 1) = 21.
            long reducedWidth = Math.round((bbMaxX - bbMinX) / cellSizeX + 1.0D);
            // Points within one cell of any edge are rejected, because the window reaches one node
            // before the cell and two nodes after it on both axes.
            if (north <= bbMinX + cellSizeX || north >= bbMaxX - cellSizeX || east <= bbMinY + cellSizeY || east >= bbMaxY - cellSizeY)
            {
                System.out.println("Error: Outside bounding box of " + gridFile);
                return -1;
            }
            // Column and row by truncation: an x of 25.3 with minX 20 and cell size 0.5 gives
            // 10.6, so longX = 10.
            long longX = Math.abs(Math.round((int) ((north - bbMinX) / cellSizeX)));
            long longY = Math.abs(Math.round((int) ((east - bbMinY) / cellSizeY)));
            double x = north - (bbMinX + (double)longX * cellSizeX);
            double y = east - (bbMinY + (double)longY * cellSizeY);
            // Offsets are scaled to the 0..1 range of the cell: 25.3 − (20 + 10·0.5) = 0.3, and
            // 0.3 / 0.5 = 0.6.
            x /= cellSizeX;
            y /= cellSizeY;
            // terms x^i * y^j of the bicubic polynomial
            double x2 = x * x;
            double x3 = x * x * x;
            double y2 = y * y;
            double y3 = y * y * y;
            coefficients[1] = 1.0D;
            coefficients[2] = x;
            coefficients[3] = x2;
            coefficients[4] = x3;
            coefficients[5] = y;
            coefficients[6] = x * y;
            coefficients[7] = x2 * y;
            coefficients[8] = x3 * y;
            coefficients[9] = y2;
            coefficients[10] = x * y * y;
            coefficients[11] = x2 * y * y;
            coefficients[12] = x3 * y * y;
            coefficients[13] = y3;
            coefficients[14] = x * y * y * y;
            coefficients[15] = x2 * y * y * y;
            coefficients[16] = x3 * y * y * y;
            // Because node numbers are one-based, startIndex1 is the node one column before longX
            // in row longY, so the window covers columns longX−1 to longX+2 and rows longY−1 to
            // longY+2.
            long startIndex1 = longY * reducedWidth + longX;
            long startIndex2 = (longY - 1L) * reducedWidth + longX;
            long startIndex3 = (longY + 1L) * reducedWidth + longX;
            long startIndex4 = (longY + 2L) * reducedWidth + longX;
            // Slot 6 is the node at column longX and row longY, the corner that BicubicSpline
            // returns for x = y = 0.
            gridIndices[6] = startIndex1 + 1L;
            gridIndices[1] = startIndex2;
            gridIndices[2] = startIndex2 + 1L;
            gridIndices[3] = startIndex2 + 2L;
            gridIndices[4] = startIndex2 + 3L;
            gridIndices[5] = startIndex1;
            gridIndices[7] = startIndex1 + 2L;
            gridIndices[8] = startIndex1 + 3L;
            gridIndices[9] = startIndex3;
            gridIndices[10] = startIndex3 + 1L;
            gridIndices[11] = startIndex3 + 2L;
            gridIndices[12] = startIndex3 + 3L;
            gridIndices[13] = startIndex4;
            gridIndices[14] = 1L + startIndex4;
            gridIndices[15] = 2L + startIndex4;
            gridIndices[16] = startIndex4 + 3L;
            return 0;
        }
        catch (IOException e)
        {
            // A failed header read prints the trace and falls through to return -1.
            e.printStackTrace();
        }

        return -1;
    }
}
