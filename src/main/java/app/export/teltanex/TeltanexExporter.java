/*
 * Writes survey results from a database to a CSV report. exportReport opens the database and
 * checks its state, then writes a header line from a string resource. It then calls loadRecords,
 * which joins each non-deleted Teltanex row with its Point row and returns them as pairs. For each
 * pair it writes one line of twelve comma-separated columns: name, code, epoch time, three summed
 * coordinates, three local offsets and three negated target coordinates. A failure at any step
 * makes exportReport return false.
 */
package app.export.teltanex;

import android.content.Context;
import android.database.Cursor;

import app.files.SqliteHelper;
import app.gnss2.GnssTime;
import app.io.FileLog;
import teltanex.TeltanexRecord;
import app.survey.db.CursorColumns;
import app.survey.db.TeltanexRecordMapper;
import app.time.GnssTimeFormatter;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.dataexport.ExportFormatType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;

import project.store.PointDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the point record and the teltanex record read from the same joined row, so each CSV line
 * pairs them.
 */
public class TeltanexExporter {
  private static class TeltanexRow {
    public PointRecord surveyPoint;
    /**
     * point.target supplies the name and the coordinates, and point.gpsId links to the survey
     * record that holds the epoch time.
     */
    public TeltanexRecord point;
  }

  /**
   * The fixed English locale keeps the time column the same whatever the device locale is, and the
   * one instance is shared by every line written.
   */
  private static final java.text.SimpleDateFormat DATE_FORMAT =
      new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ENGLISH);

  /**
   * Returns an empty list when the query yields no rows, and null when anything throws, which the
   * caller treats as failure; the cursor is closed on both paths.
   */
  private static List<TeltanexRow> loadRecords(SqliteHelper db) {
    List<TeltanexRow> records = new ArrayList<TeltanexRow>(8);
    Cursor cursor = null;
    try {
      // Get the query
      String query = "select S.*, \"#\", P.* from Teltanex as S inner join Point as P " +
          "where S.PointID==P.ID and S.DeletedSign==0 and P.DeleteSign==0";
      cursor = db.rawQuery(query, null);

      // Android cursors report isAfterLast as true for an empty result, so the mappers are only
      // built when there is at least one row; the cursor starts before the first row, so the first
      // moveToNext lands on row one.
      if ((cursor != null) && (!cursor.isAfterLast())) {
        // The literal "#" column in the query separates the Teltanex columns from the Point
        // columns, and both mappers are given that marker.
        TeltanexRecordMapper recordMapper = new TeltanexRecordMapper("#", true, cursor);
        CursorColumns mapper = new CursorColumns("#", false, cursor);

        while (cursor.moveToNext()) {
          TeltanexRow r = new TeltanexRow();
          r.surveyPoint = new PointRecord();
          r.point = new TeltanexRecord();
          // Both readers take the same cursor position, so each joined row yields exactly one
          // matched pair.
          r.surveyPoint.loadFromCursor(cursor, mapper);
          recordMapper.readRecord(cursor, r.point);
          records.add(r);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return records;
  }

  /**
   * Returns true only when the state check passes, the format's ordinal is 27, the file opens, the
   * rows load and no exception is thrown while lines are written.
   */
  public static boolean exportReport(Context context, String databaseFile, ExportFormatType type, String path, String fileName) {
    boolean ok = true;
    SqliteHelper db = new SqliteHelper(context, databaseFile, true);
    ok = SqliteHelper.checkState2(db, 4);
    if (ok) {
      // Only the teltanex CSV report format is handled
      switch (type.ordinal()) {
        case 27: {
          // Open the file for writing
          FileLog fl = new FileLog("UTF-8");
          ok = fl.open(context, path, fileName);

          if (ok) {
            String headerRow = context.getResources().getString(R.string.stkout_report_headerrow);
            // The resource separates the header columns with '|', and these become commas so the
            // header matches the data lines.
            fl.writeLine(headerRow.replace("|", ","));

            StringBuilder cell = new StringBuilder(256);
            PointDatabase points = null;
            try {
              // Open the surveyed points database
              points = new PointDatabase(db);

              // Iterate all records in the database to export them to the CSV file
              List<TeltanexRow> stkoutRecords = loadRecords(db);
              // A null list means the query failed, and the file then holds only its header.
              if (stkoutRecords == null) {
                ok = false;
              }
              else {
                for (TeltanexRow r : stkoutRecords) {
                  // Cache local data for the point
                  double de = r.surveyPoint.localOffset.getDy();
                  double dn = r.surveyPoint.localOffset.getDx();
                  double dh = r.surveyPoint.localOffset.getDh();
                  com.bratania.survey.teltanex.TeltanexRecord target = r.point.target;
                  double staOnE = target.east;
                  double staOnN = target.north;
                  double staOnH = target.orthoElev;
                  double gX = staOnE + de;
                  double gY = staOnN + dn;
                  double gZ = staOnH + dh;

                  // The builder is reused for each line, so clearing it first stops text from the
                  // previous line carrying over.
                  cell.setLength(0);
                  String str = r.point.target.name;
                  String name = str;
                  String code = "";
                  // A name such as P12§FENCE gives name P12 and code FENCE. Without the separator
                  // the code column stays empty, and P12§ also leaves it empty because split drops
                  // trailing empty tokens.
                  if (str.contains("§")) {
                    String[] tokens = str.split("§");
                    if (tokens.length > 0) {
                      name = tokens[0];
                    }
                    if (tokens.length > 1) {
                      code = tokens[1];
                    }
                  }
                  else {
                    name = str;
                  }

                  cell.append(name);
                  cell.append(",");
                  cell.append(code);
                  cell.append(",");

                  // The time comes from a separate survey record found by gpsId; when none is
                  // found the not-available text takes its place, so the column count stays the
                  // same.
                  SurveyRecord pp = PointDatabase.findRecordById(db, r.point.gpsId);

                  if (pp != null) {
                    GnssTime tm = pp.pointData.getRawEpochs();
                    cell.append(new GnssTimeFormatter(tm, true).format(DATE_FORMAT));
                    cell.append(",");
                  }
                  else {
                    cell.append(context.getResources().getString(R.string.not_available));
                    cell.append(",");
                  }

                  cell.append(UnitUtils.formatLengthDigits(gX, 4)); cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(gY, 4)); cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(gZ, 4)); cell.append(",");

                  cell.append(UnitUtils.formatLengthDigits(de, 4)); cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(dn, 4)); cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(dh, 4)); cell.append(",");

                  // The last three columns carry the target coordinates with their signs flipped,
                  // and the final one has no trailing comma.
                  cell.append(UnitUtils.formatLengthDigits(-staOnE, 4));
                  cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(-staOnN, 4));
                  cell.append(",");
                  cell.append(UnitUtils.formatLengthDigits(-staOnH, 4));

                  fl.writeLine(cell.toString());
                }
              }
            }
            catch (Exception e) {
              ok = false;
              e.printStackTrace();
            }
            finally {
              // This runs even when writing a line throws, so the points database is closed either
              // way.
              if (points != null) {
                points.close();
              }
            }

            // Close the file
            fl.close(context);
          }
          break;
        }
        default:
          // Any other format writes nothing and reports failure.
          ok = false;
          break;
      }
    }
    // Reached whether or not the state check and the format matched, so every call that gets this
    // far closes the helper.
    db.close();
    return ok;
  }
}
