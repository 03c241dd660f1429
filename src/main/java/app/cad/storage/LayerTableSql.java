/*
 * Holds the CADLayers schema as a template with a $TABLENAME$ placeholder, along with the same
 * statement using the real table name.
 */
package app.cad.storage;

public final class LayerTableSql {

    public static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE $TABLENAME$ ( " +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            "Name CHAR NOT NULL, " +

            "Visible BOOL DEFAULT 1, " +
            "Locked BOOL DEFAULT 0, " +
            "ColorID INTEGER DEFAULT 7, " +
            "LnTypeID INTEGER DEFAULT 0, " +

            "PtSymbolID INTEGER DEFAULT -1, " +
            "Deleted BOOL DEFAULT 0, " +

            "PtSymScaleMult DOUBLE DEFAULT 1.0, " +
            "PtSymRotatAdd DOUBLE DEFAULT 0.0, " +

            "PtSymRefX DOUBLE DEFAULT 0.0, " +
            "PtSymbRefY DOUBLE DEFAULT 0.0, " +

            "PtSymColorIdx INTEGER DEFAULT 7, " +
            "Flags INTEGER NOT NULL DEFAULT 0);";

    /**
     * Replaces the placeholder with CADLayers; createOrMigrateTable runs this statement for a new
     * table and passes the raw template when rebuilding an existing one.
     */
    public static final String CREATE_TABLE_SQL = CREATE_TABLE_TEMPLATE
            .replace("$TABLENAME$", "CADLayers");
}
