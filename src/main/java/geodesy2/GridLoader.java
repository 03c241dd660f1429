/*
 * Reads a geoid grid from a text file whose header runs from a begin_of_head line to end_of_head,
 * then fills the grid cell by cell. load opens the file as UTF-8 and hands the reader to
 * parseGrid. parseGrid collects the header keys, validates extent, spacing and size, converts
 * degrees to radians, and registers the grid with the GeoidGridModel behind the given
 * TransformMarker. It then reads the values in row-major order. Any exception during opening,
 * parsing or casting is caught, and the result is then false rather than a thrown error.
 */
package geodesy2;

import app.angle.AngleParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import app.files.FileUtils;
import app.files.GeoMath;

public class GridLoader {
  /**
   * Returns true only when the first line starts with begin_of_head, the header passes validation,
   * loadGrid accepts the grid, and no exception occurs while the values are read. The marker must
   * be a GeoidGridModel, or the cast throws and false is returned.
   */
  private static boolean parseGrid(BufferedReader bufferedReader, TransformMarker transformMarker) {
    try {
      // A nodata key in the header overrides this value. Any cell equal to the no-data value is
      // stored as 0.
      double noData = -9999.0d;
      // value of the current key; between keys it keeps the "data ordering" value
      String value = "N-to-S, W-to-E";
      String isgFormat = "";
      // A null first line throws on startsWith and the exception is caught, so an empty file
      // yields false. A file whose first line does not start with begin_of_head also yields false.
      if (bufferedReader.readLine().startsWith("begin_of_head")) {
        int rows = 0;
        int cols = 0;
        double latMin = Double.NaN;
        double latMax = Double.NaN;
        double deltaLat = Double.NaN;
        double lonMin = Double.NaN;
        double lonMax = Double.NaN;
        double deltaLon = Double.NaN;
        String dataOrdering;
        // The header loop ends on end of stream, a blank line, an end_of_head line, or a line with
        // neither ':' nor '='. In each case dataOrdering holds the last ordering value seen.
        while (true) {
          String readLine = bufferedReader.readLine();
          if (readLine != null) {
            // Because of this lowercasing, keys match in lower case, and every value reaches later
            // code in lower case, including the angles passed to AngleParser and the ordering.
            String trim = readLine.trim().toLowerCase();
            if (!trim.isEmpty() && !trim.startsWith("end_of_head")) {
              // 58 and 61 are the character codes of ':' and '='.
              int colonIndex = trim.indexOf(58);
              int equalsIndex = trim.indexOf(61);
              dataOrdering = value;
              if (colonIndex == -1 && equalsIndex == -1) {
                break;
              }
              int separatorIndex;
              // When both characters occur, the earlier one splits key from value. For example,
              // "lat min = 10:30" gives key "lat min" and value "10:30".
              if (colonIndex != -1 && equalsIndex != -1) {
                separatorIndex = Math.min(colonIndex, equalsIndex);
              } else {
                separatorIndex = Math.max(colonIndex, equalsIndex);
              }
              String key = trim.substring(0, separatorIndex).trim();
              int valueStart = separatorIndex + 1;
              String separator = trim.substring(separatorIndex, valueStart).trim();
              // Every key line overwrites value. Each branch except data ordering therefore
              // restores value from dataOrdering before continuing, so only a data ordering line
              // leaves its value for the next line to capture.
              value = trim.substring(valueStart).trim();
              if (!separator.equals(":") && !separator.equals("=")) {
                break;
              }
              if (!key.equals("model name") && !key.equals("model type") && !key.equals("units") && !key.equals("reference")) {
                if (key.equals("lat min")) {
                  // A degree sign sends the value to the DMS parser with NaN as its fallback, and
                  // a NaN bound fails validation below. A plain decimal that does not parse
                  // throws, which also ends in false.
                  if (value.contains("°")) {
                    latMin = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    latMin = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                if (key.equals("lat max")) {
                  if (value.contains("°")) {
                    latMax = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    latMax = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                if (key.equals("lon min")) {
                  if (value.contains("°")) {
                    lonMin = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    lonMin = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                if (key.equals("lon max")) {
                  if (value.contains("°")) {
                    lonMax = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    lonMax = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                if (key.equals("delta lat")) {
                  // The spacings switch to the DMS parser on a seconds mark rather than on a
                  // degree sign.
                  if (value.contains("\"")) {
                    deltaLat = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    deltaLat = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                if (key.equals("delta lon")) {
                  if (value.contains("\"")) {
                    deltaLon = AngleParser.parseAngle(value, AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, Double.NaN);
                  } else {
                    deltaLon = Double.parseDouble(value);
                  }
                  value = dataOrdering;
                  continue;
                }
                // nrows and ncols drop through to the shared restore at the end of the branch.
                // Unknown keys and the four descriptive keys are ignored the same way.
                if (key.equals("nrows")) {
                  rows = Integer.parseInt(value);
                } else if (key.equals("ncols")) {
                  cols = Integer.parseInt(value);
                } else {
                  if (key.equals("nodata")) {
                    noData = Double.parseDouble(value);
                    value = dataOrdering;
                    continue;
                  }
                  if (key.equals("data ordering")) {
                    continue;
                  }
                  if (key.equals("isg format")) {
                    isgFormat = value;
                  }
                }
              }
              value = dataOrdering;
              continue;
            }
          }
          dataOrdering = value;
          break;
        }
        boolean valid;
        // A usable grid needs all six bounds and spacings, at least 3 rows and 3 columns, and a
        // non-empty isg format value. The content of that value is not checked.
        if (!Double.isNaN(latMin) && !Double.isNaN(latMax) && !Double.isNaN(lonMin) && !Double.isNaN(lonMax) && !Double.isNaN(deltaLat) && !Double.isNaN(deltaLon) && rows > 2 && cols > 2 && !isgFormat.isEmpty()) {
          valid = true;
        } else {
          valid = false;
        }
        // Latitudes must lie in [-90, 90] with min ≤ max. A negative lon min requires lon max ≤
        // 180; otherwise lon max may reach 360. For example, lon min −10 with lon max 200 is
        // rejected, while 0 to 360 passes.
        if (valid && (latMin < -90.0d || latMin > 90.0d || latMin > latMax || lonMin < -180.0d || lonMin > 360.0d || (lonMin < 0.0d ? lonMin < -180.0d || lonMax > 180.0d : lonMax > 360.0d))) {
          valid = false;
        }
        if (valid) {
          double latMinRad = GeoMath.degreesToRadians(latMin);
          double lonMinRad = GeoMath.degreesToRadians(lonMin);
          double latMaxRad = GeoMath.degreesToRadians(latMax);
          double lonMaxRad = GeoMath.degreesToRadians(lonMax);
          double deltaLatRad = GeoMath.degreesToRadians(deltaLat);
          double deltaLonRad = GeoMath.degreesToRadians(deltaLon);
          // rowProvider is cleared here, and the values are supplied below through setCellValue.
          GeoidGrid geoidGrid = new GeoidGrid(5);
          geoidGrid.rows = rows;
          geoidGrid.cols = cols;
          // Latitude goes into the X fields and longitude into the Y fields. deltaLat becomes
          // cellWidth and deltaLon becomes cellHeight.
          GeoidGrid.ExtentParams extentParams = (GeoidGrid.ExtentParams) geoidGrid.params;
          extentParams.minX = latMinRad;
          extentParams.maxX = latMaxRad;
          extentParams.minY = lonMinRad;
          extentParams.maxY = lonMaxRad;
          extentParams.cellWidth = deltaLatRad;
          extentParams.cellHeight = deltaLonRad;
          geoidGrid.rowProvider = null;
          GeoidGridModel geoidGridModel = (GeoidGridModel) transformMarker;
          // The values are still read if loadGrid reports failure, but the false result then skips
          // the flip and is what gets returned.
          valid = geoidGridModel.loadGrid(geoidGrid);
          // Cells fill in row-major order: with 4 columns, the tenth value (index 9) lands at row
          // 2, column 1. Blank lines are skipped, and one line may carry any number of values.
          int cellCount = rows * cols;
          int cellIndex = 0;
          while (cellIndex < cellCount) {
            String dataLine = bufferedReader.readLine();
            // A file with fewer values than rows × cols stops reading here without failing the
            // load.
            if (dataLine == null) {
              break;
            }
            String trimmedLine = dataLine.trim();
            if (trimmedLine.isEmpty()) {
              continue;
            }
            // The pattern splits on runs of whitespace. Trimming first avoids an empty leading
            // token.
            for (String token : trimmedLine.split("\\s++")) {
              int row = cellIndex / cols;
              int col = cellIndex % cols;
              double parseDouble = Double.parseDouble(token);
              // Matching uses exact double equality with the header's nodata value, so "-9999" and
              // "-9999.0" both match the default.
              if (parseDouble == noData) {
                geoidGridModel.setCellValue(row, col, 0.0d);
              } else {
                geoidGridModel.setCellValue(row, col, parseDouble);
              }
              cellIndex++;
            }
          }
          // rows not ordered north to south are flipped
          if (valid && !dataOrdering.toLowerCase().contains("n-to-s")) {
            geoidGridModel.flipVertical();
          }
        }
        return valid;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns false without opening anything if the path is missing, is a directory, or cannot be
   * read. Otherwise it returns parseGrid's result, and a failure to open the file also gives
   * false.
   */
  public static boolean load(String path, TransformMarker transformMarker) {
    File file = new File(path);
    boolean readable = file.exists() && !file.isDirectory() && file.canRead();
    if (readable) {
      FileInputStream fileInputStream;
      InputStreamReader inputStreamReader = null;
      BufferedReader bufferedReader = null;
      boolean opened;
      try {
        fileInputStream = new FileInputStream(file);
        try {
          inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
          bufferedReader = new BufferedReader(inputStreamReader);
          opened = true;
        } catch (Exception e) {
          opened = false;
        }
      } catch (Exception e) {
        opened = false;
        fileInputStream = null;
      }
      boolean loaded = false;
      try {
        if (opened) {
          loaded = parseGrid(bufferedReader, transformMarker);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The three closes run whether or not parsing succeeded, starting with the outermost
      // wrapper. A reader that failed to open is still null at this point.
      FileUtils.closeQuietly(bufferedReader);
      FileUtils.closeQuietly(inputStreamReader);
      FileUtils.closeQuietly(fileInputStream);
      return loaded;
    }
    return readable;
  }
}
