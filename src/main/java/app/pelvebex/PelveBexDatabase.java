/*
 * Opens a writable SQLite file through SqliteHelper and brings three tables to the layout this
 * code writes. Countries, ExtraData and RefSystems are created when absent, and existing ExtraData
 * and RefSystems tables get any missing columns added. It then inserts the given countries in one
 * transaction and the given reference systems in a second. Their extra data goes in a third
 * transaction, which only writes if the reference systems were committed. Exceptions are printed
 * and not rethrown, so the helper is returned in every case, still open, to the caller.
 */
package app.pelvebex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.AppHelper;
import app.files.SqliteHelper;

import java.util.ArrayList;

public abstract class PelveBexDatabase {
	/**
	 * context is used only to build the RefSystems rows; the file itself is opened with the
	 * application context. Either list may be null to skip that insert, and overwrite is passed on
	 * to ExtraDataTable.saveExtraData.
	 */
	protected static SqliteHelper openDatabase(Context context, String fileName, ArrayList<String> coutries, ArrayList<CoordSystemSettings> refSystems, boolean overwrite) {
		// Becomes false only when probing an existing Countries table throws, which then skips the
		// country insert.
		boolean ok = true;
		SqliteHelper helper = SqliteHelper.openWritable(AppHelper.getAppContext(), fileName);

		// create table if not exists		
		if(!helper.tableExists("Countries")) {
			if(helper.isOpen()) {
				// Table creation is skipped when the helper is not open.
				helper.execute("CREATE TABLE Countries ( ID INTEGER PRIMARY KEY, NAME CHAR NOT NULL DEFAULT '', CODE CHAR NOT NULL DEFAULT ''  );");
			}
		} else {
			Cursor cursor = null;
			try {
				// Reading one row checks that the table can be queried; an exception here
				// suppresses the country insert.
				cursor = helper.rawQuery("select * from Countries limit 1;", null);
				int colID = cursor.getColumnIndex("ID");
				int colName = cursor.getColumnIndex("NAME");
				int colCode = cursor.getColumnIndex("CODE");
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
			}
		}
		// This if has no braces, so it governs the whole country block that follows.
		if(ok)
			// save countries
		if(coutries != null) {
			try {
				// All countries go in one transaction, so one failed insert rolls back the whole
				// list. Rows are appended with an empty CODE and no duplicate check, so saving the
				// same list twice stores every name twice.
				helper.beginTransaction();
				int n = coutries.size();
				for(int r = 0; r < n; r++) {
					String name = coutries.get(r);
					ContentValues values = new ContentValues();
					values.put("NAME", name);
					values.put("CODE", "");
					helper.insertOrThrowNoTransaction("Countries", null, values);
				}
				helper.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Commits only if setTransactionSuccessful was reached; otherwise the inserts of
				// this block are rolled back.
				helper.endTransaction();
			}
		}

		if(!helper.tableExists("ExtraData")) {
			if(helper.isOpen()) {
				helper.createTable("ExtraData", ExtraDataTable.columns);
			}
		} else {
			Cursor cursor = null;
			try {
				cursor = helper.rawQuery("select * from ExtraData limit 1;", null);
				if(cursor != null) {
					int colId = cursor.getColumnIndex("ID");
					int colUUID = cursor.getColumnIndex("UUID");
					int colClassId = cursor.getColumnIndex("CLASSID");
					int colName = cursor.getColumnIndex("NAME");
					int colValue = cursor.getColumnIndex("VALUE");
					int colDeleted = cursor.getColumnIndex("DELETED");

					// The first argument is true exactly when DELETED is absent, since
					// getColumnIndex returns -1 for an unknown column. Existing rows then take the
					// default 0.
					helper.addColumn(colDeleted < 0,
							"ExtraData",
							"DELETED",
							"INT NOT NULL DEFAULT 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) {
					// An exception from close is ignored so it cannot escape the method.
					try { cursor.close(); } catch(Throwable ignored) {}
				}
			}
		}
		// save reference systems
		boolean refSystemsTableReady = false;
		if(helper.tableExists("RefSystems")) {
			// check the RefSystems table structure
			Cursor cursor = null;
			try {
				// Column indexes come from the query result, so the probe works on an empty table
				// too.
				cursor = helper.rawQuery("select * from RefSystems limit 1;", null);
				int colId = cursor.getColumnIndex("ID");
				int colUUID = cursor.getColumnIndex("UUID");
				int colCountry = cursor.getColumnIndex("COUNTRY");
				int colSystemname = cursor.getColumnIndex("SYSTEMNAME");
				int colEllipsoidname = cursor.getColumnIndex("ELLIPSOIDNAME");
				int colEllipsoida = cursor.getColumnIndex("ELLIPSOIDA");
				int colEllipsoidf = cursor.getColumnIndex("ELLIPSOIDINVFLAT");
				int colProjectionname = cursor.getColumnIndex("PROJECTION");
				int colProjectiontype = cursor.getColumnIndex("PROJECTIONTYPEID");
				int colLongitude = cursor.getColumnIndex("CENTRALMERIDIAN");
				int colNorthing = cursor.getColumnIndex("FALSENORTHING");
				int colEasting = cursor.getColumnIndex("FALSEEASTING");
				int colScalefactor = cursor.getColumnIndex("SCALEFACTOR");
				int colLatorigin = cursor.getColumnIndex("LATOFORIGIN");
				int colParallel1 = cursor.getColumnIndex("STDPARALLEL1");
				int colParallel2 = cursor.getColumnIndex("STDPARALLEL2");
				int colAzimuth = cursor.getColumnIndex("AZIMUTH");
				int colGridangle = cursor.getColumnIndex("GRIDANGLE");
				int colOriginal7Pmode = cursor.getColumnIndex("ORIGINAL7PMODE");
				int colSevparMode = cursor.getColumnIndex("SEVPAR_MODE");
				int colSevparDx = cursor.getColumnIndex("SEVPAR_DX");
				int colSevparDy = cursor.getColumnIndex("SEVPAR_DY");
				int colSevparDz = cursor.getColumnIndex("SEVPAR_DZ");
				int colSevparRxas = cursor.getColumnIndex("SEVPAR_RXAS");
				int colSevparRyas = cursor.getColumnIndex("SEVPAR_RYAS");
				int colSevparRzas = cursor.getColumnIndex("SEVPAR_RZAS");
				int colSevparppm = cursor.getColumnIndex("SEVPAR_SCALEPPM");
				int colExtraDataUUID = cursor.getColumnIndex("EXTRADATAUUID");
				int colOriginalRsUUID = cursor.getColumnIndex("ORIGINALRSUUID");
				int colDeleted = cursor.getColumnIndex("DELETED");
				int colEPSG = cursor.getColumnIndex("EPSG");
				int colLastUsed = cursor.getColumnIndex("LASTUSED");
				// Each call covers a column of the full schema. Existing rows take the column
				// default, so a migrated row gets ORIGINAL7PMODE -1 and SEVPAR_MODE 0.
				helper.addColumn(colOriginal7Pmode < 0,
						"RefSystems",
						"ORIGINAL7PMODE",
						"INT DEFAULT -1");
				helper.addColumn(colSevparMode < 0,
						"RefSystems",
						"SEVPAR_MODE",
						"INT DEFAULT 0");
                helper.addColumn(colUUID < 0,
                        "RefSystems",
                        "UUID",
                        "CHAR NOT NULL DEFAULT '00000000-0000-0000-0000-000000000000'");
                helper.addColumn(colExtraDataUUID < 0,
                        "RefSystems",
                        "EXTRADATAUUID",
                        "CHAR NOT NULL DEFAULT ''");
                helper.addColumn(colOriginalRsUUID < 0,
                        "RefSystems",
                        "ORIGINALRSUUID",
                        "CHAR NOT NULL DEFAULT ''");
                helper.addColumn(colDeleted < 0,
                        "RefSystems",
                        "DELETED",
                        "INT DEFAULT 0");
                helper.addColumn(colEPSG < 0,
                        "RefSystems",
                        "EPSG",
                        "CHAR NOT NULL DEFAULT ''");
                helper.addColumn(colLastUsed < 0,
                        "RefSystems",
                        "LASTUSED",
                        "INT DEFAULT 0");

				// Reached only if every addColumn call returned without throwing.
				refSystemsTableReady = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
			}
		} else {
            if(helper.isOpen()) {
                // Holds the same columns the migration above adds, so new and migrated tables end
                // up with one layout.
                helper.execute("CREATE TABLE RefSystems ( ID INTEGER PRIMARY KEY, UUID CHAR NOT NULL DEFAULT '00000000-0000-0000-0000-000000000000', COUNTRY CHAR NOT NULL DEFAULT '', SYSTEMNAME CHAR NOT NULL DEFAULT '', ELLIPSOIDNAME CHAR NOT NULL DEFAULT '', ELLIPSOIDA DOUBLE DEFAULT 0, ELLIPSOIDINVFLAT DOUBLE DEFAULT 298, PROJECTION CHAR NOT NULL DEFAULT '', PROJECTIONTYPEID INTEGER DEFAULT 0, CENTRALMERIDIAN DOUBLE DEFAULT 0, FALSENORTHING DOUBLE DEFAULT 0, FALSEEASTING DOUBLE DEFAULT 0, SCALEFACTOR DOUBLE DEFAULT 1, LATOFORIGIN DOUBLE DEFAULT 0, STDPARALLEL1 DOUBLE DEFAULT 0, STDPARALLEL2 DOUBLE DEFAULT 0, AZIMUTH DOUBLE DEFAULT 0, GRIDANGLE DOUBLE DEFAULT 0, ORIGINAL7PMODE INT DEFAULT -1, SEVPAR_MODE INT DEFAULT 0, SEVPAR_DX DOUBLE DEFAULT 0, SEVPAR_DY DOUBLE DEFAULT 0, SEVPAR_DZ DOUBLE DEFAULT 0, SEVPAR_RXAS DOUBLE DEFAULT 0, SEVPAR_RYAS DOUBLE DEFAULT 0, SEVPAR_RZAS DOUBLE DEFAULT 0, SEVPAR_SCALEPPM DOUBLE DEFAULT 0, EXTRADATAUUID CHAR NOT NULL DEFAULT '', ORIGINALRSUUID CHAR NOT NULL DEFAULT '', DELETED INT DEFAULT 0, EPSG CHAR NOT NULL DEFAULT '', LASTUSED INT DEFAULT 0 );");
            }

			// Set even when the helper was not open and no table was created.
			refSystemsTableReady = true;
		}

		if(refSystemsTableReady && (refSystems != null)) {
			int n = refSystems.size();
			// Gates the extra-data pass, so extra data is written only after every RefSystems row
			// was committed.
			boolean refSystemsSaved = false;
			try {
				// All rows are inserted in one transaction. ensureUuid runs before
				// toContentValues so that the stored row reflects the prepared state.
				helper.beginTransaction();
				for(int row = 0; row < n; row++) {
                    CoordSystemSettings pelveBex = refSystems.get(row);
					// Only systems with transform entries get a UUID here and are marked
					// unchanged.
					if(pelveBex.hasTransformEntries()) {
                        pelveBex.ensureUuid(true);
                        pelveBex.setChanged(false);
					}
					ContentValues values = PelveBexQueries.toContentValues(context, pelveBex);
					// A throw here rolls back every RefSystems row of this call and leaves
					// refSystemsSaved false.
					helper.insertOrThrowNoTransaction("RefSystems", null, values);
				}
				helper.setTransactionSuccessful();
				refSystemsSaved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				helper.endTransaction();
			}

            // This is a separate transaction. When refSystemsSaved is false, the loop runs zero
            // times and an empty transaction is committed.
            try {
                helper.beginTransaction();
                for(int row = 0; refSystemsSaved && row < n; row++) {
                    CoordSystemSettings pelveBex = refSystems.get(row);
                    if(pelveBex.hasTransformEntries()) {
                        // Clearing an unused geoid can leave no transform entries, so the check is
                        // repeated before saving; such a system gets no extra data.
                        pelveBex.transformParams.clearGeoidIfUnused();
                        if (pelveBex.hasTransformEntries()) {
                            ExtraDataTable.saveExtraData(helper, pelveBex, overwrite);
                        }
                    }
                }
                helper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.endTransaction();
            }
        }
		return helper;
	}

	public abstract void saveCountries(ArrayList<String> citiesArray, boolean overwrite);

	public abstract void saveRefSystems(ArrayList<CoordSystemSettings> arrayList, boolean overwrite);

	public abstract CoordSystemSettings findPelveBex(String name);
}
