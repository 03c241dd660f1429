/*
 * Exports surveyed points from the point database as a GPX file with one track and one segment. It
 * first reads the latitude and longitude extremes to build the header bounds. It then opens a
 * GpxWriter and names the track after the file. Next it walks every row not marked deleted,
 * writing a track point for each survey point that has a matching survey record. Each written
 * point carries an elevation and a timestamp taken from that record's fixed epoch. After the
 * writer finishes, the path is passed to AppHelper.copyDatabase. An empty path, a closed or absent
 * database, or any exception makes the method return false.
 */
package app.gpx;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.activity.AppHelper;
import app.files.SqliteHelper;
import app.gnss2.GnssTime;
import com.bratania.base.UnitUtils;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;

import java.util.Locale;

import project.store.PointDatabase;
import text.StringFormat;

public class PointExporter {
	private final PointDatabase database;

	public PointExporter(PointDatabase _Database) {
		this.database = _Database;
	}

	public boolean exportFile(String _Path) {
		String path = _Path.trim();
		if (path.isEmpty()) {
			return false;
		} else {
			SqliteHelper db = this.database.getDatabase();
			if (db != null && db.isOpen()) {
				Cursor countCursor = null;
				Cursor coordCursor = null;
				Cursor dataCursor = null;
				GpxWriter gpxWriter = null;

				try {
					double minLat = 0.0D;
					double minLon = 0.0D;
					double maxLat = 0.0D;
					double maxLon = 0.0D;
					countCursor = db.rawQuery("select count(*) from Point;", null);
					if (countCursor != null) {
						countCursor.moveToFirst();
						countCursor.getInt(0);
						countCursor.close();
						countCursor = null;
						// Column order is MIN lat, MAX lat, MIN lon, MAX lon, so indexes 1 and 2
						// are swapped in the assignments below. Values are read with getFloat, so
						// the bounds keep only float precision.
						coordCursor = db.rawQuery("select MIN(Latitude), MAX(Latitude), MIN(Longitude), MAX(Longitude) from Point;", null);
						coordCursor.moveToFirst();
						minLat = coordCursor.getFloat(0);
						minLon = coordCursor.getFloat(2);
						maxLat = coordCursor.getFloat(1);
						maxLon = coordCursor.getFloat(3);
						coordCursor.close();
						coordCursor = null;
						// Passing false means no waypoint description is written, so metadata
						// appears only when the bounds are non-degenerate.
						gpxWriter = new GpxWriter(path, "gnss", false, minLat, minLon, maxLat, maxLon);
						gpxWriter.startTrack();
						Track gpxTrack = gpxWriter.getTrack();
						// Keeps the text between the last '\' or '/' and the last '.', so
						// "C:\out\run1.gpx" gives "run1". A path without '.' throws and the export
						// returns false.
						String trackName = path.substring(0, path.lastIndexOf(46));
						trackName = trackName.substring(Math.max(trackName.lastIndexOf(92), trackName.lastIndexOf(47)) + 1);
						if (!trackName.isEmpty()) {
							gpxTrack.setName(trackName);
						}

						// The first startSegment flushes the buffered <trk> and <name>, so setName
						// must run before it.
						gpxTrack.startSegment();
						TrackSegment gpxSegment = gpxTrack.segment;
						String sql = StringFormat.formatWithLocale(Locale.ENGLISH, "select * from Point where DeleteSign=0;");
						dataCursor = db.rawQuery(sql, null);
						if (dataCursor != null) {
							while (dataCursor.moveToNext()) {
								PointRecord point = new PointRecord();
								point.loadFromCursor(dataCursor, null);
								// A point is looked up only if it is a survey point whose gpsId is
								// non-empty and not the text "NULL" in any case.
								if (point.pointType == PointType.POINT_TYPE_SURVEY && point.gpsId != null && !point.gpsId.isEmpty()
										&& !point.gpsId.equalsIgnoreCase("NULL")) {
									SurveyRecord surveyRecord = PointDatabase.findRecordById(db, point.gpsId);
									if (surveyRecord != null) {
										// addPoint writes out the previous point, so the new point
										// stays open until the next addPoint or the final close.
										// That is why elevation and time can still be appended to
										// it.
										gpxSegment.addPoint(point.latitude, point.longitude);
										TrackPoint gpxPoint = gpxSegment.point;
										// The altitude is converted by UnitUtils.toDisplayLength
										// first. The -777 skip in TrackPoint therefore tests the
										// converted value.
										gpxPoint.addElevation(UnitUtils.toDisplayLength(point.altitude));
										GnssTime gnssTime = surveyRecord.pointData.getFixedEpochs();
										Locale locale = Locale.ENGLISH;
										String date = StringFormat.formatWithLocale(locale, "%04d-%02d-%02d", gnssTime.getYear(), gnssTime.getMonth(), gnssTime.getDay());
										// Fields are zero-padded; for example, hour 9, minute 5
										// and second 3 give "09:05:03". The date and time are
										// joined as "<date>T<time>Z".
										String time = StringFormat.formatWithLocale(locale, "%02d:%02d:%02d", gnssTime.getHour(), gnssTime.getMinute(), gnssTime.getSecond());
										String timestamp = StringFormat.formatWithLocale(Locale.ENGLISH, "%sT%sZ", date, time);
										if ("" != timestamp) {
											gpxPoint.addElement("time", timestamp);
										}
									}
								}
							}
							dataCursor.close();
							dataCursor = null;
						}

						// Closing the track also writes the last open point and </trkseg> before
						// </gpx>.
						gpxWriter.finish();
						// Clearing the reference keeps the finally block from closing the stream a
						// second time.
						gpxWriter = null;
						AppHelper.copyDatabase(path);
					}
				} catch (SQLiteException e) {
					return false;
				} catch (Exception e) {
					return false;
				} finally {
					if (countCursor != null) {
						countCursor.close();
					}
					if (dataCursor != null) {
						dataCursor.close();
					}

					if (coordCursor != null) {
						coordCursor.close();
					}

					// On failure the stream is closed without the closing tags, so the file on
					// disk is left partial.
					if (gpxWriter != null) {
						try {
							gpxWriter.output.close();
						} catch (Exception ignored) {
						}
					}

				}

				return true;
			} else {
				return false;
			}
		}
	}
}
