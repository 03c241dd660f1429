/*
 * Loads a binary grid of float values from a file into a GeoidGridModel. loadGrid checks that the
 * path is a readable file, opens it read-only and passes it to readGrid. readGrid parses and
 * range-checks an 80-byte header and derives row and column counts from extents given in arc
 * seconds or thousandths of them. It builds a GeoidGrid with extents and steps in radians and
 * hands it to the model, then reads the cells in row-major order as 2-byte or 4-byte integers
 * divided by a header divisor. The model is flipped vertically only after all cells are set.
 */
package geodesy2;

import app.files.GeoMath;
import fileio.BinaryReader;
import java.io.File;
import java.io.RandomAccessFile;

public class GridFileReader3 {

   /**
    * Returns true only if the header passes every check and all cells were read; any exception is
    * printed and yields false. model must be a GeoidGridModel, because otherwise the cast below
    * throws, which also ends in false.
    */
   private static boolean readGrid(RandomAccessFile raf, TransformMarker model) {
        boolean valid = true;
        try {
            int i = 0;
            raf.seek(i);
            // As the conversions below use them, the four ints are the latitude and longitude
            // extents in arc-second units, and s1 and s2 are the latitude and longitude steps.
            int j = BinaryReader.readInt(raf);
            int k = BinaryReader.readInt(raf);
            int m = BinaryReader.readInt(raf);
            int n = BinaryReader.readInt(raf);
            short s1 = BinaryReader.readShort(raf);
            short s2 = BinaryReader.readShort(raf);
            short s3 = BinaryReader.readShort(raf);
            short s4 = BinaryReader.readShort(raf);
            double divisor = BinaryReader.readDouble(raf);
            short bytesPerCell = BinaryReader.readShort(raf);
            raf.skipBytes(6);
            short s6 = BinaryReader.readShort(raf);
            short s7 = BinaryReader.readShort(raf);
            short s8 = BinaryReader.readShort(raf);
            short s9 = BinaryReader.readShort(raf);
            short s10 = BinaryReader.readShort(raf);
            short unitsFlag = BinaryReader.readShort(raf);
            // These fields are read only to advance the pointer to byte 80; their values are not
            // used.
            BinaryReader.readDouble(raf);
            BinaryReader.readDouble(raf);
            BinaryReader.readShort(raf);
            BinaryReader.readShort(raf);
            BinaryReader.readFourBytes(raf);
            BinaryReader.readShort(raf);
            raf.skipBytes(2);
            // the header is 80 bytes long
            if (
                    raf.getFilePointer() != 80L ||
                            s3 < 0 ||
                            s3 > 1 ||
                            s4 < 0 ||
                            s4 > 9 ||
                            ((bytesPerCell != 2) &&
                                    (bytesPerCell != 4)) ||
                            s6 < 0 ||
                            s6 > 3 ||
                            s7 < 0 ||
                            s7 > 9 ||
                            s8 < 0 ||
                            s8 > 1 ||
                            s9 < 0 ||
                            s9 > 7 ||
                            s10 < 0 ||
                            s10 > 1 ||
                            unitsFlag < 0 ||
                            unitsFlag > 1 ||
                            s1 <= 0 ||
                            s2 <= 0
                    )
                return false;
            // extents and steps are stored in arc seconds
            double minLatitude = j / 3600.0D;
            // For example, with unitsFlag 0 a stored 324000 gives 90°, and with unitsFlag 1 the
            // same value gives 0.09°.
            double maxLatitude = k / 3600.0D;
            double minLongitude = m / 3600.0D;
            double maxLongitude = n / 3600.0D;
            double latitudeStep = s1;
            latitudeStep /= 3600.0D;
            double longitudeStep = s2;
            longitudeStep /= 3600.0D;
            // unitsFlag 1 means all six values are stored in thousandths of an arc second, so each
            // is divided again by 1000.
            if (unitsFlag == 1) {
                minLatitude /= 1000.0D;
                maxLatitude /= 1000.0D;
                minLongitude /= 1000.0D;
                longitudeStep /= 1000.0D;
                latitudeStep /= 1000.0D;
                maxLongitude /= 1000.0D;
            }
            // Only the minima and the steps are checked here; the maxima are checked after they
            // are rebuilt from the row and column counts.
            if (
                    minLatitude < -90.0D ||
                            minLatitude > 90.0D ||
                            minLongitude < -180.0D ||
                            minLongitude > 180.0D ||
                            latitudeStep <= 0.0D ||
                            longitudeStep <= 0.0D
                    )
                return false;
            // Counts include both ends: longitudes 10° to 12° at 0.5° give floor(4) + 1 = 5
            // columns. A quotient that comes out just under a whole number loses one column.
            int cols = (int) Math.floor((maxLongitude - minLongitude) / longitudeStep) + 1;
            int rows = (int) Math.floor((maxLatitude - minLatitude) / latitudeStep) + 1;
            // Any maximum below its minimum makes floor return −1 or less, so its count is zero or
            // negative and the file is rejected.
            if ((cols <= 0) || (rows <= 0))
                return false;
            double d13 = rows - 1;
            // The maxima are rebuilt as minimum + (count - 1) × step, so 0° with 5 rows of 0.25° gives
            // 1°. Only latitude is capped at 90, so a longitude past 180 fails the check below.
            maxLatitude = Math.min(d13 * latitudeStep + minLatitude, 90.0D);
            d13 = cols - 1;
            maxLongitude = d13 * longitudeStep + minLongitude;
            // A failed range check here clears valid instead of returning, so no grid is loaded
            // and false is returned at the end.
            if ((maxLatitude < -90.0D) || (maxLatitude > 90.0D) ||
                    (maxLongitude < -180.0D) || (maxLongitude > 180.0D) ||
                    (maxLatitude < minLatitude) || (maxLongitude < minLongitude))
                valid = false;
            if (valid) {
                double latStart = GeoMath.degreesToRadians(minLatitude);
                double lonStart = GeoMath.degreesToRadians(minLongitude);
                double latEnd = GeoMath.degreesToRadians(maxLatitude);
                double lonEnd = GeoMath.degreesToRadians(maxLongitude);
                double latResRad = GeoMath.degreesToRadians(latitudeStep);
                double lonResRad = GeoMath.degreesToRadians(longitudeStep);
                // Latitude extents and step go into the X fields and longitude into the Y fields
                // of grid.params, which must be an ExtentParams for the casts below to succeed.
                GeoidGrid grid = new GeoidGrid(5);
                grid.rows = rows;
                grid.cols = cols;
                ((GeoidGrid.ExtentParams) grid.params).minX = (latStart);
                ((GeoidGrid.ExtentParams) grid.params).maxX = (latEnd);
                ((GeoidGrid.ExtentParams) grid.params).minY = (lonStart);
                ((GeoidGrid.ExtentParams) grid.params).maxY = (lonEnd);
                ((GeoidGrid.ExtentParams) grid.params).cellWidth = (latResRad);
                ((GeoidGrid.ExtentParams) grid.params).cellHeight = (lonResRad);
                grid.rowProvider = (null);
                GeoidGridModel gridModel = (GeoidGridModel) model;
                gridModel.loadGrid(grid);
                float cellValue;
                // Cells follow the header directly, row by row, with the column index varying
                // fastest. s1, j, k and d13 are reused as scratch because their header values are
                // no longer needed. For example, a stored 1234 with divisor 100 becomes 12.34.
                if (bytesPerCell == 2) {
                    // 2-byte cells; 32767 marks a missing value
                    for (i = 0; i < rows; i++)
                        for (j = 0; j < cols; j++) {
                            s1 = BinaryReader.readShort(raf);
                            if (s1 == 32767) {
                                cellValue = 0.0F;
                            } else {
                                d13 = s1;
                                cellValue = (float) (d13 / divisor);
                            }
                            gridModel.setCellValue(i, j, cellValue);
                        }
                } else {
                    // 4-byte cells; 9999 marks a missing value
                    for (i = 0; i < rows; i++) {
                        for (j = 0; j < cols; j++) {
                            k = BinaryReader.readInt(raf);
                            d13 = k;
                            float value = (float) (d13 / divisor);
                            // Here the missing marker is tested after division by divisor, with a 0.001
                            // tolerance.
                            if (Math.abs(value - 9999.0F) < 0.001)
                                value = 0.0F;
                            gridModel.setCellValue(i, j, value);
                        }
                    }
                }
            }
            // flipVertical runs only for a fully loaded grid, because any exception jumps to the
            // catch before this point.
            if (valid) {
                ((GeoidGridModel) model).flipVertical();
            }
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for a missing path, a directory, or a file that cannot be read or opened;
     * otherwise it returns readGrid's result. The file is opened read-only and closed after
     * reading, whatever the outcome.
     */
    public static boolean loadGrid(String path, TransformMarker model) {
        boolean success = false;
        File file = new File(path);
        success = file.exists();
        if (success && ((file.isDirectory()) || (!file.canRead())))
            success = false;
        RandomAccessFile raf = null;
        if (success) {
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                try {
                    success = readGrid(raf, model);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    success = false;
                }
                try {
                    raf.close();
                } catch (Exception e3) {
                    // the grid has already been read; a failed close does not change the result
                }
            }
        }
        return success;
    }
}
