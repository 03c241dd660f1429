/*
 * Brings the CAD tables of a SQLite project database up to the current layout and reports success
 * as a boolean. After LayerColumns.createOrMigrateTable runs, each missing table is created with
 * its full column set. A SELECT cursor on each of three tables is then probed with getColumnIndex,
 * which returns -1 for an absent column, and ALTER TABLE adds whatever older databases lack. Each
 * probe-and-alter block has its own catch, so when one block fails the error is printed and the
 * next table is still checked. Only failures outside those blocks make the method return false.
 */
package cad.model;

import android.database.Cursor;

import app.cad.storage.LayerColumns;
import app.files.SqliteHelper;
import text.StringFormat;

import java.util.Locale;

public final class CadSchema {
    /**
     * Returns false without touching the database when checkState2 with argument 3 fails;
     * otherwise returns true unless an exception escapes the inner blocks.
     */
    public static boolean upgradeSchema(SqliteHelper database) {
        Cursor cursor;
        if (!SqliteHelper.checkState2(database, 3)) {
            return false;
        }

        try {
            LayerColumns.createOrMigrateTable(database);
            // Tables created here already have every probed column, so the ALTER blocks below add
            // nothing to them. The exception is Flags on CADEntityVertices, which this CREATE
            // statement lacks, so it is added right after creation.
            if (!database.tableExists("CADEntityVertices")) {
                database.execute("CREATE TABLE CADEntityVertices (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,ParentEntID INTEGER DEFAULT (-1),PointID INTEGER DEFAULT (-1),VtxType INTEGER DEFAULT 0,Northing DOUBLE DEFAULT 0,Easting DOUBLE DEFAULT 0,Elevation DOUBLE DEFAULT 0,Ordering INTEGER DEFAULT 0,SymbolID INTEGER DEFAULT 0,Deleted BOOL DEFAULT 0,dvNorthing DOUBLE DEFAULT 0,dvEasting DOUBLE DEFAULT 0,dvElevation DOUBLE DEFAULT 0,dvFlags INTEGER DEFAULT 0,dvLSWeight DOUBLE DEFAULT 1);");
            }
            if (!database.tableExists("CADEntities")) {
                database.execute("CREATE TABLE CADEntities (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,EntType INTEGER NOT NULL DEFAULT 0,EntMode INTEGER NOT NULL DEFAULT 0,Name CHAR NOT NULL DEFAULT '',LayerID INTEGER NOT NULL DEFAULT 0,ColorID INTEGER NOT NULL DEFAULT 7,LineTypeID INTEGER NOT NULL DEFAULT 0,PtSymbolID INTEGER NOT NULL DEFAULT 0,Closed BOOL NOT NULL DEFAULT 0,Deleted BOOL NOT NULL DEFAULT 0,ParamS1 CHAR NOT NULL DEFAULT '',ParamS2 CHAR NOT NULL DEFAULT '',ParamS3 CHAR NOT NULL DEFAULT '',ParamS4 CHAR NOT NULL DEFAULT '',ParamF1 DOUBLE DEFAULT 0,ParamF2 DOUBLE DEFAULT 0,ParamF3 DOUBLE DEFAULT 0,ParamF4 DOUBLE DEFAULT 0,InfoFlags INTEGER NOT NULL DEFAULT 0,ParamI1 INTEGER NOT NULL DEFAULT 0,ParamI2 INTEGER NOT NULL DEFAULT 0,ParamI3 INTEGER NOT NULL DEFAULT 0,ParamI4 INTEGER NOT NULL DEFAULT 0,OpUUID CHAR NOT NULL DEFAULT '');");
            }
            if (!database.tableExists("CADOpenEntity")) {
                database.execute("CREATE TABLE CADOpenEntity (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,EntityID INTEGER DEFAULT NULL,Paused INTEGER DEFAULT 0);");
            }
            if (!database.tableExists("CADSettings")) {
                database.execute("CREATE TABLE CADSettings (ID INTEGER PRIMARY KEY NOT NULL UNIQUE,Value CHAR DEFAULT '');");
            }

            // A fixed English locale keeps the %d in the UPDATE statement below free of
            // locale-specific digits.
            Locale locale = Locale.ENGLISH;
            // The cursor is used only for its column names. It is closed in finally before the
            // variable is reused for the next table.
            cursor = database.rawQuery("SELECT * FROM CADEntityVertices; LIMIT 1;", null);
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("ID");
                    int entityIdIndex = cursor.getColumnIndex("ParentEntID");
                    int pointIdIndex = cursor.getColumnIndex("PointID");
                    int vtxTypeIndex = cursor.getColumnIndex("VtxType");
                    int northingIndex = cursor.getColumnIndex("Northing");
                    int eastingIndex = cursor.getColumnIndex("Easting");
                    int elevationIndex = cursor.getColumnIndex("Elevation");
                    int orderIndex = cursor.getColumnIndex("Ordering");
                    int symbolIndex = cursor.getColumnIndex("SymbolID");
                    int deletedIndex = cursor.getColumnIndex("Deleted");
                    int dvNorthingIndex = cursor.getColumnIndex("dvNorthing");
                    int dvEastingIndex = cursor.getColumnIndex("dvEasting");
                    int dvElevationIndex = cursor.getColumnIndex("dvElevation");
                    int dvFlagsIndex = cursor.getColumnIndex("dvFlags");
                    int dvLsWeightIndex = cursor.getColumnIndex("dvLSWeight");
                    int flagsIndex = cursor.getColumnIndex("Flags");

                    // Only VtxType is probed for this group: when it is missing, the four dv
                    // columns are added with it, and their presence is not checked on their own.
                    // If an ALTER names a column that already exists, SQLite rejects it, and the
                    // catch then skips the remaining checks for this table.
                    if (vtxTypeIndex < 0) {
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN VtxType INTEGER NOT NULL DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN dvNorthing DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN dvEasting DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN dvElevation DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN dvFlags INTEGER NOT NULL DEFAULT 0;");
                    }
                    // dvLSWeight defaults to 1 while the other dv values default to 0, as in the
                    // CREATE statement.
                    if (dvLsWeightIndex < 0) {
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN dvLSWeight DOUBLE DEFAULT 1;");
                    }
                    if (deletedIndex < 0) {
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN Deleted BOOL NOT NULL DEFAULT 0;");
                    }
                    if (flagsIndex < 0) {
                        database.execute("ALTER TABLE CADEntityVertices ADD COLUMN Flags INT NOT NULL DEFAULT 0;");
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // These checks give older CADEntities tables the columns that readEntity in
            // CadEntitiesTable reads, including InfoFlags, OpUUID and all twelve Param columns.
            cursor = database.rawQuery("SELECT * FROM CADEntities; LIMIT 1;", null);
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("ID");
                    int typeIndex = cursor.getColumnIndex("EntType");
                    int modeIndex = cursor.getColumnIndex("EntMode");
                    int nameIndex = cursor.getColumnIndex("Name");
                    int layerIndex = cursor.getColumnIndex("LayerID");
                    int colorIndex = cursor.getColumnIndex("ColorID");
                    int lineTypeIndex = cursor.getColumnIndex("LineTypeID");
                    int ptSymbolIdIndex = cursor.getColumnIndex("PtSymbolID");
                    int closedIndex = cursor.getColumnIndex("Closed");
                    int deletedIndex = cursor.getColumnIndex("Deleted");
                    int paramS1Index = cursor.getColumnIndex("ParamS1");
                    int paramS2Index = cursor.getColumnIndex("ParamS2");
                    int paramS3Index = cursor.getColumnIndex("ParamS3");
                    int paramS4Index = cursor.getColumnIndex("ParamS4");
                    int paramF1Index = cursor.getColumnIndex("ParamF1");
                    int paramF2Index = cursor.getColumnIndex("ParamF2");
                    int paramF3Index = cursor.getColumnIndex("ParamF3");
                    int paramF4Index = cursor.getColumnIndex("ParamF4");
                    int infoFlagsIndex = cursor.getColumnIndex("InfoFlags");
                    int paramI1Index = cursor.getColumnIndex("ParamI1");
                    int paramI2Index = cursor.getColumnIndex("ParamI2");
                    int paramI3Index = cursor.getColumnIndex("ParamI3");
                    int paramI4Index = cursor.getColumnIndex("ParamI4");
                    int opUuidIndex = cursor.getColumnIndex("OpUUID");

                    // Every column added as NOT NULL here also has a default, which SQLite
                    // requires for ALTER TABLE so that existing rows get a value.
                    if (modeIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN EntMode INTEGER NOT NULL DEFAULT 0;");
                    }
                    if (nameIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN Name CHAR NOT NULL DEFAULT '';");
                    }
                    // Rows already present when this runs get PtSymbolID -1, whereas the CREATE
                    // statement gives new tables a default of 0.
                    if (ptSymbolIdIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN PtSymbolID INTEGER NOT NULL DEFAULT (-1);");
                    }
                    // CadEntitiesTable loads only rows WHERE Deleted = 0, so this column must
                    // exist before that query runs. Existing rows get 0 and are therefore loaded.
                    if (deletedIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN Deleted BOOL NOT NULL DEFAULT 0;");
                    }
                    // ParamS1 is the only probe for all eight string and float parameters. The
                    // float columns carry no NOT NULL, as in the CREATE statement.
                    if (paramS1Index < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamS1 CHAR NOT NULL DEFAULT '';");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamS2 CHAR NOT NULL DEFAULT '';");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamS3 CHAR NOT NULL DEFAULT '';");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamS4 CHAR NOT NULL DEFAULT '';");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamF1 DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamF2 DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamF3 DOUBLE DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamF4 DOUBLE DEFAULT 0;");
                    }
                    if (infoFlagsIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN InfoFlags INTEGER NOT NULL DEFAULT 0;");
                    }
                    // ParamI1 is likewise the only probe for the four integer parameters. Once
                    // they are added, every existing row of type 5 (an ImageObject in
                    // createEntity) gets ParamI1 = 100, while other types keep 0. This runs only
                    // in the pass that adds the columns, so later type-5 rows are not changed by
                    // it.
                    if (paramI1Index < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamI1 INTEGER NOT NULL DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamI2 INTEGER NOT NULL DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamI3 INTEGER NOT NULL DEFAULT 0;");
                        database.execute("ALTER TABLE CADEntities ADD COLUMN ParamI4 INTEGER NOT NULL DEFAULT 0;");
                        String sql = StringFormat.formatWithLocale(locale, "UPDATE CADEntities SET ParamI1=100 WHERE EntType=%d;", 5);
                        database.execute(sql);
                    }
                    if (opUuidIndex < 0) {
                        database.execute("ALTER TABLE CADEntities ADD COLUMN OpUUID CHAR NOT NULL DEFAULT '';");
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // The fresh CREATE already includes Paused, though without NOT NULL, so on a new table
            // the probe finds it and no ALTER runs.
            cursor = database.rawQuery("SELECT * FROM CADOpenEntity; LIMIT 1;", null);
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("ID");
                    int entityIdIndex = cursor.getColumnIndex("EntityID");
                    int pausedIndex = cursor.getColumnIndex("Paused");

                    if (pausedIndex < 0) {
                        database.execute("ALTER TABLE CADOpenEntity ADD COLUMN Paused INTEGER NOT NULL DEFAULT 0;");
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception error) {
            // Failures outside the per-table blocks, such as in a CREATE TABLE or in the layer
            // migration, report false.
            error.printStackTrace();
            return false;
        }
        // Also reached when an inner block printed an error, so a migration that stopped partway
        // still reports true.
        return true;
    }
}
