/*
 * Reads observation rows from a cursor into a station setup's reference points. The constructor
 * looks up column positions once from the cursor's header. readObservations then walks the
 * remaining rows. For each row it stores the two angles and the slope distance in a DataStore and
 * adds that as a reference point carrying the row's id and order. At the end it either renumbers
 * or sorts the points.
 */
package app.survey.db;

import android.database.Cursor;
import app.store.DataStore;
import com.bratania.survey.tps.StationSetup;
import com.bratania.survey.tps.StationSetup.RefPoint;

public class ObservationCursorReader {
    public int idIndex=-1;
    public int horizontalAngleIndex=-1;
    public int verticalAngleIndex=-1;
    public int slopeDistanceIndex=-1;
    public int orderingIndex=-1;

    public ObservationCursorReader(final Cursor c) {
        this.idIndex=c.getColumnIndex("ID");
        c.getColumnIndex("IDScanArea");
        this.horizontalAngleIndex=c.getColumnIndex("V1");
        this.verticalAngleIndex=c.getColumnIndex("V2");
        this.slopeDistanceIndex=c.getColumnIndex("V3");
        c.getColumnIndex("V4");
        c.getColumnIndex("DeleteSign");
        this.orderingIndex=c.getColumnIndex("Ordering");
    }

    public void readObservations(final Cursor c, final StationSetup ss) {
        boolean ordered=true;
        while (c.moveToNext()) {
            final DataStore obs=new DataStore();
            obs.putDouble("dbl.ha", c.getDouble(horizontalAngleIndex));
            obs.putDouble("dbl.va", c.getDouble(verticalAngleIndex));
            final double sd=c.getDouble(slopeDistanceIndex);
            obs.putDouble("dbl.sd.org", sd);
            obs.putDouble("dbl.sd.cor", sd);
            final RefPoint refPoint = ss.addRefPoint(obs, false);
            refPoint.id=c.getLong(idIndex);
            refPoint.order= c.getInt(orderingIndex);
            // A single negative order value marks the whole set as unordered, so the points are
            // renumbered instead of sorted.
            ordered &= refPoint.order >= 0;
        }
        if (!ordered)
            ss.renumber();
        else
            ss.sortRefPoints();
    }
}
