/*
 * Writes survey points from the Point table into a text script in the given charset: noecho first,
 * then for each non-deleted survey point four text placements and a cell placement at its local
 * offset, then echo and reset. Lines go through ScriptWriter, which ends each with CRLF. Any
 * exception deletes the partial file and returns false; the cursor and stream are closed either
 * way.
 */
package survey.export;

import android.database.Cursor;

import com.geo.coordconvert.xyhCoord;
import com.bratania.base.UnitUtils;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointRecord;

import app.activity.AppHelper;
import app.files.FileUtils;
import app.files.SqliteHelper;

import text.StringFormat;

import util.NumberParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/*
 * Export point data to a script file.
 */
public class PointScriptExporter {
    /*
     * Generate a point script file from the point table.
     */
    public static boolean exportPoints(SqliteHelper database, String targetPath, String charsetName) {
        // Trimming runs before any check, so a null path throws; a blank one returns false before
        // the database or file is touched.
        String trimmedPath = targetPath.trim();
        if (trimmedPath.isEmpty()) {
            return false;
        }
        if (database == null || !database.isOpen()) {
            return false;
        }
        FileOutputStream stream = null;
        Cursor cursor = null;
        boolean exported;
        try {
            stream = new FileOutputStream(trimmedPath);
            // An unknown charset name throws here, after the file exists, and the catch block
            // removes it.
            ScriptWriter writer = new ScriptWriter(stream, charsetName);
            writer.writeLine("noecho");
            // Only rows with DeleteSign 0 are read; a null cursor still yields a file with just
            // the header and footer lines, and the export reports true.
            cursor = database.rawQuery("select * from Point where DeleteSign=0;", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PointRecord pointRecord = new PointRecord();
                    pointRecord.loadFromCursor(cursor, null);
                    if (pointRecord.pointType != PointType.POINT_TYPE_SURVEY) {
                        continue;
                    }
                    // Each point gets four texts at its own offset: its name, its Dh value to
                    // three digits, its code, and a fixed text that alone sets co=3 and wt=0.
                    writeStyledText(writer, "615", "bylayer", "bylayer", "0.3", "active txj LT ~textstyle active tahoma_03_LT", formatPointName(pointRecord.name), pointRecord.localOffset);
                    writeStyledText(writer, "14", "bylayer", "bylayer", "0.5", "active txj LT ~textstyle active tahoma_05_LT", UnitUtils.formatLengthDigits(pointRecord.localOffset.getDh(), 3), pointRecord.localOffset);
                    writeStyledText(writer, "480", "bylayer", "bylayer", "0.5", "active txj LB ~textstyle active tahoma_05_LB", pointRecord.code, pointRecord.localOffset);
                    writeStyledText(writer, "480", "3", "0", "0.5", "active txj LB ~textstyle active tahoma_05_LB", "Nav taada koda tabulaa", pointRecord.localOffset);
                    // A cell is then placed at the same xy after aa, as and ac lines, and aa is
                    // set back to 0.
                    writer.writeLine("aa=0.000");
                    writer.writeLine("as=1");
                    writer.writeLine("ac=SAT");
                    writer.writeLine("place cell");
                    writer.writeLine(formatXy(pointRecord.localOffset));
                    writer.writeLine("aa=0");
                }
            }
            writer.writeLine("echo");
            writer.writeLine("reset");
            exported = true;
        } catch (Exception ignored) {
            FileUtils.deleteFile(trimmedPath);
            exported = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (stream != null) {
                FileUtils.closeQuietly(stream);
            }
        }
        // Runs after both success and failure, with the same trimmed path.
        AppHelper.copyDatabase(trimmedPath);
        return exported;
    }

    /**
     * Writes nine lines in fixed order, e.g. layer 14 and text 1.234 give lv=14, the co and wt
     * lines, ft=Tahoma, tx, the justify line, place text, " 1.234" with its leading space, then
     * the xy line.
     */
    private static void writeStyledText(
            ScriptWriter writer,
            String layerValue,
            String colorValue,
            String weightValue,
            String textSize,
            String justifyCommand,
            String text,
            xyhCoord base) throws IOException {
        writer.writeLine("lv=" + layerValue);
        writer.writeLine("co=" + colorValue);
        writer.writeLine("wt=" + weightValue);
        writer.writeLine("ft=Tahoma");
        writer.writeLine("tx=" + textSize);
        writer.writeLine(justifyCommand);
        writer.writeLine("place text");
        writer.writeLine(" " + text);
        writer.writeLine(formatXy(base));
    }

    /**
     * Puts Dy before Dx, as xy=<Dy>,<Dx>, each through formatLengthDigits with 3 digits.
     */
    private static String formatXy(xyhCoord offset) {
        return StringFormat.format("xy=%s,%s",
                UnitUtils.formatLengthDigits(offset.getDy(), 3),
                UnitUtils.formatLengthDigits(offset.getDx(), 3));
    }

    private static String formatPointName(String name) {
        // Integer.MIN_VALUE marks a name that does not parse; the equals check also rejects forms
        // such as 007 whose text differs from the plain number.
        int pointNumber = NumberParser.parseInt(name, Integer.MIN_VALUE);
        if (pointNumber != Integer.MIN_VALUE && pointNumber >= 0 && name.equals(String.valueOf(pointNumber))) {
            // Below 1000 the number is zero-padded to three digits, e.g. 7 becomes 007; 1000 to
            // 99999 already fill their patterns, so 1234 stays 1234, and larger or negative
            // numbers return unchanged.
            if (pointNumber < 1000) {
                return StringFormat.format("%03d", pointNumber);
            }
            if (pointNumber < 10000) {
                return StringFormat.format("%04d", pointNumber);
            }
            if (pointNumber < 100000) {
                return StringFormat.format("%05d", pointNumber);
            }
        }
        return name;
    }

    /**
     * Encodes each line in the given charset and writes it straight to the stream followed by CRLF
     * bytes encoded once in the constructor.
     */
    private static final class ScriptWriter {
        private final FileOutputStream stream;
        private final String charset;
        private final byte[] newline;

        ScriptWriter(FileOutputStream stream, String charset) throws UnsupportedEncodingException {
            this.stream = stream;
            this.charset = charset;
            this.newline = "\r\n".getBytes(charset);
        }

        void writeLine(String line) throws IOException {
            stream.write(line.getBytes(charset));
            stream.write(newline);
        }
    }
}
