/*
 * Writes a survey project as a text file of pipe-separated records, encoded as Windows-1252 and
 * added through addQuoted to the sections "header", "gps", "ts" and "pf". exportFile drives one
 * run: it fills a single ExportState, writes the header records, resolves an optional fixed base,
 * lets JournalScanner replay the journal through handleType200 and handleType300, then appends
 * queued auxiliary points and finally any project points not yet written. GPS points become "2|"
 * baseline records: their geocentric coordinates minus those of the current reference base, which
 * is itself written as a "1|" record when first needed and again whenever it changes.
 * Total-station journal actions first set up a station in ExportState.stationRecord, and later
 * observations are written against it with angles in gon. ExportState also holds the cached cursor
 * column maps and the lists of written names that stop points from being written twice.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.database.Cursor;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.SqliteHelper;
import app.gnss2.GnssTime;
import app.gnss2.KalmanState;
import app.survey.db.ActiveStnDao;
import app.survey.db.CovarianceCursor;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.JournalTable;
import app.survey.db.ParamCursor;
import app.survey.db.StationColumns;
import com.bratania.base.UnitUtils;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import project.store.PointDatabase;
import geodesy2.SettingsStore;
import position.Position;
import survey.journal.JournalScanner;
import survey.store.RecordBuffer;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own JournalScanner callback; all per-run state travels in the ExportState passed as
 * userData, while the section buffers belong to the RecordBuffer base.
 */
public class PregeoExporter extends RecordBuffer implements JournalScanner.JournalCallback 
{
	/**
	 * Section names handed to the base class; every selectTable call in this class uses one of
	 * these four strings.
	 */
	private static final String[] sectionNames = new String[] {"header", "gps", "ts", "pf"};
	private final PointDatabase mDatabase;

	public PregeoExporter(PointDatabase db) 
	{
		// Output is encoded as Windows-1252 and split into the four named sections.
		super("Windows-1252", sectionNames);
		mDatabase = db;
	}

	/**
	 * A calculated point that writeGpsPoint queues instead of writing at once; writeAuxiliary
	 * writes it after the journal scan.
	 */
	private static class PendingPoint 
	{
		private PointRecord point = null;
		/**
		 * Holds the exportState.reference object itself, not a copy; writeAuxiliary later reads
		 * its geocentric arrays dataA, dataB and dataC.
		 */
		private Position coord = null;
		private CovarianceCursor.CalcPointParams calcPoint = null;
	}

	/**
	 * Per-run state shared by every callback and writer; exportFile sets each field before
	 * anything is written.
	 */
	public static final class ExportState
	{
		private PregeoHeaderInfo settings;
		/**
		 * Names from listSurveyNames; resolveBase picks one by index when settings.flag is between
		 * 1 and 499999.
		 */
		private ArrayList<String> baseIds;
		/**
		 * Lines from listPointKeys, each split on "|" into a GPSCoordinate ID and a base point
		 * name; resolveBase picks one when settings.flag is 500000 or more.
		 */
		private ArrayList<String> auxLines;
		/**
		 * True only when the database has a Covariance table, which writeGpsPoint then reads for
		 * each GPS point.
		 */
		private boolean covariance;
		/**
		 * Becomes true once a "1|" base record has been written; until then the grid branch of
		 * writeGpsPoint, exportPoint and writeAuxiliary write no vectors.
		 */
		private boolean hasBase;
		/**
		 * Base that every vector is measured from; its geocentric X, Y and Z sit in the first slot
		 * of dataA, dataB and dataC.
		 */
		private Position reference;
		/**
		 * Non-null only when resolveBase found the chosen base; writeGpsPoint then points
		 * reference at it and never compares bases again.
		 */
		private Position baseCoord;
		/**
		 * Index into baseIds, or -1 when none is chosen or its coordinate was not found.
		 */
		private int baseIndex;
		/**
		 * Index into auxLines, or -1 when none is chosen or its coordinate was not found.
		 */
		private int auxIndex;
		/**
		 * Lowercased names, so isExported matches regardless of case; exportPoints skips any name
		 * found here.
		 */
		private ArrayList<String> exportedNames;
		/**
		 * Names kept with their own case; writeAuxiliary checks it so each auxiliary point is
		 * written once.
		 */
		private ArrayList<String> recordedNames;
		private ArrayList<PendingPoint> pendingPoints;
		/**
		 * Column indexes taken from the first GPSCoordinate cursor and reused for all later ones,
		 * which assumes every query returns the same column layout.
		 */
		private ParamCursor gpsColumns;
		private StationColumns covColumns;
		private CovarianceCursor calcColumns;
		/**
		 * Tag of the last station setup (100, 101, 102 or 110), or 0 when none is active;
		 * handleType300 dispatches tag 120 observations on it.
		 */
		private int state;
		/**
		 * Station set up by the last setup action; paramS1 holds the station name and paramF2 its
		 * instrument height.
		 */
		private ActiveStnDao.ActiveStn stationRecord;

		/**
		 * Lowercases the argument because markExported stores only lowercase names.
		 */
		public boolean isExported(String name) 
		{
			return exportedNames.contains(name.toLowerCase());
		}

		/**
		 * Adds the lowercase name once, so "P1" and "p1" count as the same point.
		 */
		public void markExported(String name) 
		{
			final String lower = name.toLowerCase();
			if (!exportedNames.contains(lower)) 
			{
				exportedNames.add(lower);
			}
		}
	}

	/**
	 * Writes one journal point to the "gps" section: a vector against the reference base when the
	 * point has a GPSCoordinate row, otherwise either a queued auxiliary point or a vector with
	 * zero covariance, writing a new base record and time note first when the base changes.
	 */
	private void writeGpsPoint(JournalScanner.ScanState state, ExportState exportState) 
	{
		selectTable("gps");
		final SurveyPoint point = state.surveyPoint;
		final PointRecord record = state.pointRecord;
		// The feature code serves as the ID of the point's GPSCoordinate row.
		final String pointId = point.getFeatureCode();
		Cursor cursor = mDatabase.query(
				"select * from GPSCoordinate where ID=?; LIMIT 1;",
				new String[] { String.valueOf(pointId) });

		// no GPS coordinate stored for this point
		final boolean grid = !cursor.moveToFirst();

		double latitude = 0.0D;
		double longitude = 0.0D;
		double altitude = 0.0D;
		String baseId = "";
		// One-element arrays receive the output of UnitUtils.toGeocentric.
		double[] X = new double[1], Y = new double[1], Z = new double[1];

		if (!grid)
		{
			// Column indexes are looked up only once per run and reused for every later
			// GPSCoordinate cursor.
			if (exportState.gpsColumns  == null)
			{
				exportState.gpsColumns = CursorCache.getParamCursor(cursor) ;
			}
			baseId = cursor.getString(exportState.gpsColumns.baseIdColumn);
			latitude = cursor.getDouble(exportState.gpsColumns.latitudeColumn);
			longitude = cursor.getDouble(exportState.gpsColumns.longitudeColumn);
			altitude = cursor.getDouble(exportState.gpsColumns.altitudeColumn);
		}

		// true when the reference base has to be written again
		boolean changed;
		if (!grid)
		{
			// With a fixed base, the reference becomes that base and a change is reported only
			// until the first base record is written.
			if (exportState.baseCoord != null) 
			{
				changed = !exportState.hasBase;
				exportState.reference = exportState.baseCoord;
			} 
			else
			{
				// A base counts as changed when its ID differs ignoring case or any value moves by
				// more than 0.01; for example 45.000 against 45.005 keeps the base, while 45.000
				// against 45.020 changes it.
				changed = !baseId.equalsIgnoreCase(exportState.reference.baseId)
						|| Math.abs(latitude - exportState.reference.latitude) > 0.01D
						|| Math.abs(longitude - exportState.reference.longitude) > 0.01D
						|| Math.abs(altitude - exportState.reference.altitude) > 0.01D
						|| Math.abs(0.0 - exportState.reference.speed) > 0.01D;
				if (changed)
				{
					// Overwrites the shared reference object in place and recomputes its
					// geocentric coordinates, so later vectors use the new base.
					exportState.reference.baseId = baseId;
					exportState.reference.latitude = latitude;
					exportState.reference.longitude = longitude;
					exportState.reference.altitude = altitude;
					exportState.reference.speed = 0.0;

					UnitUtils.toGeocentric(exportState.reference.latitude, exportState.reference.longitude,
							exportState.reference.altitude, exportState.reference.dataA, exportState.reference.dataB,
							exportState.reference.dataC);
				}
			}
		}
		else
		{
			changed = true;
		}

		if (!grid) 
		{
			// Reads as (changed and no fixed base) or no base yet, so a fixed base is written
			// once, while a variable base is rewritten at each change.
			if (changed && exportState.baseCoord == null || !exportState.hasBase) 
			{
				// Base record: ID, geocentric X,Y,Z to the millimetre, the speed value, and two
				// empty fields.
				addQuoted(String.format(Locale.ENGLISH, "1|%s|%.3f,%.3f,%.3f|%.3f|%s%s|",
						new Object[] { exportState.reference.baseId,
								Double.valueOf(exportState.reference.dataA[0]), Double.valueOf(exportState.reference.dataB[0]),
								Double.valueOf(exportState.reference.dataC[0]), Double.valueOf(exportState.reference.speed), "",
								"" }));

				// The time span of the base note starts at this point's stored date and time.
				String date = cursor.getString(exportState.gpsColumns.dateColumn);
				String time = cursor.getString(exportState.gpsColumns.timeColumn);
				final GnssTime startTime = UnitUtils.parseDateTime(date + " " + time);
				GnssTime endTime;
				GnssTime datetime;

				// endTime closes the time span of the note. With a fixed base it is the latest date and
				// time over all non-deleted points that have a GPS coordinate. Otherwise it is the
				// latest over the following points on the same base. Any exception leaves endTime equal
				// to startTime.
				if (exportState.baseCoord != null)
				{
					final PointDatabase db = mDatabase;
					endTime = startTime.copy();
					Cursor points = null;
					try
					{
						// All non-deleted points are read so the note's end time covers the whole
						// survey made on the fixed base.
						points = db.query("select * from Point where DeleteSign=0;", null);
						if (points != null && points.moveToFirst()) 
						{
							CursorColumns pc = CursorCache.getPositionCursor(points) ;
							ParamCursor gc = null ;
							// Ends only when readPoint returns null; the row is advanced at the
							// bottom of each pass.
							while (true) 
							{
								final PointRecord rec = pc.readPoint(points) ;
								if (rec == null) 
								{
									break;
								}
								// Points without a GPS ID have no time to compare and are passed
								// over.
								if (rec.gpsId != null && !rec.gpsId.isEmpty()) 
								{
									Cursor tmp = db.query(
											"select * from GPSCoordinate where ID=?; LIMIT 1;",
											new String[] { rec.gpsId });
									if (tmp != null)
									{
										if (tmp.moveToFirst()) 
										{
											if(gc == null)
											{
												// The column map for these rows is cached on its
												// first use inside this loop.
												gc = CursorCache.getParamCursor(tmp);
											}
											datetime = UnitUtils.parseDateTime(tmp.getString(gc.dateColumn) + " "
													+ tmp.getString(gc.timeColumn));
											// Keeps the latest time seen, so endTime never moves
											// before startTime.
											if (datetime.compareTo(endTime) > 0) 
											{
												endTime = datetime;
											}
										}
										tmp.close();
									}
								}
								points.moveToNext();
							}
							points.close();
						}
					}
					catch( Exception e )
					{
						e.printStackTrace();
						endTime = startTime.copy();
						if (points != null) points.close();
					}
				} 
				else 
				{
					// Only points from this one onward by ID are read, giving the span of the run
					// of points measured on this same base.
					Cursor points = mDatabase.query(
							"select * from Point where DeleteSign=0 and ID >= " + record.id, null);
					if(points != null) 
					{
						final PointDatabase db = mDatabase;
						final Position ref = exportState.reference ;
						endTime = startTime.copy();
						try
						{
							// The start position is saved here and restored after the scan.
							final int idx = points.getPosition();
							
							CursorColumns pc = CursorCache.getPositionCursor(points) ;
							ParamCursor gc = null ;
							// follow the points measured on the same base
							while ( points.moveToNext() )  
							{
								final PointRecord rec = pc.readPoint( points );
								if( rec == null ) break;
								
								final Cursor tmp = db.query(
										"select * from GPSCoordinate where ID=?; LIMIT 1;",
										new String[] { String.valueOf(rec.gpsId) });
								// The run ends at the first point with no GPS coordinate.
								if( ! tmp.moveToFirst() ) 
								{
									tmp.close();
									break;
								}
								
								if(gc == null)
								{
									gc = CursorCache.getParamCursor(tmp);
								}
								
								final String vBaseId = tmp.getString( gc.baseIdColumn );
								final double vLat = tmp.getDouble( gc.latitudeColumn );
								final double vLon = tmp.getDouble( gc.longitudeColumn );
								final double vAlt = tmp.getDouble( gc.altitudeColumn );
								// Same 0.01 tolerance test as the base change check above; the
								// first differing point ends the run.
								final boolean differs = !vBaseId.equalsIgnoreCase(ref.baseId)
										|| Math.abs(vLat - ref.latitude) > 0.01D
										|| Math.abs(vLon - ref.longitude) > 0.01D
										|| Math.abs(vAlt - ref.altitude) > 0.01D
										|| Math.abs(0.0 - ref.speed) > 0.01D;
								if( differs ) 
								{
									tmp.close();
									break;
								}
								else
								{
									datetime = UnitUtils.parseDateTime(tmp.getString(gc.dateColumn) + " "
											+ tmp.getString(gc.timeColumn));
									if (datetime.compareTo(endTime) > 0) endTime = datetime;
								}
								tmp.close();
							}
							points.moveToPosition( idx );
						}
						catch(Exception e)
						{
							e.printStackTrace();
							endTime = startTime.copy();	
						}
						points.close();
					}
					else
					{
						// With no cursor, the note spans a single instant.
						endTime = startTime;
					}
				}

				// Writes a "6|" note with start and end as day, month, four-digit year, hour and
				// minute, followed by RTK and a fixed PDOP of 1.
				writeNote(String.format(Locale.ENGLISH, "L2|%s|%s|RTK|%s",
						new Object[] {
								String.format(Locale.ENGLISH, "%02d%02d%04d-%02d:%02d",
										new Object[] { startTime.getDay(), startTime.getMonth(), startTime.getYear(), startTime.getHour(),
												startTime.getMinute()}),
								String.format(Locale.ENGLISH, "%02d%02d%04d-%02d:%02d",
										new Object[] { endTime.getDay(), endTime.getMonth(), endTime.getYear(), endTime.getHour(),
												endTime.getMinute()}),
								"PDOP=1" }));

				// From here on, later GPS and grid points are written as vectors against this
				// base.
				exportState.hasBase = true; 
			}
			final String fixName = point.getPointName();
			// The base point itself is never written as a vector against itself.
			if (!fixName.equalsIgnoreCase(exportState.reference.baseId)) 
			{
				final String note = point.getComment() ;
				// The value in the speed column is used as the antenna height: it is added to the
				// altitude and written in the record.
				final double aheight = cursor.getDouble(exportState.gpsColumns.speedColumn);

				UnitUtils.toGeocentric( record.latitude, record.longitude, 
						record.altitude + aheight, X, Y, Z);
				// Vector from the reference base to the point in geocentric coordinates.
				final double dx = X[0] - exportState.reference.dataA[0];
				final double dy = Y[0] - exportState.reference.dataB[0];
				final double dz = Z[0] - exportState.reference.dataC[0];

				final KalmanState cov = new KalmanState();
				// When the table is absent or has no row for this point, the six values stay as a
				// new KalmanState holds them.
				if (exportState.covariance)
				{
					Cursor covCursor = mDatabase.query(
							"select * from Covariance where ID=?; LIMIT 1;",
							new String[] { String.valueOf(pointId) });
					if (covCursor != null)
					{
						// On a fresh cursor moveToNext lands on the first row, so at most one row
						// is read.
						if (covCursor.moveToNext())
						{
							cov.varX = covCursor.getDouble(covCursor.getColumnIndex("Covxx"));
							cov.covXY = covCursor.getDouble(covCursor.getColumnIndex("Covxy"));
							cov.covXZ = covCursor.getDouble(covCursor.getColumnIndex("Covxz"));
							cov.varY = covCursor.getDouble(covCursor.getColumnIndex("Covyy"));
							cov.covYZ = covCursor.getDouble(covCursor.getColumnIndex("Covyz"));
							cov.varZ = covCursor.getDouble(covCursor.getColumnIndex("Covzz"));
						}
						covCursor.close();
					}
				}

				String dop = "";
				// GDOP is preferred, rounded up; 2.3 gives "GDOP=3", and a stored GDOP of 0 falls
				// through to PDOP.
				if (!cursor.isNull(exportState.gpsColumns.gdopColumn)) 
				{
					final double GDOP = Math.ceil(cursor.getDouble(exportState.gpsColumns.gdopColumn));
					if (GDOP > 0.0D) 
						dop = String.format(Locale.ENGLISH, "GDOP=%.0f", new Object[] { Double.valueOf(GDOP) });
				}
				if (dop.isEmpty()) 
				{
					if (!cursor.isNull(exportState.gpsColumns.pdopColumn)) 
					{
						final double PDOP = Math.ceil(cursor.getDouble(exportState.gpsColumns.pdopColumn));
						dop = String.format(Locale.ENGLISH, "PDOP=%.0f", new Object[] { Double.valueOf(PDOP) });
					} 
					else
					{
						// With neither value stored, the default "PDOP=1" is written.
						dop = "PDOP=1";
					}
				}
				// Notes that begin with a digit get the "Nota: " prefix, so "12 m" is written as
				// "Nota: 12 m".
				boolean isCoord = (note.length() > 0) && (note.charAt(0) >= '0') && (note.charAt(0) <= '9');

				// Vector record: name, dX,dY,dZ to 0.01 mm, the six covariance terms, the DOP
				// text, antenna height and note.
				addQuoted( String.format(Locale.ENGLISH, "2|%s|%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
						new Object[] { fixName, Double.valueOf(dx), Double.valueOf(dy), Double.valueOf(dz),
								Double.valueOf(cov.varX), Double.valueOf(cov.covXY), Double.valueOf(cov.covXZ),
								Double.valueOf(cov.varY), Double.valueOf(cov.covYZ), Double.valueOf(cov.varZ), dop,
								Double.valueOf(aheight), isCoord ? "Nota: " : "", note }));

				if (!exportState.recordedNames.contains(fixName)) 
				{
					exportState.recordedNames.add(fixName);
				}
				exportState.markExported(fixName);
			}
		}

		// Points without a GPSCoordinate row take this branch.
		if (grid)
		{
			boolean added = false;
			// calculated points of ordinal 4 may be auxiliary points to export later
			if (record.pointType.ordinal() == 4)
			{
				// Only points whose type has ordinal 4 are looked up in CalcPtInfo, by their
				// record ID.
				Cursor calcCursor = mDatabase.query( String.format(Locale.ENGLISH, 
						"select * from CalcPtInfo where PointID=%d; LIMIT 1;",
						new Object[] { record.id }), null);
				if (calcCursor.moveToNext())
				{
					// Column map cached from the first CalcPtInfo cursor.
					if ( exportState.calcColumns == null )
					{
						exportState.calcColumns = CursorCache.getCovarianceCursor(calcCursor) ;
					}
					PendingPoint item = new PendingPoint();
					item.point = record;
					item.coord = exportState.reference;
					item.calcPoint = exportState.calcColumns.readParams( calcCursor );
					// Queued only when AntennaCodes.typeOf gives 1 and settings.enabled is set;
					// any other case falls through to the plain record below.
					if ( AntennaCodes.typeOf( item.calcPoint.calcMode ) == 1 && exportState.settings.enabled ) 
					{
						exportState.pendingPoints.add(item);
						added = true;
					}
				}
				calcCursor.close() ;
			}
			// Without a base written yet there is nothing to measure a vector from, so the point
			// is left for exportPoints.
			if ( ! added && exportState.hasBase )
			{
				final String fixName = record.name;
				final String note = record.code;
				// Grid points carry no antenna height, and their covariance terms are written as
				// zero.
				final double aheight = 0;
				UnitUtils.toGeocentric( record.latitude, record.longitude, record.altitude + aheight, X, Y, Z);
				
				final double dx = X[0] - exportState.reference.dataA[0];
				final double dy = Y[0] - exportState.reference.dataB[0];
				final double dz = Z[0] - exportState.reference.dataC[0];  

				boolean isCoord = (note.length() > 0) && (note.charAt(0) >= '0') && (note.charAt(0) <= '9');
				final double var_x = 0.0;
				final double var_xy = 0.0;
				final double var_xz = 0.0;
				final double var_y = 0.0;
				final double var_yz = 0.0;
				final double var_z = 0.0;

				addQuoted( String.format(Locale.ENGLISH, "2|%s|%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
						new Object[] { fixName, Double.valueOf(dx), Double.valueOf(dy), Double.valueOf(dz),
								Double.valueOf(var_x), Double.valueOf(var_xy), Double.valueOf(var_xz),
								Double.valueOf(var_y), Double.valueOf(var_yz), Double.valueOf(var_z), 
								"PDOP=1", Double.valueOf(aheight), isCoord ? "Nota: " : "", note }));
				if (!exportState.recordedNames.contains(fixName)) 
				{
					exportState.recordedNames.add(fixName);
				}
				exportState.markExported(fixName);
			}
		}
		cursor.close();
	}


	/**
	 * Writes a total-station observation to "ts"; with no point it writes an orientation line
	 * named "0" with comment "PT_ORI" plus a note giving the azimuth in gon.
	 */
	private void writeStation(SurveyPoint point, double angle,
			double azimuth, double zenith, double slope_length, double prism_height) 
	{
		String fixName = "0", comment;
		selectTable("ts");
		if (point != null) 
		{
			fixName = point.getPointName();
			comment = point.getComment();
		} 
		else
		{
			comment = "PT_ORI";
		}
		// radians to gon
		final double backsightInput = angle * 200.0D / Math.PI;
		// A zenith of π/2 radians gives 100 gon, and a full turn of 2π gives 400.
		final double zenithInput = zenith * 200.0D / Math.PI;
		final double slopeVal = slope_length;
		final double pheightVal = prism_height;

		// Observation record: target name, horizontal value and zenith in gon to five decimals,
		// slope distance and target height to three, and comment.
		addQuoted( String.format(Locale.ENGLISH, "2|%s|%.5f|%.5f|%.3f|%.3f|%s|",
				new Object[] { fixName, Double.valueOf(backsightInput), Double.valueOf(zenithInput), slopeVal, pheightVal,
						comment }) );
		// Only the orientation case gets the azimuth note, converted with the same 200/π factor.
		if (point == null)
			writeNote( String.format(Locale.ENGLISH, "Orientamento su azimut dato (az=%.5f)",
					new Object[] { Double.valueOf(200.0D * azimuth / Math.PI) }));
	}

	/**
	 * Same "2|" observation record as writeStation, but always for a real point and with the given
	 * azimuth as the horizontal value.
	 */
	private void writeAngles(SurveyPoint point, double azimuth,
			double zenith, double slope_length, double prism_height) 
	{
		selectTable("ts");
		final String fixName = point.getPointName();
		final double backsightInput = azimuth * 200.0D / Math.PI;
		final double zenithInput = zenith * 200.0D / Math.PI;
		final double slopeVal = slope_length;
		final double pheightVal = prism_height;
		final String comment = point.getComment();

		addQuoted( String.format(Locale.ENGLISH, "2|%s|%.5f|%.5f|%.3f|%.3f|%s|",
				new Object[] { fixName, Double.valueOf(backsightInput), Double.valueOf(zenithInput), slopeVal, pheightVal,
						comment }) );
	}

	/**
	 * Writes the "1|" station record to "ts" from the station set up in handleType300; a NaN
	 * instrument height is written as 0.000.
	 */
	private void writeHeight(JournalScanner.ScanState state , ExportState exportState) 
	{
		selectTable("ts");
		final String fixName = exportState.stationRecord.paramS1;
		final double height = exportState.stationRecord.paramF2;
		final String comment = state.surveyPoint.getComment();

		addQuoted( String.format(Locale.ENGLISH, "1|%s|%.3f|%s|",
				new Object[] { fixName, Double.isNaN(height) ? 0.0 : height , comment }) );
	}

	/**
	 * After the journal scan, offers every non-deleted point not yet written to exportPoint; any
	 * exception is printed and ends the pass.
	 */
	private void exportPoints( final ExportState exportState ) 
	{
		Cursor cursor = null;
		try
		{
			cursor = mDatabase.query("select * from Point where DeleteSign = 0;", null);

			if( cursor != null && cursor.moveToFirst() ) 
			{ 
				CursorColumns pc = CursorCache.getPositionCursor(cursor);
				int counter = 0;
				do
				{
					final PointRecord record = pc.readPoint( cursor  );
					if( record == null ) 
					{
						break;
					}
					// point types of ordinal 1 and 5 are skipped
					final int ordinal = record.pointType.ordinal();
					// Names already in exportedNames are skipped, so points written during the
					// scan are not repeated.
					if ( ordinal != 1 && ordinal != 5
							&& !exportState.isExported( record.name )
							&& exportPoint( exportState, record.toProjectPoint() ) )
					{
						counter++;
						// Commits after every tenth accepted point and once more after the loop,
						// so a run of 25 points commits at 10, 20 and the end.
						if( ( counter % 10 ) == 0) 
							commitCurrent();
					}
				}
				while( cursor.moveToNext() );
				commitCurrent();
				cursor.close();
			}
		} 
		catch( Exception e )
		{
			e.printStackTrace();
			if( cursor != null ) cursor.close();
		}
	}



	/**
	 * Turns settings.flag into a fixed base: 1 to 499999 picks baseIds[flag − 1], 500000 and above
	 * picks auxLines[flag − 500000], and 0 or less leaves baseCoord null.
	 */
	private void resolveBase(final ExportState exportState) 
	{
		Cursor cursor;
		// values below 500000 select a base id, the others an auxiliary line
		if (exportState.settings.flag > 0) 
		{
			// For example a flag of 3 gives baseIndex 2, and 500002 gives auxIndex 2.
			if (exportState.settings.flag < 500000)
			{
				exportState.baseIndex = (exportState.settings.flag - 1);
			} 
			else 
			{
				exportState.auxIndex = (exportState.settings.flag - 500000);
			}

			// Only one source is used: the auxiliary line is read only when no base index is set.
			if (exportState.baseIndex >= 0) 
			{
				String baseId_ = exportState.baseIds.get(exportState.baseIndex);
				cursor = mDatabase.query( 
						"select * from GPSCoordinate where Base_ID=?; LIMIT 1;",
						new String[] { baseId_ } );
				// When no row matches and the ID begins with "rtcm-ref" in any case, the query is
				// repeated with the rest of the ID.
				if( ! cursor.moveToFirst()
						&& baseId_.toLowerCase()
								.startsWith("rtcm-ref"))
				{
					// Drops the eight characters of "rtcm-ref" and trims, so "RTCM-REF 0042" is
					// retried as "0042".
					String fixName = baseId_.substring(8).trim();
					cursor.close();
					cursor = mDatabase.query( 
							String.format(
									Locale.ENGLISH, 
									"select * from GPSCoordinate where Base_ID=?; LIMIT 1;",
									new Object[0]), new String[] { fixName });
				}

				if (!cursor.moveToFirst()) 
				{
					// A base that cannot be found leaves baseCoord null, and bases are then taken
					// from each point's own GPS row.
					exportState.baseIndex = -1;
				}
				else
				{
					if (exportState.gpsColumns == null) 
					{
						exportState.gpsColumns = CursorCache.getParamCursor(cursor) ;
					}
					// The fixed base takes its position from the row's base columns, with speed
					// set to 0.
					exportState.baseCoord = new Position();
					exportState.baseCoord.baseId = cursor.getString(exportState.gpsColumns.baseIdColumn);
					exportState.baseCoord.speed = 0.0D;
					exportState.baseCoord.latitude = cursor
							.getDouble(exportState.gpsColumns.latitudeColumn);
					exportState.baseCoord.longitude = cursor
							.getDouble(exportState.gpsColumns.longitudeColumn);
					exportState.baseCoord.altitude = cursor
							.getDouble(exportState.gpsColumns.altitudeColumn);

					UnitUtils.toGeocentric(exportState.baseCoord.latitude, exportState.baseCoord.longitude,
							exportState.baseCoord.altitude, exportState.baseCoord.dataA,
							exportState.baseCoord.dataB, exportState.baseCoord.dataC);
				}
				cursor.close();
			} 
			else if (exportState.auxIndex >= 0) 
			{
				// Field 0 is the GPSCoordinate ID to read, field 1 the name written as the base
				// ID.
				String[] parts = exportState.auxLines.get(exportState.auxIndex).split("\\|");
				String pairId = parts[0];
				String basePointName = parts[1];
				cursor = mDatabase.query(
						"select * from GPSCoordinate where ID =?; LIMIT 1;",
						new String[] { pairId });
				if (!cursor.moveToFirst()) 
				{
					exportState.auxIndex = -1;
				} 
				else
				{
					if (exportState.gpsColumns == null)
					{
						exportState.gpsColumns = CursorCache.getParamCursor(cursor);
					}
					exportState.baseCoord = new Position();
					exportState.baseCoord.baseId = basePointName;
					// Here the speed and the auxiliary latitude, longitude and altitude columns of
					// the row form the base.
					exportState.baseCoord.speed = cursor.getDouble(exportState.gpsColumns.speedColumn);
					exportState.baseCoord.latitude = cursor
							.getDouble(exportState.gpsColumns.auxLatitudeColumn);
					exportState.baseCoord.longitude = cursor
							.getDouble(exportState.gpsColumns.auxLongitudeColumn);
					exportState.baseCoord.altitude = cursor
							.getDouble(exportState.gpsColumns.auxAltitudeColumn);
					UnitUtils.toGeocentric(exportState.baseCoord.latitude, exportState.baseCoord.longitude,
							exportState.baseCoord.altitude, exportState.baseCoord.dataA,
							exportState.baseCoord.dataB, exportState.baseCoord.dataC);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Runs after the journal scan and writes the points queued in pendingPoints in two passes:
	 * first their auxiliary points as vectors, then the "4|" and "5|" records tying each queued
	 * point to them.
	 */
	private void writeAuxiliary( final ExportState exportState ) 
	{
		selectTable("gps");
		final double aheight = 0.0;
		if ( exportState.hasBase && ( exportState.pendingPoints.size() > 0 ) )
		{
			double[] X = new double[1], Y = new double[1], Z = new double[1];

			// Items without a reference are skipped in both passes.
			for ( PendingPoint item : exportState.pendingPoints ) 
			{
				if (item.coord == null) 
				{
					continue;
				}
				// A point counts as missing its coordinate when its GPS ID is empty or no
				// GPSCoordinate row has that ID.
				boolean isMissedCoord = item.point.gpsId.isEmpty();
				if (!isMissedCoord) 
				{
					String coordFilter = "select * from GPSCoordinate where ID=?; LIMIT 1;";
					Cursor cursor = mDatabase.query( coordFilter, new String[] { item.point.gpsId } );
					isMissedCoord = !cursor.moveToFirst();
					cursor.close();
				}
				// only points without any stored coordinate are written here
				if ( isMissedCoord ) 
				{
					// Among those, only points whose latitude, longitude and altitude are all zero
					// go on to this pass.
					isMissedCoord = item.point.latitude == 0.0D && item.point.longitude == 0.0D
							&& item.point.altitude + 0.0 == 0.0D;
				}
				if ( !isMissedCoord )
				{
					continue;
				}
				// A queued item without calculation parameters is written as a plain vector with
				// zero covariance.
				if (item.calcPoint == null)
				{
					final String fixName = item.point.name;

					final String note = item.point.code;

					UnitUtils.toGeocentric( item.point.latitude, item.point.longitude, item.point.altitude + aheight,
							X, Y, Z);


					final double dx0 = X[0] - item.coord.dataA[0];
					final double dy0 = Y[0] - item.coord.dataB[0];
					final double dz0 = Z[0] - item.coord.dataC[0];

					isMissedCoord = (note.length() > 0) && (note.charAt(0) >= '0') && (note.charAt(0) <= '9');

					final double var_x = 0.0;
					final double var_xy = 0.0;
					final double var_xz = 0.0;
					final double var_y = 0.0;
					final double var_yz = 0.0;
					final double var_z = 0.0;

					addQuoted( "2|" + fixName + "|" + String.format(Locale.ENGLISH, 
							"%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
							new Object[] { Double.valueOf(dx0), Double.valueOf(dy0), Double.valueOf(dz0),
									Double.valueOf(var_x), Double.valueOf(var_xy), Double.valueOf(var_xz),
									Double.valueOf(var_y), Double.valueOf(var_yz), Double.valueOf(var_z),
									"PDOP=1", Double.valueOf(aheight), isMissedCoord ? "Nota: " : "", note }));

					if (!exportState.recordedNames.contains(fixName)) 
					{
						exportState.recordedNames.add(fixName);
					}
					exportState.markExported(fixName);
					continue;
				}

				// Only calculation modes that AntennaCodes.typeOf maps to 1 yield auxiliary
				// points.
				if ( AntennaCodes.typeOf(item.calcPoint.calcMode) != 1 )
				{
					continue;
				}
				final Position srcPosition = item.coord;
				// The first auxiliary point is written only if no record of that name has been
				// written yet.
				if( !exportState.recordedNames.contains(item.calcPoint.paramS1) ) 
				{
					final String fixName = item.calcPoint.paramS1;
					// paramF2 is passed as the first grid value and paramF1 as the second to
					// convertXyhToBlh.
					final double x = item.calcPoint.paramF2 ;
					final double y = item.calcPoint.paramF1 ;
					final double z = item.calcPoint.paramF3 ;

					final CoordinateProject csm = CoordinateSystemManager.getInstance();

					final SettingsStore settings = new SettingsStore();

					// The pooled coordinate is given back with recycle as soon as its three values
					// are read.
					PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
					csm.convertXyhToBlh(x, y, z, blh, settings );
					
					final double wgsLatitude = blh.getLatitude();
					final double wgsLongitude = blh.getLongitude();
					final double altitude = blh.getAltitude();
					blh.recycle();
					
					UnitUtils.toGeocentric( wgsLatitude, wgsLongitude,
							altitude + aheight, X, Y, Z);

					final double dx0 = X[0] - srcPosition.dataA[0];
					final double dy0 = Y[0] - srcPosition.dataB[0];
					final double dz0 = Z[0] - srcPosition.dataC[0];

					// Both literal notes start with a letter, so these auxiliary records never get
					// the "Nota: " prefix.
					isMissedCoord = (("Aux1").length() > 0) && (("Aux1").charAt(0) >= '0') && (("Aux1").charAt(0) <= '9');

					final double var_x = 0.0;
					final double var_xy = 0.0;
					final double var_xz = 0.0;
					final double var_y = 0.0;
					final double var_yz = 0.0;
					final double var_z = 0.0;

					addQuoted( "2|" + fixName + "|" + String.format(Locale.ENGLISH,
							"%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
							new Object[] { Double.valueOf(dx0), Double.valueOf(dy0), Double.valueOf(dz0),
									Double.valueOf(var_x), Double.valueOf(var_xy), Double.valueOf(var_xz),
									Double.valueOf(var_y), Double.valueOf(var_yz), Double.valueOf(var_z), "PDOP=1",
									Double.valueOf(aheight), isMissedCoord ? "Nota: " : "", 
											("Aux1") }));

					exportState.recordedNames.add( fixName );
					exportState.markExported(fixName);
				}
				// The second auxiliary point is built the same way from paramS2 and paramF5,
				// paramF4 and paramF6.
				if( !exportState.recordedNames.contains(item.calcPoint.paramS2) ) 
				{
					final String fixName = item.calcPoint.paramS2;
					final double x = item.calcPoint.paramF5 ;
					final double y = item.calcPoint.paramF4 ;
					final double z = item.calcPoint.paramF6 ;

					final CoordinateProject csm = CoordinateSystemManager.getInstance();

					final SettingsStore settings = new SettingsStore();
					
					PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
					csm.convertXyhToBlh(x, y, z, blh, settings );
					
					final double wgsLatitude = blh.getLatitude();
					final double wgsLongitude = blh.getLongitude();
					final double altitude = blh.getAltitude();
					blh.recycle();
					
					UnitUtils.toGeocentric(wgsLatitude, wgsLongitude, altitude + aheight, X, Y, Z);

					final double dx0 = X[0] - srcPosition.dataA[0];
					final double dy0 = Y[0] - srcPosition.dataB[0];
					final double dz0 = Z[0] - srcPosition.dataC[0];
					isMissedCoord = (("Aux2").length() > 0) && (("Aux2").charAt(0) >= '0') && (("Aux2").charAt(0) <= '9');

					final double var_x = 0.0;
					final double var_xy = 0.0;
					final double var_xz = 0.0;
					final double var_y = 0.0;
					final double var_yz = 0.0;
					final double var_z = 0.0;

					addQuoted( "2|" + fixName  + "|" + String.format(Locale.ENGLISH,
									"%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
									new Object[] { Double.valueOf(dx0), Double.valueOf(dy0), Double.valueOf(dz0),
											Double.valueOf(var_x), Double.valueOf(var_xy), Double.valueOf(var_xz),
											Double.valueOf(var_y), Double.valueOf(var_yz), Double.valueOf(var_z),
											"PDOP=1", Double.valueOf(aheight), isMissedCoord ? "Nota: " : "",
											("Aux2") }));
					exportState.recordedNames.add(fixName);
					exportState.markExported(fixName);
				}
			}
		}
		// Second pass: the same missing-coordinate test but without the all-zero check, so an item
		// can be tied here even if the first pass skipped it.
		if (exportState.hasBase && exportState.pendingPoints.size() > 0) 
		{
			for (PendingPoint item : exportState.pendingPoints) 
			{
				if (item.coord == null)
				{
					continue;
				}
				boolean isMissedCoord = item.point.gpsId.isEmpty();
				if ( !isMissedCoord ) 
				{
					String coordFilter = String.format(Locale.ENGLISH, 
							"select * from GPSCoordinate where ID=?; LIMIT 1;",
							new Object[0]);
					Cursor cursor = mDatabase.query( coordFilter, new String[] { item.point.gpsId } );
					isMissedCoord = !cursor.moveToFirst();
					cursor.close();
				}
				if ( !isMissedCoord || item.calcPoint == null) 
				{
					continue;
				}
				if ( AntennaCodes.typeOf(item.calcPoint.calcMode) != 1 ) 
				{
					continue;
				}
				// Each qualifying item yields four records: a "4|" from the first auxiliary point
				// to the second with the fixed value −30, a "5|" with paramF7, the reverse "4|"
				// with 30, and a "5|" with paramF8, each marked "*V*".
				addQuoted( String.format(Locale.ENGLISH, "4|%s|%s|%.5f|%s|",
						new Object[] { item.calcPoint.paramS1, item.calcPoint.paramS2, Double.valueOf(-30.0D),
								"*V*" }));

				addQuoted( String.format(Locale.ENGLISH, "5|%s|%.5f|%.5f|%s|",
						new Object[] { item.point.name, Double.valueOf(item.calcPoint.paramF7), Double.valueOf(0.0D),
								"*V*" }) );

				addQuoted( String.format(Locale.ENGLISH, "4|%s|%s|%.5f|%s|",
						new Object[] { item.calcPoint.paramS2, item.calcPoint.paramS1, Double.valueOf(30.0D),
								"*V*" }) );
				addQuoted( String.format(Locale.ENGLISH, "5|%s|%.5f|%.5f|%s|",
						new Object[] { item.point.name, Double.valueOf(item.calcPoint.paramF8), Double.valueOf(0.0D), 
								"*V*" }));
			}
		}
	}

	/**
	 * Writes the "0|" and "9|" header records from the PregeoHeaderInfo and, for country code
	 * "CM", a "6|conferma|" note.
	 */
	private void writeHeader( final ExportState exportState ) 
	{
		// Date as two-digit day, month and year; the stored month counts from zero, so 1 is added,
		// and only the last two digits of the year are kept.
		String date = String.format( Locale.ENGLISH, "%02d%02d%02d",
				new Object[] { exportState.settings.day,
						exportState.settings.month + 1,
						exportState.settings.year % 100 });
		String datum = exportState.settings.datum;
		// Datum codes shorter than four characters get a trailing "0", then are left-padded with
		// zeros to four: "ABC" becomes "ABC0", and "12" becomes "120" and then "0120".
		if (datum.length() < 4) 
		{
			datum = datum + "0";
		}
		if (datum.length() < 4) 
		{
			datum = "000" + datum;
			datum = datum.substring(datum.length() - 4, datum.length());
		}
		// the code is written between "(<" and ">)"
		String city = exportState.settings.cityNote;
		int openIdx = city.indexOf("(<");
		int closeIdx = city.indexOf(">)");
		String geoid;
		// For a city note "Town (<X12>)" the code is "X12"; without both markers in order it is
		// empty.
		if (openIdx >= 0 && openIdx + 2 <= closeIdx) 
		{
			geoid = city.substring(openIdx + 2, closeIdx);
		}
		else
		{
			geoid = "";
		}
		// Header record: date, kind, geoid code, datum, projection, surveyor, profession and city.
		addQuoted( String.format(Locale.ENGLISH, "0|%s|%d|%s|%s|%s|%s|%s|%s|",
				new Object[] { date, exportState.settings.kind,
						geoid, datum,
						exportState.settings.projection, exportState.settings.surveyorName,
						exportState.settings.profession,
						exportState.settings.city }));

		String pgm = "PREGEO 10.00-G,APAG 2.08";

		// Summary record: point count, line count, precision, scale, program string, country code
		// and note prefix.
		addQuoted( String.format(Locale.ENGLISH, "9|%d|%d|%d|%d|%s|%s|%s|", 
				new Object[] { exportState.settings.pointCount, 
						exportState.settings.lineCount, exportState.settings.precision,
						exportState.settings.scale, 
						pgm, exportState.settings.countryCode, exportState.settings.notePrefix }));

		if (exportState.settings.countryCode.compareToIgnoreCase("CM") == 0) 
			addQuoted( "6|conferma|" );
	}

	/**
	 * Wraps the text as a "6|" note record in the current section.
	 */
	private void writeNote(String note) 
	{
		addQuoted( "6|" + note + "|" );
	}

	/**
	 * Names starting with "pf" in any case select the "pf" section as a side effect and return
	 * true; other names leave the section as it was.
	 */
	public boolean isPfPoint(SurveyPoint point) 
	{
		String pointName = point.getPointName();
		if (pointName.toLowerCase().startsWith("pf"))
		{
			selectTable("pf");
			return true;
		}
		return false;
	}
	
	/**
	 * Writes one project point as a vector against the current reference with a fixed antenna
	 * height of 2 and zero covariance. Returns true whenever a base has been written, even when
	 * the point is the base itself or its conversion fails, and false otherwise.
	 */
	public boolean exportPoint( final ExportState exportState , SurveyPoint curPoint ) 
	{
		double aheight;
		selectTable("gps");
		if ( exportState.hasBase )
		{
			final String fixName = curPoint.getPointName();
			if ( !fixName.equalsIgnoreCase( exportState.reference.baseId ) ) 
			{
				final String note = curPoint.getComment();
				aheight = 2;

				CoordinateProject csm = CoordinateSystemManager.getInstance();
				PooledBlhCoord blh = new PooledBlhCoord();
				// The conversion runs while holding the shared coordinate system manager as a
				// lock.
				synchronized(csm)
				{
					csm.convertXyhToBlh( curPoint.getCoordNorthing(), curPoint.getCoordEasting(), curPoint.getCoordElevation(),
										blh , null);
				}
				final double latitude = blh.getLatitude();
				final double longitude = blh.getLongitude();
				final double altitude = blh.getAltitude();

				// points without a valid conversion are left out
				if ( ( latitude != 0.0 || longitude != 0.0 || altitude != 0.0 )
						&& !Double.isNaN( latitude ) && !Double.isNaN( longitude ) )
				{
					double[] X = new double[1], Y = new double[1], Z = new double[1];

					UnitUtils.toGeocentric( latitude, longitude, altitude + aheight, X, Y, Z);

					// Vector from the reference base, as in writeGpsPoint.
					final double dx = X[0] - exportState.reference.dataA[0];
					final double dy = Y[0] - exportState.reference.dataB[0];
					final double dz = Z[0] - exportState.reference.dataC[0];

					final boolean isCoord = (note.length() > 0) && (note.charAt(0) >= '0') && (note.charAt(0) <= '9');

					final double var_x = 0.0;
					final double var_xy = 0.0;
					final double var_xz = 0.0;
					final double var_y = 0.0;
					final double var_yz = 0.0;
					final double var_z = 0.0;

					String dop = "PDOP=1";

					addQuoted( "2|" + fixName + "|" + String.format(Locale.ENGLISH,
							"%.5f,%.5f,%.5f|%.10f,%.10f,%.10f,%.10f,%.10f,%.10f|%s|%.4f|%s%s|",
							new Object[] { Double.valueOf(dx), Double.valueOf(dy), Double.valueOf(dz),
									Double.valueOf(var_x), Double.valueOf(var_xy), Double.valueOf(var_xz),
									Double.valueOf(var_y), Double.valueOf(var_yz), Double.valueOf(var_z), dop,
									Double.valueOf(aheight), isCoord ? "Nota: " : "", 
											note }));
					
					
					if (!exportState.recordedNames.contains(fixName)) 
					{
						exportState.recordedNames.add(fixName);
					}
					exportState.markExported(fixName);
				}
			}
			// exportPoints counts this return toward its commit interval whether or not a record
			// was written.
			return true;					
		}
		return false ;
	}

	/**
	 * Accepts only points whose name starts with "pf", selecting the "pf" section for them.
	 */
	@Override
	public boolean acceptPoint(final Object userData, final SurveyPoint point) 
	{
		final ExportState exportState = (ExportState) userData;
		return isPfPoint(point);
	}

	/**
	 * Handles a point action from the journal: points with a non-zero standard deviation in Y or Z
	 * from a GPS or Local source go to writeGpsPoint, any other point only goes through the "pf"
	 * check.
	 */
	@Override
	public int handleType200(final JournalScanner.ScanState state, final Object userData) 
	{
		final ExportState exportState = (ExportState) userData;
		final JournalTable.JournalRecord journal = state.journalEntry;
		final int actionNum = journal.actionClass;
		final int tag = journal.actionType;
		final boolean deleteSign = journal.deleted;

		final SurveyPoint curPoint = state.surveyPoint;
		final PointRecord record = state.pointRecord;
		// Returns 3 for any action type other than 1, 2 for deleted entries or a missing point or
		// record, and 1 once the point is handled.
		if (tag != 1) return 3;

		
		if ( deleteSign || curPoint == null || record == null ) return 2;
		// The test passes when stdDevY or stdDevZ is non-zero; both source branches call
		// writeGpsPoint.
		if ( !(curPoint.stdDevZ == 0.0D && curPoint.stdDevY == 0.0D) && curPoint.getRecordSource() == LocationSource.GPS) 
		{
			writeGpsPoint( state , exportState );
		}
		else if( !(curPoint.stdDevZ == 0.0D && curPoint.stdDevY == 0.0D) 
				&& curPoint.getRecordSource() == LocationSource.Local) 
		{
			writeGpsPoint( state , exportState );
		}
		else 
		{
			isPfPoint(curPoint);
		}

		return 1;
	}

	/**
	 * Delegates to commitCurrent, so each poll commits the current buffer and its result is
	 * returned as the cancellation answer.
	 */
	@Override
	public boolean isCancelled() 
	{
		return commitCurrent();
	}

	/**
	 * Handles total-station journal actions: tags 100, 101, 102 and 110 set up a new station and
	 * write its height record, tag 1 writes an observation against the active station, and tag 120
	 * writes one according to the kind of setup in exportState.state. Always returns 1.
	 */
	@Override
	public int handleType300( final JournalScanner.ScanState  state, final Object userData) 
	{
		final ExportState exportState = (ExportState) userData;
		final JournalTable.JournalRecord journal = state.journalEntry ;

		final int actionNum = journal.actionClass;
		final int tag = journal.actionType;
		final boolean deleteSign = journal.deleted;
		final SurveyPoint curPoint = state.surveyPoint ;

		switch (tag) 
		{
		// A plain observation is written only while a station is active and its point can still be
		// found.
		case 1:
			if ( ! deleteSign && exportState.stationRecord.active && curPoint != null
					&& JournalScanner.findPointById(exportState.stationRecord.pointId) != null) 
			{
				// paramF10 and paramF13 are divided by 1000 before use; the first lengthens the
				// slope distance, the second is added to the target height.
				final double ref = journal.paramF10 / 1000.0;
				final double ifhf = journal.paramF13 / 1000.0;
				final double aheight = journal.paramF1 + ifhf ;
				final double azimuth = journal.paramF5;
				final double zenith = journal.paramF6;
				final double slope_length = journal.paramF7 + ref;

				writeAngles( curPoint , azimuth , 
						zenith , slope_length , aheight) ;
			}
			break;
		case 100:
			// Each setup first clears the previous station, so a deleted setup or one without a
			// point leaves state at 0 and the station inactive.
			exportState.state = 0;
			exportState.stationRecord.reset();
			if ( ! deleteSign && curPoint != null ) 
			{
				exportState.state = tag;
				exportState.stationRecord.id = -1;
				exportState.stationRecord.active = true;
				exportState.stationRecord.pointId = journal.mainPointId;
				exportState.stationRecord.utcDate = journal.utcDate;
				exportState.stationRecord.utcTime = journal.utcTime;
				exportState.stationRecord.linkedActionRecId = journal.linkedActionRecId;
				exportState.stationRecord.paramS1 = journal.paramS1;
				exportState.stationRecord.paramS2 = "";
				exportState.stationRecord.paramS3 = "";
				exportState.stationRecord.paramS4 = "";
				exportState.stationRecord.paramF1 = 0.0D;
				// The journal's paramF1 becomes the height that writeHeight writes.
				exportState.stationRecord.paramF2 = journal.paramF1;
				exportState.stationRecord.paramF3 = 0.0D;
				exportState.stationRecord.paramF4 = 0.0D;
				exportState.stationRecord.infoFlags = 0;
				writeHeight( state , exportState );
			}
			break;
		case 101:
			exportState.state = 0;
			exportState.stationRecord.reset();
			if ( ! deleteSign && curPoint != null) 
			{
				exportState.state = tag;
				exportState.stationRecord.id = -1;
				exportState.stationRecord.active = true;
				exportState.stationRecord.pointId = journal.mainPointId;
				exportState.stationRecord.utcDate = journal.utcDate;
				exportState.stationRecord.utcTime = journal.utcTime;
				exportState.stationRecord.linkedActionRecId = journal.linkedActionRecId;

				exportState.stationRecord.paramS1 = journal.paramS1;
				exportState.stationRecord.paramS2 = "";
				exportState.stationRecord.paramS3 = "";
				exportState.stationRecord.paramS4 = "";
				// For this setup paramF1 keeps the journal's paramF5, used as the azimuth of tag
				// 120 orientation lines below.
				exportState.stationRecord.paramF1 = journal.paramF5;
				exportState.stationRecord.paramF2 = journal.paramF1;
				exportState.stationRecord.paramF3 = 0.0D;
				exportState.stationRecord.paramF4 = 0.0D;
				exportState.stationRecord.infoFlags = 0;
				writeHeight( state , exportState );
			}
			break;
		case 102:
			exportState.state = 0;
			exportState.stationRecord.reset();
			if ( ! deleteSign && curPoint != null ) 
			{
				exportState.state = tag;
				exportState.stationRecord.id = -1;
				exportState.stationRecord.active = true;
				exportState.stationRecord.pointId = journal.mainPointId;
				exportState.stationRecord.utcDate = journal.utcDate;
				exportState.stationRecord.utcTime = journal.utcTime;
				exportState.stationRecord.linkedActionRecId = journal.linkedActionRecId;
				exportState.stationRecord.paramS1 = journal.paramS1;
				exportState.stationRecord.paramS2 = "";
				exportState.stationRecord.paramS3 = "";
				exportState.stationRecord.paramS4 = "";
				exportState.stationRecord.paramF1 = 0.0D;
				exportState.stationRecord.paramF2 = journal.paramF1;
				exportState.stationRecord.paramF3 = 0.0D;
				exportState.stationRecord.paramF4 = 0.0D;
				exportState.stationRecord.infoFlags = 0;
				writeHeight( state , exportState );
			}
			break;
		case 110:
			exportState.state = 0;
			exportState.stationRecord.reset();
			if ( ! deleteSign && curPoint != null) 
			{
				exportState.state = tag;
				exportState.stationRecord.id = -1;
				exportState.stationRecord.active = true;
				exportState.stationRecord.pointId = journal.mainPointId;
				exportState.stationRecord.utcDate = journal.utcDate;
				exportState.stationRecord.utcTime = journal.utcTime;
				exportState.stationRecord.linkedActionRecId = journal.linkedActionRecId;
				exportState.stationRecord.paramS1 = journal.paramS1;
				exportState.stationRecord.paramS2 = "";
				exportState.stationRecord.paramS3 = "";
				exportState.stationRecord.paramS4 = "";
				// This setup also keeps paramF11 and paramF12 in the station record.
				exportState.stationRecord.paramF1 = journal.paramF11;
				exportState.stationRecord.paramF2 = journal.paramF1;
				exportState.stationRecord.paramF3 = 0.0D;
				exportState.stationRecord.paramF4 = journal.paramF12;
				exportState.stationRecord.infoFlags = 0;
				writeHeight( state , exportState );
			}
			break;
		case 120:
			// Only applies with an active station and when the scan state's pointCode is 300.
			if ( ! deleteSign && exportState.stationRecord.active
					&& state.pointCode == 300) 
			{
				switch ( exportState.state ) 
				{
				case 100:
				{
					final SurveyPoint station = JournalScanner.findPointById( exportState.stationRecord.pointId );
					if (station != null && curPoint != null) 
					{
						final double ref = journal.paramF10 / 1000.0;
						final double ifhf = journal.paramF13 / 1000.0;
						final double aheight = journal.paramF1 + ifhf;
						final double angle = journal.paramF5;
						// The azimuth comes from the station and target grid coordinates, and
						// writeStation writes it only in the note of an orientation line.
						final double azimuth = GeoMath.bearing( station.getCoordEasting(), station.getCoordNorthing(),
								curPoint.getCoordEasting(), curPoint.getCoordNorthing() );
						final double zenith = journal.paramF6;
						final double slope_length = journal.paramF7 + ref;

						writeStation( curPoint, angle, azimuth, zenith , slope_length , aheight );
					}
					break;
				}
				case 101:
					if (JournalScanner.findPointById(exportState.stationRecord.pointId) != null) 
					{
						final double angle = journal.paramF5;
						final double azimuth = exportState.stationRecord.paramF1;
						final double zenith = journal.paramF6;
						// Writes an orientation line with a fixed slope of 10.0 and a target
						// height of 0, using the azimuth stored at setup.
						writeStation( null, angle, azimuth, zenith , 10.0 , 0.0 );
					}
					break;
				case 102:
					// No record is written for this setup type.
					JournalScanner.findPointById( exportState.stationRecord.pointId );
					break;
				case 110:
					if (JournalScanner.findPointById(exportState.stationRecord.pointId) != null && curPoint != null) 
					{
						final double ref = journal.paramF10 / 1000.0;
						final double aheight = journal.paramF13 / 1000.0 + journal.paramF1;
						final double azimuth = journal.paramF5;
						final double zenith = journal.paramF6;
						final double slope = journal.paramF7;

						// A zero slope distance stays 0 instead of receiving the paramF10 offset.
						writeAngles( curPoint , azimuth , zenith ,
								slope != 0.0 ? slope + ref : 0.0 , aheight );
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		return 1;
	}

	/**
	 * Runs a whole export to filePath. Returns 2 when the database is closed, the file cannot be
	 * opened or close reports failure, 3 when any step throws, and 1 on success.
	 */
	public int exportFile( final Context context , final String filePath , final PregeoHeaderInfo settings ) 
	{
		SqliteHelper database = mDatabase.getDatabase();
		if( database == null || ! database.isOpen() ) return 2 ;
		if( ! openFile(context, filePath, null)) return 2 ;
		boolean result;
		try
		{
			final ExportState exportState = new ExportState();
			exportState.settings = settings;
			exportState.baseIds = mDatabase.listSurveyNames() ;
			// Auxiliary lines are listed for the base names just read, with 500 as the second
			// argument.
			exportState.auxLines = mDatabase.listPointKeys( exportState.baseIds, 500);
			exportState.covariance = database.tableExists( "Covariance" ) ;
			exportState.hasBase = false;
			exportState.reference = new Position();
			exportState.baseCoord = null;
			exportState.baseIndex = -1;
			exportState.auxIndex = -1;
			exportState.exportedNames = new ArrayList<String>(256);
			exportState.recordedNames = new ArrayList<String>();
			exportState.pendingPoints = new ArrayList<PendingPoint>(16);
			exportState.gpsColumns = null;
			exportState.covColumns = null;
			exportState.calcColumns = null;
			exportState.state = 0;
			exportState.stationRecord = new ActiveStnDao.ActiveStn();
			// Order matters: the header comes first, the fixed base must be resolved before the
			// scan writes vectors, and queued auxiliary points and leftover project points can
			// only follow the scan.
			writeHeader( exportState ) ;
			resolveBase( exportState );

			JournalScanner scanner = new JournalScanner( mDatabase );
			scanner.scanJournal( this , exportState , null , 0, 100 );
			// Writes the points queued during the scan, which need the base record the scan has
			// written.
			writeAuxiliary( exportState ) ;
			exportPoints( exportState ) ;
			result = close(context);
		}
		catch( Exception e )
		{
			// An exception returns before close is reached.
			return 3;
		}
		if( ! result ) 
		{
			return 2;
		}
		return 1 ;
	}


}
