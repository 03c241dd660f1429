/*
 * Interpolates a two-part shift from a grid file in which each node holds an easting double
 * followed by a northing double. It reuses the parent's locateCell for the header, bounds check
 * and window. It then reads both parts of the sixteen nodes and runs BicubicSpline once for each
 * part. getEasting and getNorthing hold current values only after load returns 0.
 */
package geo.transform;

import com.bratania.cube.CubeApplication;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class GridShiftReader extends GridFileInterpolator
{
    /**
     * Interpolated shift components, kept apart from the lookup point that the parent stores.
     */
    private double easting;

    private double northing;

    private String shiftGridFile;

    public GridShiftReader(double easting, double northing, GridFileAccess source, String shiftGridFile)
    {
        // The parent stores its first argument in east and its second in north, so here easting
        // becomes the x coordinate and northing becomes y.
        super(northing, easting, source, shiftGridFile);
        this.shiftGridFile = shiftGridFile;
    }

    @Override
    public int load()
    {
        try
        {
            double gridEastingValues[] = new double[17];
            double gridNorthingValues[] = new double[17];
            RandomAccessFile randomAccessFile = ((CubeApplication)source).openRomaniaFile(shiftGridFile, "r");
            // If no file object comes back, locateCell throws past its IOException handler, and
            // the outer catch returns -1.
            if (locateCell(randomAccessFile) != 0)
            {
                randomAccessFile.close();
                return -1;
            }
            boolean isOutofBorder = false;
            try
            {
                for (int i = 1; i <= 16; i++)
                {
                    // Each node takes 16 bytes after the 48-byte header, with easting at 48 + (g −
                    // 1)·16 and northing 8 bytes later; for node 3 these are offsets 80 and 88.
                    randomAccessFile.seek((gridIndices[i] * 16L - 16L) + 48L);
                    double gridEastingValue = GridFileInterpolator.readLittleEndianDouble(randomAccessFile);
                    // A truncated value of 999 in either part flags the window, and load returns
                    // -1 after the loop.
                    if (Math.round((int) gridEastingValue) == 999)
                        isOutofBorder = true;
                    gridEastingValues[i] = gridEastingValue;

                    randomAccessFile.seek((gridIndices[i] * 16L - 8L) + 48L);
                    double gridNorthingValue = GridFileInterpolator.readLittleEndianDouble(randomAccessFile);
                    if (Math.round((int) gridNorthingValue) == 999)
                        isOutofBorder = true;
                    gridNorthingValues[i] = gridNorthingValue;
                }

                randomAccessFile.close();
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                randomAccessFile.close();
                return -1;
            }
            if (isOutofBorder)
            {
                System.out.println("Error: Outside of border");
                return -1;
            }
            BicubicSpline bicubicSpline = new BicubicSpline();
            // Two value arrays are needed because interpolate overwrites its second argument;
            // coefficients is only read, so one array serves both calls.
            bicubicSpline.interpolate(coefficients, gridEastingValues);
            easting = bicubicSpline.getSum();
            bicubicSpline.interpolate(coefficients, gridNorthingValues);
            northing = bicubicSpline.getSum();
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    public double getEasting()
    {
        return easting;
    }

    public double getNorthing()
    {
        return northing;
    }
}
