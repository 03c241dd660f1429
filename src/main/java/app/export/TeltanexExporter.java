/*
 * Exports joined Teltanex and Point rows from a SQLite database to a CSV file. exportTeltanex
 * opens the database and replaces the target file. For one format ordinal it calls
 * writeTeltanexCsv, and on success passes the export's absolute path to AppHelper.copyDatabase.
 * writeTeltanexCsv picks a column layout from the customization code, loads rows through
 * loadTeltanexRows and writes one comma-separated line per row. The helper opened in
 * exportTeltanex is shared by every step and is closed only in its finally block.
 */
package app.export;

import android.database.Cursor;

import com.bratania.base.UnitUtils;
import com.bratania.project.dataexport.ExportFormatType;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;

import app.activity.AppHelper;
import app.files.SqliteHelper;
import app.time.GnssTimeFormatter;
import app.gnss2.GnssTime;
import teltanex.TeltanexRecord;
import app.survey.db.CursorColumns;
import app.survey.db.TeltanexRecordMapper;
import project.store.PointDatabase;

import text.StringFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeltanexExporter {
	/**
	 * Export the Teltanex tables and it's related Point table to a csv ascii file.
	 * 
	 * @param pathToDatabase The path to the database with the data we want to export
	 * @param format The file format to export to
	 * @param rawFileLocationOrName The path to or the name of the ascii file
	 * @param encoding The file encoding
	 * @return True if operation succeeded, false otherwise
	 */
	public static boolean exportTeltanex(String pathToDatabase, ExportFormatType format, String rawFileLocationOrName, String encoding) {
		final SqliteHelper helper = new SqliteHelper(AppHelper.getCurrentActivity(), pathToDatabase, true);
		// If the database does not open, the method returns before the export file is touched.
		if (helper.isOpen() == false) {
			return false;
		}
		// Stays false if any step throws, because the outer catch only prints the trace.
		boolean succeeded = false;
  		try {
  			final File exportFile = new File(rawFileLocationOrName);
  			// Same chain as the backup export: a directory fails, an existing file must be
  			// deleted, then a new empty file must be created.
  			succeeded = !exportFile.isDirectory();

  			// Delete the old file if it exists and create a new one
  			if (succeeded) {
	  			if (exportFile.exists()) {
	  				succeeded = exportFile.delete();
	  			}

				if (succeeded) {
	  				try {
	  				succeeded = exportFile.createNewFile();
	  				}
	  				catch (IOException ex) {
	  					ex.printStackTrace();
	  					succeeded = false;
	  				}
				}
  			}
  			
  			if (succeeded) {
				// Only ordinal 27 is written; other formats leave an empty file and return false.
				if (format.ordinal() == 27) {
					succeeded = TeltanexExporter.writeTeltanexCsv(helper, exportFile, rawFileLocationOrName, encoding);
				}
				else {
					succeeded = false;
				}
					
				if (succeeded) {
					AppHelper.copyDatabase(exportFile.getAbsolutePath());
				}
  			}
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		finally {
			// Runs on every path, including exceptions, so the database is closed after all
			// reading has finished.
			helper.close();
		}
  		return succeeded;
	}
	
	/**
	 * Saves a CSV file with the format: 
	 * ------DEFAULT-MODE------
	 * <STD-BYPTS>, <STD-BYPTS-NOAB>, <STD-ROOFTROLLEY>, <STD-BYROWS>, <STD-DREDGE>,
	 * Name,Code,TeltaNex-Timestamp,East,North,Height,Stk_East,Stk_North,Stk_Height,dE,dN,dH
	 * 
	 * ------Inclined-Pos+Azim------
	 * <STD-POSINCAZMCHK>,
	 * Name,Code,East,North,Height,dE,dN,dH,InclX,InclY,Tilt,RefYaw,Yaw,dYaw
	 * 
	 * @param helper database
	 * @param file file to write in
	 * @return true if operation succeeded
	 */
	private static boolean writeTeltanexCsv(SqliteHelper helper, File file, String absolutePath, String encodingString) {
		// The customization code selects the layout. Any code not listed falls to default and
		// returns false without opening the file.
		switch (CustomizationManager.getInstance().getCode()) {
		case "STD-BYPTS":
		case "STD-BYPTS-NOAB":
		case "STD-ROOFTROLLEY":
		case "STD-BYROWS":
		case "STD-DREDGE":
			try {
				// The file is reopened by path with the requested encoding, writing from the start
				// of the empty file made by createNewFile.
				final FileOutputStream file_output_stream = new FileOutputStream(absolutePath);
				final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(file_output_stream, encodingString);
				final BufferedWriter bw = new BufferedWriter(outputStreamWriter);
				final String headerLine = "Name|Code|TeltaNex-Timestamp|East|North|Height|Stk_East|Stk_North|Stk_Height|dE|dN|dH";
				// The header is kept with pipe separators and turned into commas only when it is
				// written.
				bw.write(headerLine.replace("|", ","));
				bw.newLine();

				// One builder is reused for every row and reset with setLength(0) at the start of
				// each iteration.
				final StringBuilder line = new StringBuilder(256);

				// Set to true only after the whole row list is written. A null list or an
				// exception mid-loop leaves it false, but lines already written stay in the file.
				boolean success = false;
				final PointDatabase pointdb = new PointDatabase(helper);
				try {
					try {
						final List<TeltanexRow> rows = loadTeltanexRows(helper);
						if (rows != null) {
							for (TeltanexRow row: rows) {
								line.setLength(0);
								
								line.append(row.teltanexRecord.target.name).append(","); 
								line.append(row.pointData.code).append(","); 
								
								// Query point by ID
								final SurveyRecord pointRecord = PointDatabase.findRecordById(helper, row.teltanexRecord.gpsId);
								// A teltanex whose record id has no point record gets N/A in the
								// timestamp column.
								if (pointRecord != null) {
									// The timestamp comes from the point record found by the row's
									// gpsId and is formatted with the current configuration
									// locale.
									final GnssTime time = pointRecord.pointData.getRawEpochs();
									final GnssTimeFormatter gtf = new GnssTimeFormatter(time, true);
									line.append(gtf.format(AppHelper.getContextOrApp().getResources().getConfiguration().locale)).append(","); 
								}
								else {
									line.append("N/A").append(","); 
								}

								// The first three numeric columns are the point's local offset in
								// the order Dy, Dx, Dh, each formatted with 4 digits.
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDy(), 4)).append(",");
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDx(), 4)).append(",");
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDh(), 4)).append(",");
								
								// Offset plus target coordinate; for example, Dy 0.0123 and east
								// 1000.5 give a sum of 1000.5123 before formatting.
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDy() + row.teltanexRecord.target.east, 4)).append(",");
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDx() + row.teltanexRecord.target.north, 4)).append(",");
								line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDh() + row.teltanexRecord.target.orthoElev, 4)).append(",");
								
								line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.east, 4)).append(",");
								line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.north, 4)).append(",");
								// The last column has no trailing comma, so each line has as many
								// commas as the header.
								line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.orthoElev, 4));

								bw.write(line.toString());
								bw.newLine();
							}

							success = true;
						}
					}
					catch (Exception x) {
						x.printStackTrace();
					}
					// Closed after the inner catch, so buffered lines are flushed whether or not a
					// row failed.
					bw.close();
					outputStreamWriter.close();
					file_output_stream.close();
				}
				finally {
					// pointdb is closed even if closing the writers throws.
					pointdb.close();
				}
				return success;
			}
			catch (Exception x) {
				x.printStackTrace();
			}
			break;
		
		// This layout does no point lookup, so it has no timestamp column and no PointDatabase.
		case "STD-POSINCAZMCHK":
			try {
				final FileOutputStream file_output_stream = new FileOutputStream(absolutePath);
				final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(file_output_stream, encodingString);
				final BufferedWriter bw = new BufferedWriter(outputStreamWriter);
				final String headerLine = "Name|Code|East|North|Height|dE|dN|dH|InclX|InclY|Tilt|RefYaw|Yaw|dYaw";
				bw.write(headerLine.replace("|", ","));
				bw.newLine();

				final StringBuilder line = new StringBuilder(256);
				
				boolean success = false;
				try {
					final List<TeltanexRow> rows = loadTeltanexRows(helper);
					if (rows != null) {
						for (TeltanexRow row: rows) {
							line.setLength(0);
							
							line.append(row.teltanexRecord.target.name).append(","); 
							line.append(row.pointData.code).append(","); 
							
							line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDy(), 4)).append(",");
							line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDx(), 4)).append(",");
							line.append(UnitUtils.formatLengthDigits(row.pointData.localOffset.getDh(), 4)).append(",");
							
							line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.east, 4)).append(",");
							line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.north, 4)).append(",");
							line.append(UnitUtils.formatLengthDigits(row.teltanexRecord.target.orthoElev, 4)).append(",");

							// The six trailing values use English-locale %.2f, so the decimal
							// separator is always a dot; for example, 1.5 is written as 1.50.
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.offsetNorth)).append(","); 
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.offsetEast)).append(","); 
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.offsetElev)).append(","); 
																				
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.distance)).append(",");
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.mileage)).append(",");
							line.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", row.teltanexRecord.target.bearing));

							bw.write(line.toString());
							bw.newLine();
						}

						success = true;
					}
				}
				catch (Exception x) {
					x.printStackTrace();
				}
				bw.close();
				outputStreamWriter.close();
				file_output_stream.close();
				// Same as above: false when loadTeltanexRows returned null or a row threw, with
				// earlier lines kept in the file.
				return success;
			}
			catch (Exception x) {
				x.printStackTrace();
			}
			break;
			
		default:
			break;
		}
		// Reached after the default case, or after an exception in either layout's outer try.
		return false;
	}
	
	/**
	 * One teltanex record paired with the point it was joined to.
	 */
	private static final class TeltanexRow {
		public TeltanexRecord teltanexRecord;
		public PointRecord pointData;
	}

	private static List<TeltanexRow> loadTeltanexRows(SqliteHelper helper) {
		// Collects every joined row in memory before any line is written.
		final ArrayList<TeltanexRow> rows = new ArrayList<TeltanexRow>(8);

		Cursor cursor = null;
		try {
			// The literal "#" column sits between the Teltanex and Point columns and is the marker
			// both mappers receive. Rows with either delete flag set are left out.
			cursor = helper.rawQuery("select S.*, \"#\", P.* from Teltanex as S inner join Point as P where S.PointID==P.ID and S.DeletedSign==0 and P.DeleteSign==0", null);

			// An empty result counts as after-last, so it skips the loop and returns an empty list
			// rather than null.
			if (cursor != null && cursor.isAfterLast() == false) {
				// Both column readers are built once from the cursor's column layout before
				// iterating, using the "#" marker.
				final TeltanexRecordMapper mapper1 = new TeltanexRecordMapper("#", true, cursor);
		        final CursorColumns columns = new CursorColumns("#", false, cursor);

				// The cursor starts before the first row, so moveToNext visits each row once.
				while (cursor.moveToNext()) {
		        	final TeltanexRow row = new TeltanexRow();
		        	row.pointData = new PointRecord();
		        	row.teltanexRecord = new TeltanexRecord();
		        	
		        	row.pointData.loadFromCursor(cursor, columns);
		        	mapper1.readRecord(cursor, row.teltanexRecord);

		        	rows.add(row);
				}
			}
			return rows;
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null only when the query or a row read throws; both writers treat null as a failed
		// export.
		return null;
	}
}
