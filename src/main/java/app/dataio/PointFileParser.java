/*
 * Reads text lines through FileUtils.readLines, using the context's activity and title and UTF-8,
 * and turns each line of space-separated name, easting, northing and elevation into a ParsedPoint
 * in points. Call parse() before reading points: the list stays null until lines are found. Lines
 * without four tokens or with unparseable numbers are dropped silently.
 */
package app.dataio;

import app.files.FileUtils;
import app.files.LineReader;

import com.bratania.base.UnitUtils;
import com.bratania.project.dataimport.ImportFormats.ParsedPoint;

import java.util.LinkedList;

/**
 * Text Point File parser
 */
public class PointFileParser {

	private ImportContext context;
	private LineReader reader;
	
	public LinkedList<ParsedPoint> points;
	
	public PointFileParser(ImportContext context) {
		
		this.context = context;
		this.reader = null;
		this.points = null;
	}

	// returns 1 when the file was read, 2 when it is missing or empty
	public int parse() { 

		int result = 1;
		
		// A null reader or zero lines gives result 2 and leaves points as it was.
		reader = FileUtils.readLines(context.activity, context.title, '\0', "UTF-8");
		if (reader == null || reader.size() <= 0)
			result = 2;

		if (result == 1) {
			
			points = new LinkedList<ParsedPoint>();
			
			while (true) {
				
				String line = reader.nextLine(false, false);
				if (line == null)
					break;

				if (line.isEmpty())
					continue;
					
				try {
					
					// Repeated replacement collapses each run of spaces to one, so "P1  100.5
					// 200.25 10" becomes "P1 100.5 200.25 10", with spaces at 2, 8 and 15.
					while (line.contains("  "))
						line = line.replace("  ", " ");
	
					int iSeparator1 = line.indexOf(' ');
					// A search runs only if the one before it found a space past index 0, so a
					// line that starts with a space is skipped.
					int iSeparator2 = iSeparator1 > 0 ? line.indexOf(' ', iSeparator1 + 1) : -1;
					int iSeparator3 = iSeparator2 > 0 ? line.indexOf(' ', iSeparator2 + 1) : -1;
					int iSeparator4 = iSeparator3 > 0 ? line.indexOf(' ', iSeparator3 + 1) : -1;
					
					// With no fourth space, elevation runs to the end of the line (18 in the
					// example); tokens after a fourth space are ignored.
					if (iSeparator4 < 0) {
						
						iSeparator4 = line.length();

						if (iSeparator4 <= iSeparator3) {
							
							continue; // next line!
						}
					}
	
					if (iSeparator1 < 0 || iSeparator2 < 0 || iSeparator3 < 0 || iSeparator4 < 0) {
						
						continue; // next line!
					}
					
					String sName = line.substring(0, iSeparator1).trim();
					String sE = line.substring(iSeparator1, iSeparator2).trim();
					String sN = line.substring(iSeparator2, iSeparator3).trim();
					String sH = line.substring(iSeparator3, iSeparator4).trim();
					
					double yValue = 0;
					double xValue = 0;
					double hValue = 0;
					
					try {
						
						// The second token is easting and the third northing; any failed parse
						// drops the line.
						xValue = UnitUtils.parseUnitInput(sE);
						yValue = UnitUtils.parseUnitInput(sN);
						hValue = UnitUtils.parseUnitInput(sH);
					}
					catch (Exception ex) {
						
						continue; // next line!
					}
					
					ParsedPoint pp = new ParsedPoint();
					pp.pointName = sName.trim(); 
					pp.pointDescription = ""; 
					pp.easting = xValue;
					pp.northing = yValue; 
					pp.elevation = hValue; 

					points.add(pp);
				}
				catch (Exception ex) { }
			}
		}
		
		return result;
	}
}
