package geodesy2;

import app.files.GeoMath;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Builds a geoid grid from an ArcInfo ASCII raster, with header values in degrees and stored
 * bounds in radians.
 */
public class AsciiGridReader {

    /*
     * Method: load
     *
     * Description:
     *
     * Looks for an ASCII text file with an ArcInfo header and directly creates
     * an internal grid from it, after a few tests on the input to avoid
     * screwing up with invalid data. The ArcInfo file is deemed invalid when
     * one of the following occurs:
     *
     * 1) NCOLS or NROWS is missing, or it specifies less than 3 columns or rows;
     * 2) A format error appears in a header line;
     * 3) Both XLLCENTER and XLLCORNER are missing, or the X origin is out of range;
     * 4) Both YLLCENTER and YLLCORNER are missing, or the Y origin is out of range;
     * 5) The X origin + cell size * (ncols - 1) is out of range or less than the X origin;
     * 6) The Y origin + cell size * (nrows - 1) is out of range or less than the Y origin;
     * 7) CELLSIZE is missing;
     * 8) NODATA_VALUE is present but empty.
     *
     * If the file passes all those tests but contains invalid codes for the
     * values, loading fails; a truncated file is not detected.
     *
     * Grid header may contain a NODATA_VALUE line. When present, it specifies
     * the special value that marks grid data over which a valid value has not
     * been found. Default is "-999.0", if not present.
     *
     */
    public static boolean load(String filePath, TransformMarker sink) {
        // Input file
        File file = new File(filePath);
        // A missing, unreadable or directory path returns false without opening anything.
        boolean success = file.exists() && !file.isDirectory() && file.canRead();
        if (success) {
            RandomAccessFile stream = null;
            try {
                stream = new RandomAccessFile(file, "r");
            } catch (Exception ex) {
                success = false;
            }
            if (success) {
                try {
                    success = AsciiGridReader.parseGrid(stream, sink);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    // The stream is closed on every path after opening, and errors from close are
                    // ignored.
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        return success;
    }

    private static boolean parseGrid(RandomAccessFile stream, TransformMarker sink) {
        try {
            final String DEFAULT_NODATA = "-999.0";
            String nodata = DEFAULT_NODATA;
            double dx = Double.NaN;
            double dy = Double.NaN;
            double xMin = Double.NaN;
            double yMin = Double.NaN;
            int rows = -1;
            int cols = -1;
            boolean xMinIsCenter = false;
            boolean yMinIsCenter = false;
            String firstNumberLine = null;
            while (true) {
                String headerLine = stream.readLine();
                if (headerLine == null) {
                    break;
                }
                // Keywords are upper-cased, so the header matches in any case. Each keyword needs
                // a following space; a tab separator is not recognised.
                headerLine = headerLine.trim().toUpperCase();
                if (headerLine.isEmpty()) {
                    // A blank line ends the header. Values then start from the next line read.
                    break;
                }
                // The header ends at the first line not starting with a letter
                char firstChar = headerLine.charAt(0);
                // A line starting with a digit, sign or dot is the first data line. It is kept so
                // its values are not lost.
                if ((firstChar < 'A') || (firstChar > 'Z')) {
                    firstNumberLine = headerLine;
                    break;
                }
                if (headerLine.startsWith("NCOLS ")) {
                    // The count is parsed as a double and truncated: "4.0" gives 4 and "3.9" gives
                    // 3.
                    cols = (int) Double.parseDouble(headerLine.substring(6));
                } else if (headerLine.startsWith("NROWS ")) {
                    rows = (int) Double.parseDouble(headerLine.substring(6));
                } else if (headerLine.startsWith("XLLCENTER ")) {
                    xMin = Double.parseDouble(headerLine.substring(10));
                    xMinIsCenter = true;
                } else if (headerLine.startsWith("YLLCENTER ")) {
                    yMin = Double.parseDouble(headerLine.substring(10));
                    yMinIsCenter = true;
                } else if (headerLine.startsWith("XLLCORNER ")) {
                    xMin = Double.parseDouble(headerLine.substring(10));
                    xMinIsCenter = false;
                } else if (headerLine.startsWith("YLLCORNER ")) {
                    yMin = Double.parseDouble(headerLine.substring(10));
                    yMinIsCenter = false;
                } else if (headerLine.startsWith("CELLSIZE ")) {
                    dx = Double.parseDouble(headerLine.substring(9));
                    // A single CELLSIZE applies to both axes.
                    dy = dx;
                } else if (headerLine.startsWith("NODATA_VALUE ")) {
                    nodata = headerLine.substring(13).trim();
                }
            }
            boolean success = (cols > 2)
                    && (rows > 2)
                    && !Double.isNaN(xMin)
                    && !Double.isNaN(yMin)
                    && !Double.isNaN(dx)
                    && !nodata.isEmpty();
            if (success) {
                // Corner origins are moved to the center of the first cell
                if (!xMinIsCenter) {
                    // For example, XLLCORNER 10.0 with cell size 0.5 gives a first-cell center of
                    // 10.25.
                    xMin += dx * 0.5;
                }
                if (!yMinIsCenter) {
                    yMin += dy * 0.5;
                }
            } else {
                /* Failure */
                return false;
            }

            // Upper bounds from the cell size and the row and column counts
            double yMax = (yMin + ((rows - 1) * dy));
            double xMax = (xMin + ((cols - 1) * dx));
            // A negative cell size makes a maximum fall below its minimum, so the check fails.
            success
            = (yMin >= -90.0) && (yMin <= 90.0)
            && (xMin >= -360.0) && (xMin <= 360.0)
            && (yMax >= -90.0) && (yMax <= 90.0)
            && (xMax >= -360.0) && (xMax <= 360.0)
            && (yMin <= yMax)
            && (xMin <= xMax);
            if (!success) {
            	 /* Failure */
                return false;
            }

            double latMin = GeoMath.degreesToRadians(yMin);
            double lonMin = GeoMath.degreesToRadians(xMin);
            double latMax = GeoMath.degreesToRadians(yMax);
            double lonMax = GeoMath.degreesToRadians(xMax);

            GeoidGrid model = new GeoidGrid(5);
            model.rows = rows;
            model.cols = cols;
            GeoidGrid.ExtentParams extent = (GeoidGrid.ExtentParams) model.params;
            // Latitude goes into the X fields and longitude into the Y fields of the extent.
            extent.minX = latMin;
            extent.maxX = latMax;
            extent.minY = lonMin;
            extent.maxY = lonMax;
            extent.cellWidth = GeoMath.degreesToRadians(dx);
            extent.cellHeight = GeoMath.degreesToRadians(dy);
            model.rowProvider = null;
            // A sink that is not a GeoidGridModel throws here. The catch below turns that into false.
            GeoidGridModel builder = (GeoidGridModel) sink;
            success = builder.loadGrid(model);
            // Values are read row by row until rows * cols cells are filled
            final int cellCount = rows * cols;
            String num;
            int cellIndex = 0;
            while (cellIndex < cellCount) {
                if (firstNumberLine == null) {
                    firstNumberLine = stream.readLine();
                    if (firstNumberLine == null) {
                        break;
                    }
                }
                num = firstNumberLine.trim();
                if (!num.isEmpty()) {
                    // Values may wrap across lines freely. Row and column come only from the
                    // running cell index.
                    String[] colValues = num.split("\\s++");
                    for (String str : colValues) {
                        int row = (cellIndex / cols);
                        int col = (cellIndex % cols);
                        // No-data matching is textual: with the default "-999.0", a value written
                        // as "-999" is parsed as a number.
                        if (str.equalsIgnoreCase(nodata)) {
                            // No-data cells are stored as zero
                            builder.setCellValue(row, col, 0.0);
                        } else {
                            builder.setCellValue(row, col, Double.parseDouble(str));
                        }
                        cellIndex++;
                    }
                }
                firstNumberLine = null;
            }
            // Cells are stored in file order, first file row at row 0. The flip runs once, after
            // all values are set.
            builder.flipVertical();
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
