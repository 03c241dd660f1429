/*
 * Writes every visible survey point to a DXF text file as group-code/value line pairs joined by
 * CRLF: a header section, an empty tables section, then an entities section with a POINT and a
 * TEXT label per point, then the end-of-file marker. The class builds on RecordBuffer. The call
 * order is: open the buffer, append text with addPlain, call commitCurrent after the header and
 * after each point, and call close once writing stops. The export format only changes the label
 * text written beside each point.
 */
package app.dxf2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.activity.AppHelper;
import app.files.SqliteHelper;

import com.bratania.base.UnitUtils;
import com.bratania.project.dataexport.ExportFormatType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;

import project.store.PointDatabase;

import survey.store.RecordBuffer;

import java.util.Locale;

import text.StringFormat;

public class DxfExporter extends RecordBuffer {


        public DxfExporter(final String path) {
		super(path, null);
	}

	/**
	 * Returns true only after the EOF marker is appended and the buffer closed. It returns false
	 * for a null or closed database helper, a failed open, or an exception while reading or
	 * formatting points.
	 */
	public boolean exportDxf(final Context context, final SqliteHelper ph, final String exportGroup, final ExportFormatType format) {
		// This check comes before open, so no output file is started for an unusable database.
		if (ph == null || !ph.isOpen()) {
			return false;
		}
                
                if (!(open(context, exportGroup, null))) {
                    return false;
                }
                
                try {
                        // Group 999 is a DXF comment line. Every later pair is a numeric group
                        // code on one line and its value on the next.
                        this.addPlain("999\r\nDXF output by Example Survey v"+ AppHelper.VERSION_NAME+"\r\n");
                        this.addPlain("0\r\nSECTION\r\n2\r\nHEADER\r\n");
                        // Each header variable starts with group 9 and its name, followed by its
                        // value groups. Groups 10, 20 and 30 carry X, Y and Z.
                        this.addPlain("9\r\n$ACADVER\r\n1\r\nAC1009\r\n");
                        this.addPlain("9\r\n$INSBASE\r\n10\r\n0.000000\r\n20\r\n0.000000\r\n30\r\n0.000000\r\n");
                        this.addPlain("9\r\n$EXTMIN\r\n10\r\n0.000000\r\n20\r\n0.000000\r\n30\r\n0.000000\r\n");
                        this.addPlain("9\r\n$EXTMAX\r\n10\r\n10.000000\r\n20\r\n10.000000\r\n30\r\n10.000000\r\n");
                        this.addPlain("9\r\n$LIMMIN\r\n10\r\n0\r\n20\r\n0\r\n9\r\n$LIMMAX\r\n10\r\n10.000000\r\n20\r\n10.000000\r\n");
                        this.addPlain("9\r\n$PDMODE\r\n70\r\n2\r\n9\r\n$PDSIZE\r\n40\r\n0.0\r\n");
                        this.addPlain("9\r\n$CLAYER\r\n8\r\n0\r\n");

                        this.addPlain("0\r\nENDSEC\r\n");

                        // The TABLES section stays empty. Because of this, each entity names layer
                        // "0" and linetype CONTINUOUS itself.
                        this.addPlain("0\r\nSECTION\r\n2\r\nTABLES\r\n");
                        this.addPlain("0\r\nENDSEC\r\n");
                        this.addPlain("0\r\nSECTION\r\n2\r\nENTITIES\r\n");
                        Cursor cursor = null;
                        // The header text is committed before the point query starts.
                        this.commitCurrent();
                        try {
                                cursor = PointDatabase.queryPoints(ph);
                                // A null cursor ends the loop at once, which leaves an entities
                                // section with no entities in it.
                                while (cursor != null && cursor.moveToNext()) {
                                        PointRecord record = new PointRecord();
                                        record.loadFromCursor(cursor, null);
                                        // A record that fails the filter is skipped before any
                                        // text is produced for it.
                                        if (!PointTypeFilter.isPointVisible(1, record)) {
                                            continue;
                                        }
                                        // DXF X (group 10) takes the Dy offset, Y (group 20) takes
                                        // Dx, and Z takes the height Dh. Locale.ENGLISH keeps the
                                        // decimal point a dot. "%.3f" rounds, so 12.3456 becomes
                                        // 12.346.
                                        String coords = StringFormat.formatWithLocale(Locale.ENGLISH, "10\r\n%.3f\r\n20\r\n%.3f\r\n30\r\n%.3f\r\n",
                                                UnitUtils.toDisplayLength(record.localOffset.getDy()),
                                                UnitUtils.toDisplayLength(record.localOffset.getDx()),
                                                UnitUtils.toDisplayLength(record.localOffset.getDh()));
                                        String content = StringFormat.formatWithLocale(Locale.ENGLISH, "0\r\nPOINT\r\n  8\r\n0\r\n  6\r\nCONTINUOUS\r\n%s", coords);
                                        this.addPlain(content);
                                        // The label reuses the point's coordinates, with height
                                        // 0.1 (group 40) and rotation 0 (group 50). FormatType_DXF
                                        // writes the name. HEIGHT writes "5.200(TREE)" for height
                                        // 5.2 and code TREE. HEIGHT2 writes "P1(5.200,TREE)".
                                        if (ExportFormatType.FormatType_DXF == format) {
                                                content = String.format(Locale.ENGLISH,
                                                        "0\r\nTEXT\r\n8\r\n0\r\n6\r\nCONTINUOUS\r\n%s40\r\n0.100000\r\n50\r\n0.000000\r\n1\r\n%s\r\n",
                                                        coords, record.name);
                                        } else if (ExportFormatType.FormatType_DXF_HEIGHT == format) {
                                                content = String.format(Locale.ENGLISH,
                                                        "0\r\nTEXT\r\n8\r\n0\r\n6\r\nCONTINUOUS\r\n%s40\r\n0.100000\r\n50\r\n0.000000\r\n1\r\n%.3f(%s)\r\n",
                                                        coords, UnitUtils.toDisplayLength(record.localOffset.getDh()), record.code);
                                        } else if (ExportFormatType.FormatType_DXF_HEIGHT2 == format) {
                                                content = String.format(Locale.ENGLISH,
                                                        "0\r\nTEXT\r\n8\r\n0\r\n6\r\nCONTINUOUS\r\n%s40\r\n0.100000\r\n50\r\n0.000000\r\n1\r\n%s(%.3f,%s)\r\n",
                                                        coords, record.name, UnitUtils.toDisplayLength(record.localOffset.getDh()), record.code);
                                        }
                                        this.addPlain(content);
                                        // Each point is committed as soon as its POINT and TEXT
                                        // text is appended.
                                        this.commitCurrent();
                                }
                        } catch (Exception ex) {
                                ex.printStackTrace();
                                close(context);
                                return false;
                        } finally  {
                                if (cursor != null) {
                                    cursor.close();
                                }
                        }

                        // Ends the ENTITIES section and then the file.
                        this.addPlain("  0\r\nENDSEC\r\n0\r\nEOF\r\n");
                        close(context);
                        return true;
                } catch (SQLException e) {
                    return false;
                } 
	}
}
