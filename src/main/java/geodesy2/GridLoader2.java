/*
 * Loads a text grid file into a GeoidGridModel. loadGrid checks the path, opens the file read-only
 * and hands it to readGrid. readGrid reads the six-line header, rejects out-of-range bounds and
 * builds a type-5 GeoidGrid with its extent in radians. It passes that grid to the model's
 * loadGrid, then streams cell values into the model with setCellValue. Cells are filled row-major
 * from index 0, optionally with rows mirrored, and values may sit one per line or several per line
 * separated by spaces. Every failure, including a parse error, surfaces as false.
 */
package geodesy2;

import app.files.GeoMath;
import java.io.File;
import java.io.RandomAccessFile;

public final class GridLoader2 {
   /**
    * Returns true only once rows*cols values have been stored. Header lines go through
    * Double.parseDouble, so a missing line throws NullPointerException and a non-numeric one
    * throws NumberFormatException; both are caught below.
    */
   private static boolean readGrid(RandomAccessFile file, TransformMarker marker) {
      try {
         // Header: min latitude, min longitude, max latitude, max longitude, column steps, row steps
         double minLat = Double.parseDouble(file.readLine());
         double minLon = Double.parseDouble(file.readLine());
         double maxLat = Double.parseDouble(file.readLine());
         double maxLon = Double.parseDouble(file.readLine());
         int colSteps = (int) Double.parseDouble(file.readLine());
         int rowSteps = (int) Double.parseDouble(file.readLine());
         // Latitudes must lie in -90..90 and longitudes in -180..360, with min not above max.
         // Column steps must be positive and row steps non-zero, since the sign is used below.
         // Steps are truncated by the int cast, so "12.9" becomes 12.
         if (minLat < -90.0D || minLat > 90.0D || minLon < -180.0D || minLon > 360.0D || maxLat < -90.0D || maxLat > 90.0D || maxLon < -180.0D || maxLon > 360.0D || minLat > maxLat || minLon > maxLon || colSteps <= 0 || rowSteps == 0) {
            return false;
         }

         double minLatRad = GeoMath.degreesToRadians(minLat);
         double minLonRad = GeoMath.degreesToRadians(minLon);
         double maxLatRad = GeoMath.degreesToRadians(maxLat);
         double maxLonRad = GeoMath.degreesToRadians(maxLon);
         // A negative row count means the rows are stored in reverse order
         boolean flipRows;
         if (rowSteps < 0) {
            rowSteps *= -1;
            flipRows = true;
         } else {
            flipRows = false;
         }

         // Step counts are intervals, so there is one more node than steps: 4 row steps between
         // 45° and 47° give 5 rows.
         int cols = colSteps + 1;
         int rows = rowSteps + 1;
         GeoidGrid grid = new GeoidGrid(5);
         grid.rows = rows;
         grid.cols = cols;
         GeoidGrid.ExtentParams extent = (GeoidGrid.ExtentParams) grid.params;
         // Latitude is stored as the X axis and longitude as Y. With the example above, cellWidth
         // = (47° - 45°) / 4 = 0.5°, in radians. rows-1 and cols-1 equal the step counts, which
         // the header check keeps positive, so neither division is by zero.
         extent.minX = minLatRad;
         extent.maxX = maxLatRad;
         extent.minY = minLonRad;
         extent.maxY = maxLonRad;
         extent.cellWidth = (maxLatRad - minLatRad) / (double) (rows - 1);
         extent.cellHeight = (maxLonRad - minLonRad) / (double) (cols - 1);
         // No row provider is attached; the cells are supplied one by one through setCellValue
         // below.
         grid.rowProvider = null;
         // The marker must be a GeoidGridModel; any other type throws ClassCastException, which is
         // caught below and returned as false. The model receives the grid before any cell is
         // read.
         GeoidGridModel target = (GeoidGridModel) marker;
         if (!target.loadGrid(grid)) {
            return false;
         }
         int total = rows * cols;
         int index = 0;

         // index counts the cells stored so far and maps to row = index / cols and col = index %
         // cols. With cols 11 and rows 5, index 12 gives row 1, col 1, or row 5-1-1 = 3 when rows
         // are flipped.
         while (index < total) {
            int row = index / cols;
            int col = index % cols;
            if (flipRows) {
               row = rows - row - 1;
            }

            String line = file.readLine();
            // The load fails if the file ends before every cell is filled.
            if (line == null) {
               return false;
            }

            String trimmed = line.trim();
            // Blank lines consume no cell, so index is left unchanged.
            if (trimmed.isEmpty()) {
               continue;
            }

            // An "N" entry in any letter case stores 0.0 for that cell.
            if (trimmed.equalsIgnoreCase("N")) {
               target.setCellValue(row, col, 0.0D);
            } else {
               // A line with spaces fills consecutive cells, one per token; runs of spaces give
               // empty tokens, which are skipped. Tokens past the last cell are ignored. Because
               // index is advanced per token here, the loop continues without reaching the shared
               // increment.
               if (trimmed.contains(" ")) {
                  for (String token : trimmed.split(" ")) {
                     if (!token.isEmpty()) {
                        target.setCellValue(row, col, Double.parseDouble(token));
                        if (++index >= total) {
                           break;
                        }

                        row = index / cols;
                        col = index % cols;
                        if (flipRows) {
                           row = rows - row - 1;
                        }
                     }
                  }

                  if (index >= total) {
                     return true;
                  }
                  continue;
               }

               target.setCellValue(row, col, Double.parseDouble(trimmed));
            }

            // A single-value line consumes exactly one cell.
            index++;
         }

         return true;
      } catch (Exception e) {
         // Exceptions are printed and reported as false, not rethrown.
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Returns false unless path names an existing, readable, non-directory file that opens and
    * parses. The file is closed after reading, and close errors are ignored.
    */
   public static boolean loadGrid(String path, TransformMarker marker) {
      File gridFile = new File(path);
      boolean readable;
      if (gridFile.exists() && !gridFile.isDirectory() && gridFile.canRead()) {
         readable = true;
      } else {
         readable = false;
      }

      if (readable) {
         RandomAccessFile input = null;
         try {
            input = new RandomAccessFile(gridFile, "r");
         } catch (Exception e) {
            readable = false;
         }

         if (readable) {
            try {
               boolean loaded = readGrid(input, marker);
               try {
                  input.close();
               } catch (Exception closeError) {
                  // a failed close does not change the result
               }
               return loaded;
            } catch (Exception e) {
               e.printStackTrace();
               if (input != null) {
                  try {
                     input.close();
                     return false;
                  } catch (Exception closeError) {
                     return false;
                  }
               }
               return false;
            }
         }
      }

      return false;
   }
}
