/*
 * Resolves the column positions of a CADGeoRefPoints cursor once, so each reference-point row can
 * then be read by index. The constructor assigns every field from the given cursor, so the -1
 * initialisers only show the value a missing column leaves.
 */
package app.cad.storage;

import android.database.Cursor;

/**
 * Column positions in a CADGeoRefPoints cursor (the columns GeoRefPointTable.createTable makes).
 * An index stays -1 when the cursor lacks that column.
 */
public class PointColumns {
    public int idIndex = -1;
    public int nameIndex = -1;
    public int srcXIndex = -1;
    public int srcYIndex = -1;
    public int dstEIndex = -1;
    public int dstNIndex = -1;
    public int surveyIdIndex = -1;
    public int localIdIndex = -1;
    public int weightIndex = -1;
    public int ignoredIndex = -1;
    public int cancelledIndex = -1;

    public PointColumns(Cursor cursor)
    {
        idIndex = cursor.getColumnIndex("ID");
        // The point's name is read from the SrcName column.
        nameIndex = cursor.getColumnIndex("SrcName");
        srcXIndex = cursor.getColumnIndex("SrcX");
        srcYIndex = cursor.getColumnIndex("SrcY");
        // Destination coordinates are easting and northing, paired with the source X and Y above.
        dstEIndex = cursor.getColumnIndex("DstE");
        dstNIndex = cursor.getColumnIndex("DstN");
        surveyIdIndex = cursor.getColumnIndex("SurveyID");
        localIdIndex = cursor.getColumnIndex("LocalID");
        weightIndex = cursor.getColumnIndex("Weight");
        ignoredIndex = cursor.getColumnIndex("Ignored");
        cancelledIndex = cursor.getColumnIndex("Cancelled");
    }
}
