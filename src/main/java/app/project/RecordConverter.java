/*
 * Recomputes local projected coordinates for the project's point records from their stored
 * latitude, longitude and altitude. convertRecords loads every point from the open database using
 * the first half of the progress range. In one database transaction it then converts each record
 * marked for local coordinate conversion and writes both its current and its initial local
 * coordinates back. When License.isVersionAtLeast(4) holds, it also refreshes the in-memory point.
 * Afterwards it runs coordinate averaging over the full range and invalidates the open drawing's
 * bounds, whether or not the conversion succeeded.
 */
package app.project;

import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.files.SqliteHelper;
import app.survey.db.CoordinateAverager;
import app.survey.db.PointQueries;
import com.geo.coordconvert.xyhCoord;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointStatsList;
import cad.model.CadDocument;
import geodesy2.SettingsStore;

public class RecordConverter {

    public RecordConverter() {

    }

    /**
     * Returns false when no database is open, loading fails, there are no points or the conversion
     * loop threw. Otherwise it returns true.
     */
    public boolean convertRecords(ExtendedTaskCallbacks callbacks, int progressStart, int progressEnd) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        if (db == null) {
            return false;
        }

        PointStatsList points = new PointStatsList();

        // the first half of the progress range is used for loading the points
        int totalCount = (progressEnd - progressStart) / 2;

        // Loading reports progress from progressStart to the midpoint; a range of 0 to 100 gives
        // totalCount 50, so loading covers 0 to 50 and conversion covers 50 to 100.
        if (!PointQueries.loadAllPoints(db, points, PointType.POINT_TYPE_ALL, callbacks, progressStart, progressStart + totalCount)) {
            return false;
        }

        if (points.size() == 0) {
            return false;
        }

        boolean pointTablesExist = License.isVersionAtLeast(4);

        SettingsStore settings = new SettingsStore();
        xyhCoord xyh = new xyhCoord();

        // callbacks must also be a LongOpDialog.ProgressCallback, since every progress report
        // casts it.
        if (callbacks != null) {
            ((LongOpDialog.ProgressCallback) callbacks).reportProgress(progressStart);
        }

        // All coordinate updates share one transaction, which is marked successful only after the
        // loop finishes.
        db.beginTransaction();
        long currentTime = progressStart + totalCount;
        // currentProgress starts at the midpoint and holds the last reported value, which is used
        // to throttle reports.
        long currentProgress = currentTime;
        boolean converted = false;
        try {
            for (int i = 0 ; i < points.size(); i++) {
                PointRecord record = points.get(i);
                double lat = 0, lng = 0, alt = 0;

                if (record.netConvertType == CoordinateConversionType.LocalCoordinateConversion) {
                    // The settings object is cleared for each record before the conversion calls
                    // use it.
                    settings.clear();

                    // cases 1 and 7 convert regardless of the coordinate source
                    switch (record.pointType.ordinal()) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // For these point types only GPS-sourced coordinates are converted;
                            // records from other sources are left unchanged.
                            if (record.coordinateType == LocationSource.GPS) {
                                lat = record.latitude;
                                lng = record.longitude;
                                alt = record.altitude;
                                // A record whose three values all lie within 1e-8 of zero is
                                // treated as having no position and is skipped.
                                if ((Math.abs(lat) > 1.0E-8D) || (Math.abs(lng) > 1.0E-8D) || (Math.abs(alt) > 1.0E-8D)) {
                                    // blhToXyhInto writes into record.localOffset, which is then
                                    // stored as the record's coordinates.
                                    CoordinateSystemManager.getInstance().blhToXyhInto(lat, lng, alt, record.localOffset, settings);
                                    PointQueries.updateCoordinates(db, record.id, record.localOffset);

                                    CoordinateSystemManager.getInstance().blhToXyhInto(record.initialLatitude, record.initialLongitude, record.initialAltitude, xyh, settings);
                                    // The xyh object's y value is stored as east and its x value
                                    // as north.
                                    record.initialEast = xyh.getDy();
                                    record.initialNorth = xyh.getDx();
                                    record.initialHeight = xyh.getDh();
                                    PointQueries.updateInitialCoordinates(db, record.id, xyh);

                                    if (pointTablesExist) {
                                        // The in-memory point is updated only when the
                                        // License.isVersionAtLeast(4) check made before the loop
                                        // held.
                                        MainController.getInstance().updatePointFromRecord(record.id, record);
                                    }
                                }
                            }
                            break;
                        case 1:
                        case 7:
                            lat = record.latitude;
                            lng = record.longitude;
                            alt = record.altitude;
                            if ((Math.abs(lat) > 1.0E-8D) || (Math.abs(lng) > 1.0E-8D) || (Math.abs(alt) > 1.0E-8D)) {
                                CoordinateSystemManager.getInstance().blhToXyhInto(lat, lng, alt, record.localOffset, settings);
                                PointQueries.updateCoordinates(db, record.id, record.localOffset);

                                CoordinateSystemManager.getInstance().blhToXyhInto(record.initialLatitude, record.initialLongitude, record.initialAltitude, xyh, settings);
                                record.initialEast = xyh.getDy();
                                record.initialNorth = xyh.getDx();
                                record.initialHeight = xyh.getDh();
                                PointQueries.updateInitialCoordinates(db, record.id, xyh);

                                if (pointTablesExist) {
                                    MainController.getInstance().updatePointFromRecord(record.id, record);
                                }
                            }
                            break;
                        // Other point types are not converted.
                        default:
                            break;
                    }

                    // Progress is reported only for records that went through the conversion
                    // branch.
                    if (callbacks != null) {
                        // The long cast keeps totalCount * i from overflowing; with a range of 0
                        // to 100 and 200 points, i = 20 gives 55, which is more than 4 past 50 and
                        // so is reported.
                        long p = progressStart + totalCount + (long) totalCount * i / points.size();
                        if (p - currentProgress > 4) {
                            currentProgress = p;
                            ((LongOpDialog.ProgressCallback) callbacks).reportProgress((int)p);
                        }
                    }
                }
            }
            // Reached only when no record threw, so converted otherwise stays false.
            db.setTransactionSuccessful();
            converted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Averaging runs over the full progress range even after a failed conversion.
        CoordinateAverager.average(false, callbacks, progressStart, progressEnd);

        CadDocument doc = MainController.getInstance().getSession();
        if (doc != null) {
            // Coordinates may have changed, so the drawing must recompute its bounds.
            doc.invalidateBounds();
        }

        return converted;
    }
}
