/*
 * Writes the points of a point database as KML placemarks into a file managed by the RecordBuffer
 * base class. importRecords opens the buffer under the project name and writes a header. It then
 * writes one placemark for each point that passes the visibility filter, writes a footer, and
 * closes the buffer.
 */
package records;

import android.content.Context;
import android.database.Cursor;

import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import app.kml.KmlWriter;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;
import project.store.PointDatabase;
import survey.store.RecordBuffer;

public class RecordPointImporter extends RecordBuffer {

    /**
     * filename is handed to RecordBuffer with a null second argument.
     */
    public RecordPointImporter(String filename) {
        super(filename, null);
    }

    /*********************************************************
     Writes every visible point of the database as a placemark
     *********************************************************/
    public boolean importRecords(Context context, SqliteHelper helper, String prjName) {
        boolean ok = true;
        // A null or closed helper returns false before the output is opened.
        if (helper == null || !helper.isOpen()) {
            return false;
        }
        ok = open(context, prjName, null);
        if (!ok) {
            return false;
        }

        RecordBuffer buffer = this;
        // The writer sends its output through this buffer, so open must have succeeded first.
        KmlWriter writer = new KmlWriter(context, buffer);
        writer.writeHeader(true);

        Cursor cursor = null;
        try {
            cursor = PointDatabase.queryPoints(helper);
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    PointRecord pointRecord = new PointRecord();
                    pointRecord.loadFromCursor(cursor, null);
                    if (PointTypeFilter.isPointVisible(1, pointRecord)) {
                        KmlWriter.KmlData data = new KmlWriter.KmlData();
                        data.setName(pointRecord.name);
                        data.getPoints().clear();
                        data.getPoints().add(new PooledBlhCoord(pointRecord.latitude,
                                pointRecord.longitude, pointRecord.altitude));
                        // write
                        writer.exportPlacemarks(data);
                        // Passes 100 to commitIfFull after each placemark, so the buffer's own
                        // rule decides when to commit.
                        commitIfFull(100);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception ends the loop early. The placemarks already written stay in the file,
            // and false is returned.
            ex.printStackTrace();
            ok = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The footer and close run even after an exception, so the output is still ended and
        // closed.
        writer.writeFooter();
        close(context);
        return ok;
    }
}
