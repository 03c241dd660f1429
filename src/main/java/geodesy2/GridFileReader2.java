package geodesy2;

import app.files.GeoMath;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Loads a latitude/longitude grid from a binary file or a line-per-value text file into a
 * TransformMarker.
 */
public class GridFileReader2 {
    private static boolean readBinaryHeader(RandomAccessFile arg1, TransformMarker arg2) {
        boolean b = false;

        double d = 0.0;
        double d1 = 0.0;
        double d2 = 0.0;
        int i = 0;

        try {
            // Binary header: four doubles, then rows and columns as ints. RandomAccessFile reads
            // them big-endian.
            double latitudeStart = arg1.readDouble();
            double longitudeStart = arg1.readDouble();
            double deltaLatitude = arg1.readDouble();
            double deltaLongitude = arg1.readDouble();
            i = arg1.readInt();
            int columnCount = arg1.readInt();
            d = latitudeStart;
            d1 = longitudeStart;
            d2 = deltaLatitude;
            double d3 = deltaLongitude;

            b = true;

            double endLatitude = Double.NaN;
            double endLongitude = Double.NaN;
            // Rejects an origin outside the valid range, a non-positive step or a non-positive
            // count.
            if (d < -90.0
                    || d > 90.0
                    || d1 < -180.0
                    || d1 > 180.0
                    || d2 <= 0.0
                    || d3 <= 0.0
                    || columnCount <= 0
                    || i <= 0)
                b = false;

            if (b) {
                // The end is start + (count - 1)*step. For example, 30.0 + 20*0.5 = 40.0 for 21
                // rows, which must also stay in range.
                endLatitude = (double) (i - 1) * d2 + d;
                endLongitude = (double) (columnCount - 1) * d3 + d1;

                if (endLatitude < -90.0
                        || endLatitude > 90.0
                        || endLongitude < -180.0
                        || endLongitude > 180.0
                        || endLatitude < d
                        || endLongitude < d1)
                    b = false;
            }

            if (b) {
                double latStart = GeoMath.degreesToRadians(d);
                double lonStart = GeoMath.degreesToRadians(d1);
                double latEnd = GeoMath.degreesToRadians(endLatitude);
                double lonEnd = GeoMath.degreesToRadians(endLongitude);
                double latResRad = GeoMath.degreesToRadians(d2);
                double lonResRad = GeoMath.degreesToRadians(d3);

                GeoidGrid grid = new GeoidGrid(5);
                grid.rows = i;
                grid.cols = columnCount;
                GeoidGrid.ExtentParams bounds = (GeoidGrid.ExtentParams) grid.params;
                bounds.minX = latStart;
                bounds.maxX = latEnd;
                bounds.minY = lonStart;
                bounds.maxY = lonEnd;
                bounds.cellWidth = latResRad;
                bounds.cellHeight = lonResRad;
                grid.rowProvider = null;

                // arg2 must be a GeoidGridModel. Any other sink throws, which is caught, and the
                // method returns false.
                GeoidGridModel builder = (GeoidGridModel) arg2;
                builder.loadGrid(grid);

                for (int i1 = 0; i1 < i; i1++) {
                    for (int i2 = 0; i2 < columnCount; i2++) {
                        float value = arg1.readFloat();
                        // Rows are stored bottom-up. With 3 rows, file rows 0, 1, 2 go to indices
                        // 2, 1, 0.
                        builder.setCellValue(i - i1 - 1, i2, value);
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse error returns false. Cells already written stay in the builder.
            b = false;
            e.printStackTrace();
        }

        return b;
    }

    private static boolean readTextHeader(RandomAccessFile arg1, TransformMarker arg2) {
        boolean b = false;
        double d = 0.0;
        double d1 = 0.0;
        double d2 = 0.0;
        double d3 = 0.0;
        int i = 0;
        int columnCount = 0;

        try {
            // Text header: six lines. The counts are parsed as double and truncated, so "10.0" and
            // "10.9" both give 10.
            double latitudeStart = Double.parseDouble(arg1.readLine());
            double longitudeStart = Double.parseDouble(arg1.readLine());
            double deltaLatitude = Double.parseDouble(arg1.readLine());
            double deltaLongitude = Double.parseDouble(arg1.readLine());
            i = (int) Double.parseDouble(arg1.readLine());
            columnCount = (int) Double.parseDouble(arg1.readLine());
            d = latitudeStart;
            d1 = longitudeStart;
            d2 = deltaLatitude;
            d3 = deltaLongitude;

            b = true;

            double endLatitude = Double.NaN;
            double endLongitude = Double.NaN;
            if (d < -90.0
                    || d > 90.0
                    || d1 < -180.0
                    || d1 > 180.0
                    || d2 <= 0.0
                    || d3 <= 0.0
                    || columnCount <= 0
                    || i <= 0)
                b = false;

            if (b) {
                endLatitude = (double) (i - 1) * d2 + d;
                endLongitude = (double) (columnCount - 1) * d3 + d1;

                if (endLatitude < -90.0
                        || endLatitude > 90.0
                        || endLongitude < -180.0
                        || endLongitude > 180.0
                        || endLatitude < d
                        || endLongitude < d1)
                    b = false;
            }

            if (b) {
                double latStart = GeoMath.degreesToRadians(d);
                double lonStart = GeoMath.degreesToRadians(d1);
                double latEnd = GeoMath.degreesToRadians(endLatitude);
                double lonEnd = GeoMath.degreesToRadians(endLongitude);
                double latResRad = GeoMath.degreesToRadians(d2);
                double lonResRad = GeoMath.degreesToRadians(d3);

                GeoidGrid grid = new GeoidGrid(5);
                grid.rows = i;
                grid.cols = columnCount;
                GeoidGrid.ExtentParams bounds = (GeoidGrid.ExtentParams) grid.params;
                bounds.minX = latStart;
                bounds.maxX = latEnd;
                bounds.minY = lonStart;
                bounds.maxY = lonEnd;
                bounds.cellWidth = latResRad;
                bounds.cellHeight = lonResRad;
                grid.rowProvider = null;

                GeoidGridModel builder = (GeoidGridModel) arg2;
                builder.loadGrid(grid);

                for (int i1 = 0; i1 < i; i1++) {
                    for (int i2 = 0; i2 < columnCount; i2++) {
                        String tokens = arg1.readLine();
                        // An "N" cell is stored as 0.0. At end of file readLine returns null,
                        // which throws and ends the read with false.
                        if (tokens.equalsIgnoreCase("N"))
                            builder.setCellValue(i - i1 - 1, i2, 0.0);
                        else {
                            double value = Double.parseDouble(tokens);
                            builder.setCellValue(i - i1 - 1, i2, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }

        return b;
    }

    public static boolean load(String arg1, TransformMarker arg2) {
        boolean b = false;
        boolean success = true;
        File file = new File(arg1);
        // Returns false for a missing, directory or unreadable path, or when the file cannot be
        // opened.
        b = file.exists();
        if (b) {
            b = !file.isDirectory();
            if (b) {
                b = file.canRead();
                if (b) {
                    RandomAccessFile adapter = null;
                    try {
                        adapter = new RandomAccessFile(file, "r");
                    } catch (Exception e) {
                        b = false;
                    }

                    if (b) {
                        try {
                            // A text grid starts with a number on its first line
                            byte[] buffer = new byte[8];
                            // The file is text only if its first 8 bytes, up to a line break after
                            // at least one byte, are digits, signs or dots. A file under 8 bytes
                            // is read as binary.
                            int bytesRead = adapter.read(buffer);
                            // Rewinds so that either header reader starts at byte 0.
                            adapter.seek(0L);
                            boolean isText = false;
                            if (bytesRead == 8) {
                                isText = true;
                                for (int i = 0; i < bytesRead; i++) {
                                    byte value = buffer[i];
                                    if (i > 0 && (value == 0x0A || value == 0x0D))
                                        break;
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
                                b = success = readTextHeader(adapter, arg2);
                            else
                                b = success = readBinaryHeader(adapter, arg2);
                        } catch (Exception e) {
                            b = false;
                            e.printStackTrace();
                        }

                        // Close is attempted whenever the open succeeded; close errors are
                        // ignored.
                        try {
                            adapter.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return b;
    }
}
