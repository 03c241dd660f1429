/*
 * Resolves the station table's column positions from a cursor, then copies one row into a
 * StationSetup. The constructor must run first, against a cursor with the same columns, because
 * readStation uses only the cached indexes. The dbVersion passed in picks which set of column
 * names is looked up.
 */
package app.survey.db;

import android.database.Cursor;

import com.bratania.survey.tps.StationSetup;

public class StationColumns {

    public int idColumn = -1;
    public int deleteSignColumn = -1;
    public int nameColumn = -1;
    public int stnPtIdColumn = -1;
    public int stnNameColumn = -1;
    public int stnHeightColumn = -1;
    public int stnCoordXColumn = -1;
    public int stnCoordYColumn = -1;
    public int stnCoordZColumn = -1;
    public int stnAzmCorrColumn = -1;

    /**
     * Creates an instance of {@code StationColumns}
     * for the column indexes in the specified {@code cursor}.
     */
    public StationColumns(Cursor cursor, int dbVersion) {
        // Only version 1 uses these names. Any other value, such as 0 or 2, goes to the else
        // branch, which fills the same ten fields in the same order from the Cov-prefixed names.
        if (dbVersion == 1) {
            idColumn = cursor.getColumnIndex("ID");
            deleteSignColumn = cursor.getColumnIndex("DeleteSign");
            nameColumn = cursor.getColumnIndex("Name");
            stnPtIdColumn = cursor.getColumnIndex("StnPtID");
            stnNameColumn = cursor.getColumnIndex("StnName");
            stnHeightColumn = cursor.getColumnIndex("StnHeight");
            stnCoordXColumn = cursor.getColumnIndex("StnCoordX");
            stnCoordYColumn = cursor.getColumnIndex("StnCoordY");
            stnCoordZColumn = cursor.getColumnIndex("StnCoordZ");
            stnAzmCorrColumn = cursor.getColumnIndex("StnAzmCorr");
        } else {
            idColumn = cursor.getColumnIndex("ID");
            deleteSignColumn = cursor.getColumnIndex("Covxx");
            nameColumn = cursor.getColumnIndex("Covxy");
            stnPtIdColumn = cursor.getColumnIndex("Covxz");
            stnNameColumn = cursor.getColumnIndex("Covyx");
            stnHeightColumn = cursor.getColumnIndex("Covyy");
            stnCoordXColumn = cursor.getColumnIndex("Covyz");
            stnCoordYColumn = cursor.getColumnIndex("Covzx");
            stnCoordZColumn = cursor.getColumnIndex("Covzy");
            stnAzmCorrColumn = cursor.getColumnIndex("Covzz");
        }
    }

    /**
     * Reads a station from the row
     * which the specified {@code cursor} is pointed to.
     */
    public void readStation(Cursor cursor, StationSetup station) {
        // Set base station data
        station.id = cursor.getLong(idColumn);
        // The cursor must already be positioned on a row. station.stationCoords must already
        // exist, because the three coordinate reads below write into it rather than creating it.
        station.scanAreaName = cursor.getString(nameColumn);

        // Set station data
        station.stationName = cursor.getString(stnNameColumn);
        // The point id is read as a long, and the height, coordinates and azimuth correction are
        // read as doubles, so the stored columns must convert to those types.
        station.stationPtId = cursor.getLong(stnPtIdColumn);
        station.stationHeight = cursor.getDouble(stnHeightColumn);
        station.stationCoords.xCoord = cursor.getDouble(stnCoordXColumn);
        station.stationCoords.yCoord = cursor.getDouble(stnCoordYColumn);
        station.stationCoords.zCoord = cursor.getDouble(stnCoordZColumn);
        station.azimuthCorr = cursor.getDouble(stnAzmCorrColumn);
    }
}
