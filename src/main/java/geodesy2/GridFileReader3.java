package geodesy2;

import app.files.GeoMath;
import fileio.BinaryReader;
import java.io.File;
import java.io.RandomAccessFile;

public class GridFileReader3 {

   /**
    * Reads the 80-byte header and then the cells into the model. Any exception, including a failed
    * cast of the model, is printed and returns false.
    */
   private static boolean readGrid(RandomAccessFile paramRandomAccessFile, TransformMarker paramGeoidGridModel) {
        boolean bool = true;
        try {
            int i = 0;
            // Reading always starts at offset 0, whatever the file position was before.
            paramRandomAccessFile.seek(i);
            // j, k, m and n are the minimum latitude, maximum latitude, minimum longitude and
            // maximum longitude in arc seconds. s1 and s2 are the latitude and longitude steps.
            int j = BinaryReader.readInt(paramRandomAccessFile);
            int k = BinaryReader.readInt(paramRandomAccessFile);
            int m = BinaryReader.readInt(paramRandomAccessFile);
            int n = BinaryReader.readInt(paramRandomAccessFile);
            short s1 = BinaryReader.readShort(paramRandomAccessFile);
            short s2 = BinaryReader.readShort(paramRandomAccessFile);
            short s3 = BinaryReader.readShort(paramRandomAccessFile);
            short s4 = BinaryReader.readShort(paramRandomAccessFile);
            // This divisor is applied to every stored cell value.
            double d1 = BinaryReader.readDouble(paramRandomAccessFile);
            // This is the number of bytes per cell; only 2 and 4 pass the check below.
            short s5 = BinaryReader.readShort(paramRandomAccessFile);
            paramRandomAccessFile.skipBytes(6);
            short s6 = BinaryReader.readShort(paramRandomAccessFile);
            short s7 = BinaryReader.readShort(paramRandomAccessFile);
            short s8 = BinaryReader.readShort(paramRandomAccessFile);
            short s9 = BinaryReader.readShort(paramRandomAccessFile);
            short s10 = BinaryReader.readShort(paramRandomAccessFile);
            short s11 = BinaryReader.readShort(paramRandomAccessFile);
            BinaryReader.readDouble(paramRandomAccessFile);
            BinaryReader.readDouble(paramRandomAccessFile);
            BinaryReader.readShort(paramRandomAccessFile);
            BinaryReader.readShort(paramRandomAccessFile);
            BinaryReader.readFourBytes(paramRandomAccessFile);
            BinaryReader.readShort(paramRandomAccessFile);
            paramRandomAccessFile.skipBytes(2);
            // the header is 80 bytes long
            if (
                    paramRandomAccessFile.getFilePointer() != 80L ||
                            s3 < 0 ||
                            s3 > 1 ||
                            s4 < 0 ||
                            s4 > 9 ||
                            ((s5 != 2) &&
                                    (s5 != 4)) ||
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
                            s11 < 0 ||
                            s11 > 1 ||
                            s1 <= 0 ||
                            s2 <= 0
                    )
                return false;
            // extents and steps are stored in arc seconds
            double d4 = j;
            double d2 = d4 / 3600.0D;
            double d5 = k;
            double d6 = d5 / 3600.0D;
            double d7 = m;
            double d8 = d7 / 3600.0D;
            double d9 = n;
            double d10 = d9 / 3600.0D;
            double d11 = s1;
            d11 /= 3600.0D;
            double d12 = s2;
            d12 /= 3600.0D;
            // Flag 1 means the extents and steps are in thousandths of an arc second.
            if (s11 == 1) {
                d2 /= 1000.0D;
                d6 /= 1000.0D;
                d8 /= 1000.0D;
                d12 /= 1000.0D;
                d11 /= 1000.0D;
                d10 /= 1000.0D;
            }
            if (
                    d2 < -90.0D ||
                            d2 > 90.0D ||
                            d8 < -180.0D ||
                            d8 > 180.0D ||
                            d11 <= 0.0D ||
                            d12 <= 0.0D
                    )
                return false;
            // Node counts include both ends: from 0 to 3600 seconds with a 900-second step gives
            // floor(4) + 1 = 5 rows.
            int i2 = (int) Math.floor((d10 - d8) / d12) + 1;
            int i3 = (int) Math.floor((d6 - d2) / d11) + 1;
            if ((i2 <= 0) || (i3 <= 0))
                return false;
            double d13 = i3 - 1;
            // The maxima are rebuilt as minimum + (count - 1) × step, so 0° with 5 rows of 0.25° gives
            // 1°. Only latitude is capped at 90, so a longitude past 180 fails the check below.
            d6 = Math.min(d13 * d11 + d2, 90.0D);
            d13 = i2 - 1;
            d10 = d13 * d12 + d8;
            if ((d6 < -90.0D) || (d6 > 90.0D) ||
                    (d10 < -180.0D) || (d10 > 180.0D) ||
                    (d6 < d2) || (d10 < d8))
                bool = false;
            if (bool) {
                double d14 = GeoMath.degreesToRadians(d2);
                double d15 = GeoMath.degreesToRadians(d8);
                double d16 = GeoMath.degreesToRadians(d6);
                double d17 = GeoMath.degreesToRadians(d10);
                double d18 = GeoMath.degreesToRadians(d11);
                double d19 = GeoMath.degreesToRadians(d12);
                GeoidGrid localGridAccessHelper = new GeoidGrid(5);
                // Rows run along latitude and columns along longitude. minX and maxX receive the
                // latitude bounds, and minY and maxY the longitude bounds.
                localGridAccessHelper.rows = i3;
                localGridAccessHelper.cols = i2;
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).minX = (d14);
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).maxX = (d16);
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).minY = (d15);
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).maxY = (d17);
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).cellWidth = (d18);
                ((GeoidGrid.ExtentParams) localGridAccessHelper.params).cellHeight = (d19);
                localGridAccessHelper.rowProvider = (null);
                GeoidGridModel localGridModel = (GeoidGridModel) paramGeoidGridModel;
                // The model takes the grid before any cell is read. A failure while reading cells
                // therefore leaves it partly filled, although false is returned.
                localGridModel.loadGrid(localGridAccessHelper);
                float f3;
                if (s5 == 2) {
                    // 2-byte cells; 32767 marks a missing value
                    for (i = 0; i < i3; i++)
                        for (j = 0; j < i2; j++) {
                            // Cells follow the header row by row, with nothing between them; s1 is
                            // reused for each raw value.
                            s1 = BinaryReader.readShort(paramRandomAccessFile);
                            if (s1 == 32767) {
                                // A missing cell becomes 0, which cannot be told apart from a real
                                // zero.
                                f3 = 0.0F;
                            } else {
                                d13 = s1;
                                f3 = (float) (d13 / d1);
                            }
                            localGridModel.setCellValue(i, j, f3);
                        }
                } else {
                    // 4-byte cells; 9999 marks a missing value
                    for (i = 0; i < i3; i++) {
                        for (j = 0; j < i2; j++) {
                            k = BinaryReader.readInt(paramRandomAccessFile);
                            d13 = k;
                            float f4 = (float) (d13 / d1);
                            // Here the missing marker is tested after division by d1, with a 0.001
                            // tolerance.
                            if (Math.abs(f4 - 9999.0F) < 0.001)
                                f4 = 0.0F;
                            localGridModel.setCellValue(i, j, f4);
                        }
                    }
                }
            }
            // The model is flipped only after a complete, valid read. Cells are stored in file
            // order and reversed vertically once.
            if (bool) {
                ((GeoidGridModel) paramGeoidGridModel).flipVertical();
            }
            return bool;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false without reading when the path is missing, is a directory, is unreadable or
     * cannot be opened. Once opened, the file is always closed.
     */
    public static boolean loadGrid(String paramString, TransformMarker paramGeoidGridModel) {
        boolean bool = false;
        File file = new File(paramString);
        bool = file.exists();
        if (bool && ((file.isDirectory()) || (!file.canRead())))
            bool = false;
        RandomAccessFile raf = null;
        if (bool) {
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (Exception e) {
                bool = false;
            }
            if (bool) {
                try {
                    bool = readGrid(raf, paramGeoidGridModel);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    bool = false;
                }
                try {
                    raf.close();
                } catch (Exception e3) {
                    // the grid has already been read; a failed close does not change the result
                }
            }
        }
        return bool;
    }
}
