/*
 * Maps the CADLayers table to and from code. The constructor resolves column positions from a
 * cursor, createOrMigrateTable creates the table or brings an older one up to the current columns,
 * and toValues turns a Layer into a row for insert or update. The column names here must match
 * LayerTableSql, including the spelling PtSymbRefY, because missing columns are detected by
 * looking up these exact names.
 */
package app.cad.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;
import cad.model.Layer;

import com.bratania.PointSymbols.PointSymbol;

public final class LayerColumns {
    public int idIndex = -1;
    public int nameIndex = -1;
    public int visibleIndex = -1;
    public int lockedIndex = -1;
    public int colorIdIndex = -1;
    public int lnTypeIdIndex = -1;
    public int ptSymbolIdIndex = -1;

    public int ptSymScaleMultIndex  = -1;
    public int ptSymRotatAddIndex   = -1;
    public int ptSymRefXIndex       = -1;
    public int ptSymRefYIndex       = -1;
    public int ptSymColorIdxIndex   = -1;

    public int deletedIndex = -1;


    /**
     * Any column not in the cursor keeps index -1, which createOrMigrateTable reads as a column
     * still to be added.
     */
    public LayerColumns(Cursor cursor)
    {
        idIndex         = cursor.getColumnIndex("ID");
        nameIndex       = cursor.getColumnIndex("Name");
        visibleIndex    = cursor.getColumnIndex("Visible");
        lockedIndex     = cursor.getColumnIndex("Locked");
        colorIdIndex    = cursor.getColumnIndex("ColorID");
        lnTypeIdIndex   = cursor.getColumnIndex("LnTypeID");
        ptSymbolIdIndex = cursor.getColumnIndex("PtSymbolID");
        deletedIndex    = cursor.getColumnIndex("Deleted");

        ptSymScaleMultIndex = cursor.getColumnIndex("PtSymScaleMult");
        ptSymRotatAddIndex  = cursor.getColumnIndex("PtSymRotatAdd");
        ptSymRefXIndex      = cursor.getColumnIndex("PtSymRefX");
        ptSymRefYIndex      = cursor.getColumnIndex("PtSymbRefY");
        ptSymColorIdxIndex  = cursor.getColumnIndex("PtSymColorIdx");
    }

    public static boolean createOrMigrateTable(SqliteHelper dataBase){
        boolean result = false;
        // Returns false only when checkState2 fails or an outer step throws. A new table is
        // created from CREATE_TABLE_SQL, while an existing one first goes through
        // rebuildTableColumns and then gets each still missing column added one at a time.
        if (SqliteHelper.checkState2(dataBase, 3)) {

            try {
                if (!dataBase.tableExists("CADLayers")) {
                    dataBase.execute(LayerTableSql.CREATE_TABLE_SQL);
                }
                else {
                    // The CREATE template is passed with its $TABLENAME$ placeholder intact; the
                    // first two name arrays are empty, and the third lists the symbol field names.
                    androidx.lifecycle.TableAndVectorUtils.rebuildTableColumns(dataBase, "CADLayers", LayerTableSql.CREATE_TABLE_TEMPLATE,
                            new String[]{
                            },
                            new String[]{
                            },
                            new String[]{
                                    // Symbol Fields
                                    "POINT_SYMBOL_ID",
                                    "SYMBOL_SCALE",
                                    "SYMBOL_ANGLE",
                                    "SYMBOL_REF_X",
                                    "SYMBOL_REF_Y",
                                    "SYMBOL_COLOR"
                            });

                    // Column names are known even when the table has no rows, so the checks below
                    // also work on an empty table.
                    Cursor cursor = dataBase.rawQuery("SELECT * FROM CADLayers; LIMIT 1;", null);
                    if (cursor != null) {
                        try {
                            LayerColumns layerColumns = new LayerColumns(cursor);
                            // Each added column gets the same default as in the CREATE template,
                            // so old and new tables hold the same value in rows that never set it.
                            if (layerColumns.colorIdIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN ColorID INTEGER DEFAULT 7;");
                            }

                            if (layerColumns.ptSymbolIdIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymbolID INTEGER DEFAULT -1;");
                            }

                            if (layerColumns.deletedIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN Deleted BOOL NOT NULL DEFAULT 0;");
                            }

                            if (layerColumns.ptSymScaleMultIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymScaleMult DOUBLE DEFAULT 1.0;");
                            }

                            if (layerColumns.ptSymRotatAddIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymRotatAdd DOUBLE DEFAULT 0.0;");
                            }

                            if (layerColumns.ptSymRefXIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymRefX DOUBLE DEFAULT 0.0;");
                            }

                            if (layerColumns.ptSymRefYIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymbRefY DOUBLE DEFAULT 0.0;");
                            }

                            if (layerColumns.ptSymColorIdxIndex < 0) {
                                dataBase.execute("ALTER TABLE CADLayers ADD COLUMN PtSymColorIdx INTEGER DEFAULT 7;");
                            }
                        }
                        catch (Exception ex) {
                            // A failed ALTER is printed here and the columns after it are skipped,
                            // but the method still returns true.
                            ex.printStackTrace();
                        }
                    finally {
                        cursor.close();
                    }
                }
            }

            result = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        return result;
    }

    public static ContentValues toValues(Layer layer){
        ContentValues values = new ContentValues();

        values.put("Name", layer.name);
        values.put("Visible", layer.visible ? 1 : 0);
        // Locked is filled from the layer's frozen flag.
        values.put("Locked", layer.frozen ? 1 : 0);

        // A color of 256 is stored as 7.
        values.put("ColorID", layer.color == 256 ? 7 : layer.color);

        // A line weight of -1 is stored as 0 in LnTypeID; any other value is stored unchanged.
        values.put("LnTypeID", layer.lineWeight == -1 ? 0 : layer.lineWeight);

        // Write symbol info
        PointSymbol symbol = layer.symbol != null && layer.symbol.isValid(false) ? layer.symbol : new PointSymbol(3);
        values.put("PtSymbolID", symbol.getSymbolId());
        values.put("PtSymScaleMult", symbol.getScale(false));
        values.put("PtSymRotatAdd", symbol.getAngle(false));
        values.put("PtSymRefX", symbol.getPoint(false).xCoord);
        values.put("PtSymbRefY", symbol.getPoint(false).yCoord);
        // The symbol color column takes the layer's plotColor, not a value from the symbol.
        values.put("PtSymColorIdx", layer.plotColor);

        // Deleted is always written as 0, so saving a layer with these values clears any earlier
        // deleted flag.
        values.put("Deleted", 0);

        return values;
    }
}
