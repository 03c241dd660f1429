/*
 * Reads a regular latitude/longitude grid of values from a file and pushes it into a model. load
 * first checks that the path is an existing, readable file that is not a directory. It then opens
 * the file read-only, looks at its first eight bytes to choose text or binary parsing, rewinds,
 * runs one of two readers and closes the file. Both readers take the same six header values in the
 * same order: start latitude, start longitude, latitude step, longitude step, row count and column
 * count. Each reader checks these values and the derived far corner in degrees, stores the extent
 * in radians in a GeoidGrid, hands that grid to the model and then writes each cell. Any failure
 * makes load return false.
 */
package geodesy2;

import app.files.GeoMath;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Loads a latitude/longitude grid from a binary file or a line-per-value text file into a
 * TransformMarker.
 */
public class GridFileReader2 {
    /**
     * Binary layout, read big-endian as RandomAccessFile does: four 8-byte doubles and two 4-byte
     * ints, so a 40-byte header, then rowCount × columnCount 4-byte floats in row-major order. A
     * file that ends early throws EOFException, which the catch turns into false.
     */
    private static boolean readBinaryHeader(RandomAccessFile raf, TransformMarker model) {
        boolean valid = false;

        int rowCount = 0;

        try {
            double latitudeStart = raf.readDouble();
            double longitudeStart = raf.readDouble();
            double deltaLatitude = raf.readDouble();
            double deltaLongitude = raf.readDouble();
            rowCount = raf.readInt();
            int columnCount = raf.readInt();

            // Reached only once all six header fields have been read; a shorter file has already
            // thrown.
            valid = true;

            double endLatitude = Double.NaN;
            double endLongitude = Double.NaN;
            // Starts must be valid degrees, steps strictly positive and both counts at least one;
            // for example, a longitude step of 0.0 or a row count of 0 rejects the file.
            if (latitudeStart < -90.0
                    || latitudeStart > 90.0
                    || longitudeStart < -180.0
                    || longitudeStart > 180.0
                    || deltaLatitude <= 0.0
                    || deltaLongitude <= 0.0
                    || columnCount <= 0
                    || rowCount <= 0)
                valid = false;

            if (valid) {
                // The end is start + (count - 1)*step. For example, 30.0 + 20*0.5 = 40.0 for 21
                // rows, which must also stay in range.
                endLatitude = (double) (rowCount - 1) * deltaLatitude + latitudeStart;
                endLongitude = (double) (columnCount - 1) * deltaLongitude + longitudeStart;

                // The far corner must also lie within ±90 and ±180 degrees and must not come
                // before the start.
                if (endLatitude < -90.0
                        || endLatitude > 90.0
                        || endLongitude < -180.0
                        || endLongitude > 180.0
                        || endLatitude < latitudeStart
                        || endLongitude < longitudeStart)
                    valid = false;
            }

            if (valid) {
                // Only validated values reach this point; the grid stores its extent and steps in
                // radians.
                double latStart = GeoMath.degreesToRadians(latitudeStart);
                double lonStart = GeoMath.degreesToRadians(longitudeStart);
                double latEnd = GeoMath.degreesToRadians(endLatitude);
                double lonEnd = GeoMath.degreesToRadians(endLongitude);
                double latResRad = GeoMath.degreesToRadians(deltaLatitude);
                double lonResRad = GeoMath.degreesToRadians(deltaLongitude);

                GeoidGrid grid = new GeoidGrid(5);
                grid.rows = rowCount;
                grid.cols = columnCount;
                // Latitude goes into the X bounds and step (minX, maxX, cellWidth), and longitude
                // into the Y bounds and step (minY, maxY, cellHeight).
                GeoidGrid.ExtentParams bounds = (GeoidGrid.ExtentParams) grid.params;
                bounds.minX = latStart;
                bounds.maxX = latEnd;
                bounds.minY = lonStart;
                bounds.maxY = lonEnd;
                bounds.cellWidth = latResRad;
                bounds.cellHeight = lonResRad;
                // No row provider is attached; values are pushed cell by cell below.
                grid.rowProvider = null;

                // model must be a GeoidGridModel. Any other sink throws, which is caught, and the
                // method returns false.
                GeoidGridModel builder = (GeoidGridModel) model;
                builder.loadGrid(grid);

                // Rows are stored bottom-up: the r-th row read goes to index rowCount - 1 - r, so
                // with 21 rows the first row read lands at index 20 and the last at index 0.
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < columnCount; col++) {
                        float value = raf.readFloat();
                        builder.setCellValue(rowCount - row - 1, col, value);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure yields false, including a file with fewer values than the header
            // promises or a model that is not a GeoidGridModel. Cells written before the failure
            // are not undone here.
            valid = false;
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Text layout: the same six header values, one per line, then one cell value per line in the
     * same row order as the binary reader. readLine returns null at end of file, and parsing or
     * comparing that null throws, which the catch turns into false.
     */
    private static boolean readTextHeader(RandomAccessFile raf, TransformMarker model) {
        boolean valid = false;
        int rowCount = 0;
        int columnCount = 0;

        try {
            double latitudeStart = Double.parseDouble(raf.readLine());
            double longitudeStart = Double.parseDouble(raf.readLine());
            double deltaLatitude = Double.parseDouble(raf.readLine());
            double deltaLongitude = Double.parseDouble(raf.readLine());
            // Counts are parsed as doubles and truncated, so 21 and 21.9 both give 21 rows.
            rowCount = (int) Double.parseDouble(raf.readLine());
            columnCount = (int) Double.parseDouble(raf.readLine());

            valid = true;

            double endLatitude = Double.NaN;
            double endLongitude = Double.NaN;
            if (latitudeStart < -90.0
                    || latitudeStart > 90.0
                    || longitudeStart < -180.0
                    || longitudeStart > 180.0
                    || deltaLatitude <= 0.0
                    || deltaLongitude <= 0.0
                    || columnCount <= 0
                    || rowCount <= 0)
                valid = false;

            if (valid) {
                // Same far-corner rule as the binary reader; for example, 35.0 + (11 - 1)*0.5 =
                // 40.0 for 11 rows.
                endLatitude = (double) (rowCount - 1) * deltaLatitude + latitudeStart;
                endLongitude = (double) (columnCount - 1) * deltaLongitude + longitudeStart;

                if (endLatitude < -90.0
                        || endLatitude > 90.0
                        || endLongitude < -180.0
                        || endLongitude > 180.0
                        || endLatitude < latitudeStart
                        || endLongitude < longitudeStart)
                    valid = false;
            }

            if (valid) {
                double latStart = GeoMath.degreesToRadians(latitudeStart);
                double lonStart = GeoMath.degreesToRadians(longitudeStart);
                double latEnd = GeoMath.degreesToRadians(endLatitude);
                double lonEnd = GeoMath.degreesToRadians(endLongitude);
                double latResRad = GeoMath.degreesToRadians(deltaLatitude);
                double lonResRad = GeoMath.degreesToRadians(deltaLongitude);

                GeoidGrid grid = new GeoidGrid(5);
                grid.rows = rowCount;
                grid.cols = columnCount;
                GeoidGrid.ExtentParams bounds = (GeoidGrid.ExtentParams) grid.params;
                bounds.minX = latStart;
                bounds.maxX = latEnd;
                bounds.minY = lonStart;
                bounds.maxY = lonEnd;
                bounds.cellWidth = latResRad;
                bounds.cellHeight = lonResRad;
                grid.rowProvider = null;

                GeoidGridModel builder = (GeoidGridModel) model;
                builder.loadGrid(grid);

                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < columnCount; col++) {
                        String line = raf.readLine();
                        // A cell line of N or n is stored as 0.0; any other line must parse as a
                        // double.
                        if (line.equalsIgnoreCase("N"))
                            builder.setCellValue(rowCount - row - 1, col, 0.0);
                        else {
                            double value = Double.parseDouble(line);
                            builder.setCellValue(rowCount - row - 1, col, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            valid = false;
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Returns true only when the chosen reader accepted the whole file. A missing path, a
     * directory, an unreadable file or a failure to open returns false without touching the model.
     */
    public static boolean load(String path, TransformMarker model) {
        boolean success = false;
        File file = new File(path);
        success = file.exists();
        if (success) {
            success = !file.isDirectory();
            if (success) {
                success = file.canRead();
                if (success) {
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(file, "r");
                    } catch (Exception e) {
                        success = false;
                    }

                    if (success) {
                        try {
                            // A text grid starts with a number on its first line
                            byte[] buffer = new byte[8];
                            // The file is text only if its first 8 bytes, up to a line break after
                            // at least one byte, are digits, signs or dots. A file under 8 bytes
                            // is read as binary.
                            int bytesRead = raf.read(buffer);
                            // Rewinds so the chosen reader starts at the first header byte;
                            // without this the reader would begin eight bytes in and misread every
                            // field.
                            raf.seek(0L);
                            boolean isText = false;
                            if (bytesRead == 8) {
                                isText = true;
                                for (int i = 0; i < bytesRead; i++) {
                                    byte value = buffer[i];
                                    // A line break ends the check early and keeps the file as
                                    // text; for example, 40 followed by a newline stops at index
                                    // 2. A line break at index 0 is not allowed and makes the file
                                    // binary.
                                    if (i > 0 && (value == 0x0A || value == 0x0D))
                                        break;
                                    // Allowed bytes are the ASCII digits 0 to 9, minus, plus and
                                    // dot, so a leading space or an exponent such as 1e5 in the
                                    // first line makes the file binary.
                                    boolean isDigit = value >= 0x30 && value <= 0x39;
                                    boolean isSign = value == 0x2D || value == 0x2B;
                                    boolean isDot = value == 0x2E;
                                    boolean isAllowed = isDigit || isSign || isDot;
                                    if (!isAllowed) {
                                        isText = false;
                                        break;
                                    }
                                }
                            }

                            if (isText)
                                success = readTextHeader(raf, model);
                            else
                                success = readBinaryHeader(raf, model);
                        } catch (Exception e) {
                            // Catches a failed read or seek during the byte check; the readers
                            // catch their own errors.
                            success = false;
                            e.printStackTrace();
                        }

                        // Runs whenever the file was opened, whether or not reading succeeded; a
                        // close failure is ignored and does not change the result.
                        try {
                            raf.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return success;
    }
}
