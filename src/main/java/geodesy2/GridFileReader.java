package geodesy2;

import app.files.FileUtils;
import app.files.GeoMath;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

/**
 * Reads plain-text geoid grids with one "lon lat height" line per point, in degrees.
 */
public final class GridFileReader {

    /**
     * Makes two passes. The first finds the extents and the grid size, and the second writes each
     * height into its cell.
     */
    private static boolean parseGridFile(RandomAccessFile fileStream, TransformMarker pSink) {
        // Perform a quick scan of the file structure
        boolean result = true;
        String line;
        String[] tokens;
        int rows = 0;
        int cols = 0;
        int cols_prev = 0;
        double lon;
        double lat;
        double height;
        // The sentinels make sure the first point sets every extent and counts as the start of a
        // new row.
        double lon_prev = 99999.0;
        double lon_min = 99999.0;
        double lon_max = -99999.0;
        double lat_min = 99999.0;
        double lat_max = -99999.0;
        try {
            // Lines are split on whitespace. A line with leading whitespace gives an empty first
            // token, fails the three-token check and stops the scan.
            fileStream.seek(0);
            // read in the file a line at a time until complete
            while ((line = fileStream.readLine()) != null) {
                // if the line is empty, move to next line
                if (line.isEmpty())
                    continue;
                else {
                    // split the line on white space into string tokens
                    tokens = Pattern.compile("\\s++").split(line);
                    // are there exactly three tokens?
                    result = tokens.length == 3;
                    // if not then break out of the loop
                    if (!result)
                        break;
                    // convert tokens into parts
                    lon = Double.parseDouble(tokens[0]);
                    lat = Double.parseDouble(tokens[1]);
                    // determine extents
                    if (lon < lon_min)
                        lon_min = lon;
                    if (lon > lon_max)
                        lon_max = lon;
                    if (lat < lat_min)
                        lat_min = lat;
                    if (lat > lat_max)
                        lat_max = lat;
                    // have we reached a new row in the grid?
                    if (Math.abs(lon - lon_prev) > 0.001) {
                        // increment our row counter
                        ++rows;
                        // have we discovered more cols?
                        if (cols_prev > cols)
                            cols = cols_prev;
                        // A longitude change of more than 0.001 degrees starts a new row, so
                        // points must be grouped by longitude. cols takes the largest run seen
                        // before a change.
                        cols_prev = 0;
                    }
                    // increment previous column tracker
                    ++cols_prev;
                    // remember the longitude of this line
                    lon_prev = lon;
                }

            } // end of while readline

            // count the final run of points as well
            if (cols_prev > cols)
                cols = cols_prev;

            // done reading through the file, return to start
            fileStream.seek(0);

            // are we ready to proceed?
            if (result) {
                // calculate the cell size spanned by the grid
                final double dx = lon_max - lon_min;
                final double dy = lat_max - lat_min;
                // For example, longitudes 10 to 12 over 5 rows give a width of 0.5 degrees. An
                // empty file leaves rows and cols at 0, which gives meaningless sizes rather than
                // an exception.
                final double width = dx / (double) (rows - 1);
                final double height0 = dy / (double) (cols - 1);

                // describe the grid to the sink, then fill in its values
                {
                    GeoidGrid.ExtentParams grid;

                    GeoidGrid dm = new GeoidGrid(5);
                    dm.rows = rows;
                    dm.cols = cols;
                    // set extents on basegrid
                    grid = (GeoidGrid.ExtentParams) dm.params;
                    grid.minX = GeoMath.degreesToRadians(lon_min);
                    grid.maxX = GeoMath.degreesToRadians(lon_max);
                    grid.minY = GeoMath.degreesToRadians(lat_min);
                    grid.maxY = GeoMath.degreesToRadians(lat_max);
                    grid.cellWidth = GeoMath.degreesToRadians(width);
                    grid.cellHeight = GeoMath.degreesToRadians(height0);
                    dm.rowProvider = null;
                    result = ((GeoidGridModel) pSink).loadGrid(dm);

                    // poke the points and readout the file
                    while (result && (line = fileStream.readLine()) != null) {
                        // if the line is empty, move to next line
                        if (line.isEmpty())
                            continue;
                        else {
                            // split the line on white space into string tokens
                            tokens = Pattern.compile("\\s++").split(line);
                            // are there exactly three tokens?
                            result = tokens.length == 3;
                            // if not then break out of the loop
                            if (!result)
                                break;
                            // convert tokens into parts
                            lon = Double.parseDouble(tokens[0]);
                            lat = Double.parseDouble(tokens[1]);
                            height = Double.parseDouble(tokens[2]);
                            // calculate grid indices
                            int ix = (int) Math.floor(((width * 0.5) + (lon - lon_min)) / width);
                            // Adding half a cell rounds to the nearest index. For example, lon
                            // 11.0 with lon_min 10.0 and width 0.5 gives floor(1.25 / 0.5) = 2.
                            int iy = (int) Math.floor(((height0 * 0.5) + (lat - lat_min)) / height0);
                            ((GeoidGridModel) pSink).setCellValue(ix, iy, height);
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A bad number or an I/O error makes the load return false. By then the second pass
            // may already have written some cells.
            result = false;
        }

        return result;
    }

    public static boolean loadGridFile(String pPath, @SuppressWarnings("SameParameterValue") TransformMarker pSink) {
        // check the path and its permissions
        File path = new File(pPath);
        // Missing, directory or unreadable paths fail without opening anything.
        boolean result = (path.exists() && !path.isDirectory() && path.canRead());

        // prepare to store the file
        RandomAccessFile fs = null;

        // open the file for reading
        if (result) {
            try {
                fs = new RandomAccessFile(pPath, "r");
            } catch (Exception e1) {
                e1.printStackTrace();
                result = false;
            }
        }

        // always read the file if we have an open descriptor
        if (result) {
            try {
                result = parseGridFile(fs, pSink);
            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            } finally {
                FileUtils.closeQuietly(fs);
            }
        }

        return result;
    }
}
