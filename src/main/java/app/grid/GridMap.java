/*
 * Loads a line-based grid file into a square grid of correction cells and a flat table of scalar
 * values, then answers bilinear interpolation queries over both. loadFile reads the header to
 * choose one of two layouts, fills the cells block by block according to line number, fills values
 * from the last slot block down to the first, and then derives the region boxes from fixed spans
 * and the corner cells. interpolate chooses a region by format, finds the enclosing cell and
 * blends a pair of fields from its four corner cells. lookup does the same over values inside
 * extent, clamping outlying coordinates first. mode holds the loaded set type and limits which
 * formats interpolate accepts.
 */
package app.grid;

import app.files.FileUtils;
import numeric.MathUtil;
import geodesy2.BoundingBox;
import geodesy2.GridBase;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import unnamed.AntennaCodes;

public class GridMap extends GridBase
{
	//----------------------------------------------------------------------
	public static class Lookup
	{
		/**
		 * The caller sets the query coordinates before calling lookup. lookup clamps local copies
		 * of them, so these fields keep the caller's original values.
		 */
		public double lon = Double.NaN;
		public double lat = Double.NaN;
		
		/**
		 * lookup sets this to false on success. It sets it back to true when the point cannot be
		 * placed inside extent, even after clamping, or when reading the values fails.
		 */
		public boolean outOfBounds = true;
		
		/**
		 * Holds the interpolated result, or 0.0 whenever lookup returns false.
		 */
		public double value = 0.0;
	}
	
	/**
	 * Each field stays NaN until its block of the file is read. interpolate reports invalid if any
	 * chosen field of the four corner cells is NaN, so alt-format loads can never serve formats
	 * that need level or spread.
	 */
	private class Cell
	{
		public double amplitude = Double.NaN;
		public double deviation = Double.NaN;
		public double phase = Double.NaN;
		public double offset = Double.NaN;
		public double level = Double.NaN;
		public double spread = Double.NaN;
		public double gradient = Double.NaN;
	}
	
	//----------------------------------------------------------------------
	private String fileName;
	/**
	 * Holds the first line of the file. It is compared, quotes included and ignoring case, against
	 * "FOGLIO" to pick the larger layout.
	 */
	private String header;
	
	/**
	 * Chooses the layout: cells are 6x6 or 4x4 and values are 10x14 or 8x10, and interpolate and
	 * lookup clamp their indices to match.
	 */
	private boolean isFoglio;
	
	/**
	 * Both are set only by loadFile. cellIndex uses gridCols as its stride and valueIndex uses
	 * gridRows.
	 */
	private int gridRows;
	private int gridCols;

	/**
	 * Its min corner comes from the file. Its max corner is the min plus a fixed span that equals
	 * the cell count times the cell size used by interpolate.
	 */
	private BoundingBox baseRegion = new BoundingBox();
	
	/**
	 * These boxes are derived after a successful load. regionTwo copies baseRegion, regionOne and
	 * regionThree shift baseRegion by corner-cell fields, and regionFive either copies regionFour
	 * or shifts it by level and spread.
	 */
	private BoundingBox regionOne = new BoundingBox();
	private BoundingBox regionTwo = new BoundingBox();
	private BoundingBox regionThree = new BoundingBox();
	private BoundingBox regionFour = new BoundingBox();
	private BoundingBox regionFive = new BoundingBox();
	
	/**
	 * The area covered by values. Its min corner comes from the last two handled lines of the
	 * file, and its span is fixed per layout.
	 */
	private BoundingBox extent = new BoundingBox();
	
	/**
	 * Stays 1 until loadFile succeeds. In that state interpolate accepts every format.
	 */
	private int mode = 1;
	
	/**
	 * After a load it holds gridCols*gridCols cells, 16 or 36, created in file order by the
	 * amplitude block and completed by the later blocks.
	 */
	private ArrayList<Cell> cells = new ArrayList<Cell>();
	
	/**
	 * Sized for the larger layout, 140 = 10x14; the small layout uses slots 0..79. Slots stay null
	 * until the first load sets them all to NaN.
	 */
	private Double[] values = new Double[140]; 
	
	//----------------------------------------------------------------------
	private int cellIndex(int row, int col)
	{
		// Callers pass the x index first, so the result is col*gridCols+row. With gridCols 4,
		// (2,3) gives 11.
		return((row * this.gridCols) + col);
	}
	
	//----------------------------------------------------------------------
	private int valueIndex(int row, int col)
	{
		// Callers pass the x index first, so the result is col*gridRows+row. With gridRows 14,
		// (9,13) gives 139, the last slot.
		return((row * this.gridRows) + col);
	}
	
	//----------------------------------------------------------------------
	private static final double parseArcSeconds(String text)
	{
		// Divides by 3600 to convert arc-seconds to degrees, so "36" becomes 0.01. A null or
		// unparsable text gives NaN instead of an exception, which interpolate later treats as
		// invalid.
		try { return(Double.parseDouble(text) / 3600.0); }
		catch(Exception e) { return(Double.NaN); }
	}
	
	//----------------------------------------------------------------------
	private static final double parseDoubleOrNaN(String text)
	{
		// Returns NaN for a null or unparsable text, so a bad corner line leaves that region
		// invalid without failing the whole load.
		try { return(Double.parseDouble(text)); }
		catch(Exception e) { return(Double.NaN); }
	}
	
	//----------------------------------------------------------------------
	public static final boolean isAltFormat(int format)
	{
		// Formats 3 and 4 are the layouts without the level, spread and gradient blocks and
		// without a regionFour corner.
		if ((format == 3) || (format == 4)) { return(true); }
		return(false);
	}
	
	//----------------------------------------------------------------------
	public boolean interpolate(int format, double lon, double lat, double[] x, double[] y, double[] z)
	{
		// writes the interpolated values into x[0], y[0], z[0], or zeros when not valid
		//  return valid
		
		boolean valid = true;
		
		// Gates formats by the loaded mode: mode 1 accepts any format, modes 3 and 4 accept
		// formats 1 to 4, modes 5 to 7 accept formats 1 to 6, and any other mode adds no
		// restriction.
		if (this.mode == 1)
		{
			// intentionally empty
		}
		else if (isAltFormat(this.mode) == true)
		{
			if ((format == 1) || (format == 2) || (format == 3) || (format == 4)) { /* intentionally empty */ }
			else { valid = false; }
		}
		else
		{
			boolean xy = (this.mode == 5) || (this.mode == 6) || (this.mode == 7);
			
			if (xy == false) { /* intentionally empty */ }
			else if ((format == 1) || (format == 2) || (format == 3) || 
					 (format == 4) || (format == 5) || (format == 6)) { /* intentionally empty */ }
			else { valid = false; }
		}
		
		BoundingBox region = null;

		if (valid == true)
		{
			// Selects a region by the ordinal of the format. An ordinal outside 0..5 leaves no
			// region, and the query becomes invalid.
			switch(AntennaCodes.ordinal(format))
			{
				case 0: region = this.baseRegion; break;
				case 1: region = this.regionOne; break;
				case 2: region = this.regionTwo; break;
				case 3: region = this.regionThree; break;
				case 4: region = this.regionFour; break;
				case 5: region = this.regionFive; break;
				default: region = null; break;
			}
			
			valid = (region != null);
			
			if (valid == true)
			{
				valid = region.contains(lon, lat);
			}
		}
		
		if (valid == true)
		{
			// Converts the offset from the region's min corner into cell units, 1/12 degree in x
			// and 1/8 degree in y. For example, offsets of 0.2 and 0.3 give x1 = 2.4 and y1 = 2.4,
			// so col = 2 and row = 2.
			double spanX = lon - region.minX;
			double spanY = lat - region.minY;
			
			// position in cell units within the region
			double x1 = (spanX / 0.08333333333333333);
			double y1 = (spanY / 0.125);
			
			int row = (int)Math.floor(y1);
			int col = (int)Math.floor(x1);
			
			// A point on the max edge would reach col or row 3 (or 5 in the larger layout), so
			// col+1 would index past the last node. Clamping to the last cell with a fraction just
			// under 1 puts nearly all the weight on the edge nodes.
			if (this.isFoglio == false)
			{
				if (row >= 3)
				{
					row = 2;
					y1 = 2.9999999999999;
				}
				
				if (col >= 3)
				{
					col = 2;
					x1 = 2.9999999999999;
				}
			}
			else
			{
				if (row >= 5)
				{
					row = 4;
					y1 = 4.9999999999999;
				}
				
				if (col >= 5)
				{
					col = 4;
					x1 = 4.9999999999999;
				}
			}
			
			// Corner cells for the example col = 2, row = 2 in the 4x4 grid: cell1 = 10, cell2 =
			// 11, cell3 = 15, cell4 = 14. cell1 is at (col,row), cell3 at (col+1,row+1).
			int row2col2 = this.cellIndex(col, row);
			int row1col2 = this.cellIndex(col, row + 1);
			int row1col1 = this.cellIndex(col + 1, row + 1);
			int row2col1 = this.cellIndex(col + 1, row);
			
			Cell cell1 = this.cells.get(row2col2);
			Cell cell2 = this.cells.get(row1col2);
			Cell cell3 = this.cells.get(row1col1);
			Cell cell4 = this.cells.get(row2col1);
			
			// The indices stay below the cell count for a loaded grid. If cells is empty, get
			// throws before this check is reached.
			if ((cell1 != null) && (cell2 != null) && (cell3 != null) && (cell4 != null)) {/*intentionally empty*/}
			else { valid = false; }
			
			if (valid == true)
			{
				int sign = 1;
				
				double firstv1 = Double.NaN;
				double secondv1 = Double.NaN;
				
				double firstv2 = Double.NaN;
				double secondv2 = Double.NaN;
				
				double firstv3 = Double.NaN;
				double secondv3 = Double.NaN;
				
				double firstv4 = Double.NaN;
				double secondv4 = Double.NaN;
				
				// Each pair of ordinals reads one pair of fields: offset and phase, deviation and
				// amplitude, or spread and level. Within a pair, the result is negated when the
				// raw format is 2, 4 or 6.
				switch(AntennaCodes.ordinal(format))
				{
					case 0 : /* no break */
					case 1 :
						firstv1 = cell1.offset;
						secondv1 = cell1.phase;
						firstv2 = cell2.offset;
						secondv2 = cell2.phase;
						firstv3 = cell3.offset;
						secondv3 = cell3.phase;
						firstv4 = cell4.offset;
						secondv4 = cell4.phase;
						sign = (format == 2) ? -1 : 1;
						break;
					
					case 2 :
						/* no break */
					case 3 :
						firstv1 = cell1.deviation;
						secondv1 = cell1.amplitude;
						firstv2 = cell2.deviation;
						secondv2 = cell2.amplitude;
						firstv3 = cell3.deviation;
						secondv3 = cell3.amplitude;
						firstv4 = cell4.deviation;
						secondv4 = cell4.amplitude;
						sign = (format == 4) ? -1 : 1;
						break;
					
					case 4 : /* no break */
					case 5 :
						firstv1 = cell1.spread;
						secondv1 = cell1.level;
						firstv2 = cell2.spread;
						secondv2 = cell2.level;
						firstv3 = cell3.spread;
						secondv3 = cell3.level;
						firstv4 = cell4.spread;
						secondv4 = cell4.level;
						sign = (format == 6) ? -1 : 1;
						break;
					
					default:
						/* intentionally empty */
						break;
				}
				
				// The query fails if any of the eight corner values is NaN, which happens when the
				// field was never read or its line did not parse.
				valid = ((Double.isNaN(firstv1) == false) &&
						 (Double.isNaN(secondv1) == false) &&
						 (Double.isNaN(firstv2) == false) &&
						 (Double.isNaN(secondv2) == false) &&
						 (Double.isNaN(firstv3) == false) &&
						 (Double.isNaN(secondv3) == false) &&
						 (Double.isNaN(firstv4) == false) &&
						 (Double.isNaN(secondv4) == false)
						);
				
				if (valid == true)
				{
					// The fractional position inside the cell is 0..1. In the example both x2 and
					// y2 are 0.4.
					double y2 = y1 - (double)(row);
					double x2 = x1 - (double)(col);
					
					if ((y2 >= 0.0) && (x2 >= 0.0))
					{
						double weight = (double)sign;
						
						double weightRow = 1.0 - y2;
						double weightCol = 1.0 - x2;
						
						// These are the standard bilinear weights and they sum to 1. For x2 = y2 =
						// 0.4 they are 0.36 at cell1, 0.24 at cell4, 0.24 at cell2 and 0.16 at
						// cell3.
						double weightRow2Col2 = (weightRow * weightCol);
						double weightRow2Col1 = (weightRow * x2);
						double weightRow1Col2 = (weightCol * y2);
						double weightRow1Col1 = (y2 * x2);

						// x comes from the second field of the pair and y from the first, each
						// blended with the same weights and sign.
						x[0] = ((secondv3 * weightRow1Col1) + ((secondv2 * weightRow1Col2) + ((secondv4 * weightRow2Col1) + (secondv1 * weightRow2Col2)))) * weight;
						y[0] = ((firstv3 * weightRow1Col1) + ((firstv2 * weightRow1Col2) + ((firstv4 * weightRow2Col1) + (firstv1 * weightRow2Col2)))) * weight;
						
						// Only formats 5 and 6 produce z, from the gradient field. Other formats
						// report z as 0.
						if ((format == 5) || (format == 6))
						{
							double firstv5 = cell1.gradient;
							double firstv6 = cell2.gradient;
							double firstv7 = cell3.gradient;
							double firstv8 = cell4.gradient;
							
							z[0] = ((weightRow1Col1 * firstv7) + ((weightRow1Col2 * firstv6) + ((weightRow2Col1 * firstv8) + (weightRow2Col2 * firstv5)))) * weight;
						}
						else
						{
							z[0] = 0.0;
						}
					}
				}
			}
		}
		
		// Every failed path writes zeros, so callers can read x, y and z without checking the
		// return value first.
		if (valid == false)
		{
			x[0] = 0.0;
			y[0] = 0.0;
			z[0] = 0.0;
		}
		
		return(valid);
	}

	//----------------------------------------------------------------------
	public String getDisplayName()
	{
		return(FileUtils.getFileName(this.fileName));
	}
	
	//----------------------------------------------------------------------
	public BoundingBox getRegion(int format)
	{
		BoundingBox region = null;
		
		// The ordinals here map differently from interpolate: 0 and 1 give baseRegion, 2 gives
		// regionOne, 3 gives regionFour, 4 gives extent, and any other ordinal gives null.
		switch(AntennaCodes.ordinal(format))
		{
			case 0 : /* no break */
			case 1 :
				region = new BoundingBox(this.baseRegion);
				break;
			
			case 2 :
				region = new BoundingBox(this.regionOne);
				break;
			
			case 3 :
				region = new BoundingBox(this.regionFour);
				break;
			
			case 4 :
				region = new BoundingBox(this.extent);
				break;

			default:
				region = null;
				break;
		}
		
		return(region);
	}
	
	//----------------------------------------------------------------------
	public String getPathText(boolean showAnyExtension)
	{
		// Returns FileUtils.getFileExtension's result for the loaded file name.
		// NameOrderComparator lowercases it to rank maps.
		return(FileUtils.getFileExtension(this.fileName, showAnyExtension));
	}
	
	//----------------------------------------------------------------------
	public boolean lookup(GridMap.Lookup lookup)
	{
		double lon = lookup.lon;
		double lat = lookup.lat;

		// A point inside extent skips clamping. Otherwise toLimit records which coordinates fall
		// outside the ranges: 5 for both, 3 for lon only, 4 for lat only, 2 for neither, and 1
		// when extent is invalid.
		if (this.extent.contains(lon, lat) == false)
		{
			int toLimit;
			
			if (this.extent.isValid() == true)
			{
				boolean lonIn = ((lon >= this.extent.minX) && (lon <= this.extent.maxX));
				boolean latIn = ((lat >= this.extent.minY) && (lat <= this.extent.maxY));

				if ((lonIn == false) && (latIn == false)) { toLimit = 5; }
				else if (lonIn == false) { toLimit = 3; }
				else if (latIn == false) { toLimit = 4; }
				else { toLimit = 2; }
			}
			else { toLimit = 1; }

			// clamp the outlying coordinates onto the extent
			if ((toLimit == 3) || (toLimit == 5))
			{
				lon = (lon < this.extent.minX) ? this.extent.minX : this.extent.maxX;
			}
			
			if ((toLimit == 4) || (toLimit == 5))
			{
				lat = (lat < this.extent.minY) ? this.extent.minY : this.extent.maxY;
			}
			
			// Codes 1 and 2 leave the coordinates unchanged, so they fail here unless contains now
			// accepts the point.
			if (this.extent.contains(lon, lat) == false)
			{
				lookup.outOfBounds = true;
				lookup.value = 0.0;
				return(false);
			}
		}
		
		lookup.outOfBounds = false;
				
		// The value grid spacing is 1/30 degree on both axes. For example, an offset of 0.1 gives
		// x1 = 3.
		double x1 = (lon - this.extent.minX) / 0.03333333333333333;
		double y1 = (lat - this.extent.minY) / 0.03333333333333333;

		int row = (int)Math.floor(y1);
		int col = (int)Math.floor(x1);

		// keep the position inside the last cell
		if (this.isFoglio == false)
		{
			// The clamps keep row+1 and col+1 on the last node: at most 9 rows and 7 columns of
			// cells in the small layout, and 13 and 9 in the larger one.
			if (row >= 9)
			{
				row = 8;
				y1 = 8.9999999999999;
			}

			if (col >= 7)
			{
				col = 6;
				x1 = 6.9999999999999; 
			}
		}
		else
		{
			if (row >= 13)
			{
				row = 12;
				y1 = 12.9999999999999;
			}

			if (col >= 9)
			{
				col = 8;
				x1 = 8.9999999999999;
			}
		}

		// bilinear interpolation between the four surrounding values
		int row1col1 = this.valueIndex(col, row);
		int row2col1 = this.valueIndex(col, row + 1);
		int row2col2 = this.valueIndex(col + 1, row + 1);
		int row1col2 = this.valueIndex(col + 1, row);

		double y2 = y1 - (double)(row);
		double x2 = x1 - (double)(col);
		
		double w4 = (1.0 - y2) * (1.0 - x2);
		double w3 = (1.0 - y2) * x2;
		double w2 = (1.0 - x2) * y2;
		double w1 = y2 * x2;
		
		// Before the first load the slots are null, so unboxing throws. That exception, like an
		// out-of-range index, is caught and reported as out of bounds.
		try
		{
			double sum = (w4 * this.values[row1col1]);
			sum = (w3 * this.values[row1col2]) + sum;
			sum = (w2 * this.values[row2col1]) + sum;
			lookup.value = (w1 * this.values[row2col2]) + sum;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lookup.outOfBounds = true;
			lookup.value = 0.0;
			return(false);
		}
		
		return(true);
	}
	
	//----------------------------------------------------------------------
	public double evaluateGaussian(int gridSetType, double lon, double lat)
	{
		// Returns -1.0 when the format has no region, when the region is invalid, or when the
		// point lies outside it.
		BoundingBox region = this.getRegion(gridSetType);
		
		if (region == null) { return(-1.0); }
		if (region.isValid() == false) { return(-1.0); }
		if ((lon < region.minX) || (lon > region.maxX)) { return(-1.0); }
		if ((lat < region.minY) || (lat > region.maxY)) { return(-1.0); }
		
		// The offsets are taken from the region's centre. For a region from 10 to 10.25 and from
		// 40 to 40.375, the centre is (10.125, 40.1875), and MathUtil.sqrtMulAdd combines the two
		// offsets.
		double lon0 = (region.minX + region.maxX) * 0.5;
		double lat0 = (region.minY + region.maxY) * 0.5;
		
		double dLon = lon - lon0;
		double dLat = lat - lat0;
		
		return(MathUtil.sqrtMulAdd(dLat, dLat, dLon * dLon));
	}

	//----------------------------------------------------------------------
	public boolean loadFile(int gridSetType, String fileName)
	{
		// The mode is reset first, so a failed load leaves interpolate unrestricted and every
		// query reading cleared data.
		this.mode = 1;
		
		if (gridSetType == 1) { return(false); }
		
		// Type 2 is resolved from the file extension into types 3 to 7. An unknown extension fails
		// before any state is cleared.
		if (gridSetType == 2)
		{
			String extension = FileUtils.getFileExtension(fileName, false);
			
			if (extension.equalsIgnoreCase("gr1") == true) { gridSetType = 3; }
			else if (extension.equalsIgnoreCase("gr2") == true) { gridSetType = 4; }
			else if (extension.equalsIgnoreCase("gk1") == true) { gridSetType = 5; }
			else if (extension.equalsIgnoreCase("gk2") == true) { gridSetType = 6; }
			else if (extension.equalsIgnoreCase("gk3") == true) { gridSetType = 7; }
			else { return(false); }
		}
		
		// All state is cleared before reading, so nothing from an earlier load survives a failed
		// one. fileName, however, keeps the earlier name.
		this.cells.clear();
		
		for (int slot = 0; slot < this.values.length; slot++)
		{
			this.values[slot] = Double.NaN;
		}
		
		this.baseRegion.reset();
		
		this.regionOne.reset();
		this.regionTwo.reset();
		this.regionThree.reset();
		this.regionFour.reset();
		this.regionFive.reset();
		
		this.extent.reset();
		
		try (FileReader fileReader = new FileReader(fileName);
			 BufferedReader bufferedReader = new BufferedReader(fileReader))
		{

			// A null or empty first line fails the load. Otherwise that line only decides the
			// layout.
			this.header = bufferedReader.readLine();
			
			if ((this.header == null) || (this.header.isEmpty() == true))
			{
				bufferedReader.close();
				return(false);
			}
			
			this.isFoglio = (this.header.compareToIgnoreCase("\"FOGLIO\"") == 0);
			
			if (this.isFoglio) { this.gridCols = 6; this.gridRows = 14; }
			else { this.gridCols = 4; this.gridRows = 10; }
			
			//--------------------------------------------------------
			String text = bufferedReader.readLine();
			int lineNumber = 2;

			if (this.isFoglio == true)
			{
				// Values are written in blocks of 14, starting at slot 126. The first block fills
				// 126..139, the next 112..125, and the tenth 0..13, so the file's first block
				// becomes the highest x column.
				for (int valueBasis = 126, valueSlot = 0; text != null; lineNumber++, text = bufferedReader.readLine())
				{
					if (isAltFormat(gridSetType) == true)
					{
						// The alt layout has four cell blocks of 36 lines (amplitude, deviation,
						// phase, offset), the base corner, 140 values, and the extent corner.
						// Lines after 292 are ignored.
						if (lineNumber == 2) { /* skipped */ }
						else if ((lineNumber > 2) && (lineNumber < 39))
						{
							// amplitude
							Cell cell = new Cell();
							// The alt layout has no level, spread or gradient lines, so these
							// fields stay NaN.
							cell.level = Double.NaN;
							cell.spread = Double.NaN;
							cell.gradient = Double.NaN;
							cell.amplitude = parseArcSeconds(text);
							this.cells.add(cell);
						}
						else if ((lineNumber > 38) && (lineNumber < 75))
						{
							// deviation
							Cell cell = this.cells.get(lineNumber - 39);
							cell.deviation = parseArcSeconds(text);
						}
						else if (lineNumber == 75)
						{
							// skipped
						}
						else if ((lineNumber > 75) && (lineNumber < 112))
						{
							// phase
							Cell cell = this.cells.get(lineNumber - 76);
							cell.phase = parseArcSeconds(text);
						}
						else if ((lineNumber > 111) && (lineNumber < 148))
						{
							// offset
							Cell cell = this.cells.get(lineNumber - 112);
							cell.offset = parseArcSeconds(text);
						}
						else if (lineNumber == 148)
						{
							this.baseRegion.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 149)
						{
							this.baseRegion.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 150)
						{
							// skipped
						}
						else if ((lineNumber > 150) && (lineNumber < 291))
						{
							// values, filled row by row from the top block down

							if (valueSlot > 13)
							{
								// After 14 values the write position steps down one block. For
								// example, the 15th value goes to slot 112.
								valueBasis -= 14;
								valueSlot = 0;
							}
							
							// Unlike the fields parsed with parseArcSeconds, a non-numeric value
							// here throws, and the whole load fails.
							this.values[valueBasis + valueSlot] = Double.parseDouble(text);

							valueSlot++;
						}
						else if (lineNumber == 291)
						{
							this.extent.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 292)
						{
							this.extent.minY = parseDoubleOrNaN(text);
						}
					}
					else
					{
						if (lineNumber == 2) {}
						else if (lineNumber == 3) {}
						else if (lineNumber == 4) {}
						else if ((lineNumber > 4) && (lineNumber < 41))
						{
							// determine: amplitude
							Cell cell = new Cell();
							cell.amplitude = parseArcSeconds(text);
							this.cells.add(cell);
						}
						else if ((lineNumber > 40) && (lineNumber < 77))
						{
							// deviation
							Cell cell = this.cells.get(lineNumber - 41);
							cell.deviation = parseArcSeconds(text);
						}
						else if (lineNumber == 77) {}
						else if (lineNumber == 78) {}
						else if ((lineNumber > 78) && (lineNumber < 115))
						{
							// phase
							Cell cell = this.cells.get(lineNumber - 79);
							cell.phase = parseArcSeconds(text);
						}
						else if ((lineNumber > 114) && (lineNumber < 151))
						{
							// offset
							Cell cell = this.cells.get(lineNumber - 115);
							cell.offset = parseArcSeconds(text);
						}
						else if (lineNumber == 151)
						{
							this.baseRegion.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 152)
						{
							this.baseRegion.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 153) {}
						else if (lineNumber == 154) {}
						else if ((lineNumber > 154) && (lineNumber < 191))
						{
							// determine: level
							Cell cell = this.cells.get(lineNumber - 155);
							cell.level = parseArcSeconds(text);
						}
						else if ((lineNumber > 190) && (lineNumber < 227))
						{
							// determine: spread
							Cell cell = this.cells.get(lineNumber - 191);
							cell.spread = parseArcSeconds(text);
						}
						else if ((lineNumber > 226) && (lineNumber < 263))
						{
							// determine: gradient
							Cell cell = this.cells.get(lineNumber - 227);
							// Gradient is parsed as a plain number, not converted from
							// arc-seconds. Text that does not parse aborts the load.
							cell.gradient = Double.parseDouble(text);
						}
						else if (lineNumber == 263)
						{
							this.regionFour.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 264)
						{
							this.regionFour.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 265) {}
						else if (lineNumber == 266) {}
						else if ((lineNumber > 266) && (lineNumber < 407))
						{
							// values, filled row by row from the top block down

							if (valueSlot > 13)
							{
								valueBasis -= 14;
								valueSlot = 0;
							}
							
							this.values[valueBasis + valueSlot] = Double.parseDouble(text);

							valueSlot++;
						}
						else if (lineNumber == 407)
						{
							this.extent.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 408)
						{
							this.extent.minY = parseDoubleOrNaN(text);
						}
					}
				}
			}
			else
			{
				// The small layout writes 80 values in blocks of 10, starting at slot 70. The
				// first block fills 70..79 and the eighth fills 0..9.
				for (int valueBasis = 70, valueSlot = 0; text != null; lineNumber++, text = bufferedReader.readLine())
				{
					if (isAltFormat(gridSetType) == true)
					{
						if (lineNumber == 2) { /* skipped */ }
						else if ((lineNumber > 2) && (lineNumber < 19))
						{
							// amplitude
							Cell cell = new Cell();
							cell.level = Double.NaN;
							cell.spread = Double.NaN;
							cell.gradient = Double.NaN;
							cell.amplitude = parseArcSeconds(text);
							this.cells.add(cell);
						}
						else if ((lineNumber > 18) && (lineNumber < 35))
						{
							// deviation
							Cell cell = this.cells.get(lineNumber - 19);
							cell.deviation = parseArcSeconds(text);
						}
						else if (lineNumber == 35)
						{
							// skipped
						}
						else if ((lineNumber > 35) && (lineNumber < 52))
						{
							// phase
							Cell cell = this.cells.get(lineNumber - 36);
							cell.phase = parseArcSeconds(text);
						}
						else if ((lineNumber > 51) && (lineNumber < 68))
						{
							// offset
							Cell cell = this.cells.get(lineNumber - 52);
							cell.offset = parseArcSeconds(text);
						}
						else if (lineNumber == 68)
						{
							this.baseRegion.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 69)
						{
							this.baseRegion.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 70)
						{
							// skipped
						}
						else if ((lineNumber > 70) && (lineNumber < 151))
						{
							// values, filled row by row from the top block down

							if (valueSlot > 9)
							{
								valueBasis -= 10;
								valueSlot = 0;
							}
							
							this.values[valueBasis + valueSlot] = Double.parseDouble(text);

							valueSlot++;
						}
						else if (lineNumber == 151)
						{
							this.extent.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 152)
						{
							this.extent.minY = parseDoubleOrNaN(text);
						}
					}
					else
					{
						if (lineNumber == 2) {}
						else if (lineNumber == 3) {}
						else if (lineNumber == 4) {}
						else if ((lineNumber > 4) && (lineNumber < 21))
						{
							// determine: amplitude
							Cell cell = new Cell();
							this.cells.add(cell);
							cell.amplitude = parseArcSeconds(text);
						}
						else if ((lineNumber > 20) && (lineNumber < 37))
						{
							// deviation
							Cell cell = this.cells.get(lineNumber - 21);
							cell.deviation = parseArcSeconds(text);
						}
						else if (lineNumber == 37) {}
						else if (lineNumber == 38) {}
						else if ((lineNumber > 38) && (lineNumber < 55))
						{
							// determine: phase
							Cell cell = this.cells.get(lineNumber - 39);
							cell.phase = parseArcSeconds(text);
						}
						else if ((lineNumber > 54) && (lineNumber < 71))
						{
							// determine: offset
							Cell cell = this.cells.get(lineNumber - 55);
							cell.offset = parseArcSeconds(text);
						}
						else if (lineNumber == 71)
						{
							this.baseRegion.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 72)
						{
							this.baseRegion.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 73) {}
						else if (lineNumber == 74) {}
						else if ((lineNumber > 74) && (lineNumber < 91))
						{
							// determine: level
							Cell cell = this.cells.get(lineNumber - 75);
							cell.level = parseArcSeconds(text);
						}
						else if ((lineNumber > 90) && (lineNumber < 107))
						{
							// determine: spread
							Cell cell = this.cells.get(lineNumber - 91);
							cell.spread = parseArcSeconds(text);
						}
						else if ((lineNumber > 106) && (lineNumber < 123))
						{
							// determine: gradient
							Cell cell = this.cells.get(lineNumber - 107);
							cell.gradient = Double.parseDouble(text);
						}
						else if (lineNumber == 123)
						{
							this.regionFour.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 124)
						{
							this.regionFour.minY = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 125) {}
						else if (lineNumber == 126) {}
						else if ((lineNumber > 126) && (lineNumber < 207))
						{
							// values, filled row by row from the top block down

							if (valueSlot > 9)
							{
								valueBasis -= 10;
								valueSlot = 0;
							}
							
							this.values[valueBasis + valueSlot] = Double.parseDouble(text);

							valueSlot++;
						}
						else if (lineNumber == 207)
						{
							this.extent.minX = parseDoubleOrNaN(text);
						}
						else if (lineNumber == 208)
						{
							this.extent.minY = parseDoubleOrNaN(text);
						}
					}
				}
			}

			bufferedReader.close();
			fileReader.close();
		}
		catch (FileNotFoundException e) { e.printStackTrace(); return(false); }
		catch (IOException e) { e.printStackTrace(); return(false); }
		catch (Exception e) { e.printStackTrace(); return(false); }
		
		//--------------------------------------------------------
		if (this.cells.size() < (this.gridCols * this.gridCols)) { return(false); }
		
		// mode and fileName are set only after the cell count check passes.
		this.mode = gridSetType;
		this.fileName = fileName;
		
		if (this.isFoglio)
		{
			// These are the first and last cells, the min and max corner nodes of the 6x6 grid.
			int row2col2 = this.cellIndex(0, 0);
			int row1col2 = this.cellIndex(5, 5);

			// Five cells of 1/12 degree give 0.41666, and five cells of 1/8 degree give 0.625.
			this.baseRegion.maxX = this.baseRegion.minX + 0.41666666666666663;
			this.baseRegion.maxY = this.baseRegion.minY + 0.625;
			
			// regionOne is baseRegion with each corner moved by the phase and offset of the
			// matching corner cell.
			this.regionOne.minX = this.baseRegion.minX + this.cells.get(row2col2).phase;
			this.regionOne.minY = this.baseRegion.minY + this.cells.get(row2col2).offset;
			this.regionOne.maxX = this.baseRegion.maxX + this.cells.get(row1col2).phase;
			this.regionOne.maxY = this.baseRegion.maxY + this.cells.get(row1col2).offset;
			
			this.regionTwo.copyFrom(this.baseRegion);
			
			// regionThree is set only in this layout. In the small layout it stays in its reset
			// state.
			this.regionThree.minX = this.regionTwo.minX + this.cells.get(row2col2).amplitude;
			this.regionThree.minY = this.regionTwo.minY + this.cells.get(row2col2).deviation;
			this.regionThree.maxX = this.regionTwo.maxX + this.cells.get(row1col2).amplitude;
			this.regionThree.maxY = this.regionTwo.maxY + this.cells.get(row1col2).deviation;
			
			// For alt files, regionFour's min corner was never read, so it stays as reset and only
			// its max is computed here.
			this.regionFour.maxX = this.regionFour.minX + 0.41666666666666663;
			this.regionFour.maxY = this.regionFour.minY + 0.625;
			
			// In this layout regionFive is a new box from regionFour, with no level or spread
			// shift.
			this.regionFive = new BoundingBox(this.regionFour);
			
			// Nine cells of 1/30 degree give 0.3, and thirteen give 0.43333. This yields 10x14
			// nodes, matching the 140 values.
			this.extent.maxX = this.extent.minX + 0.3;
			this.extent.maxY = this.extent.minY + 0.43333333333333335;
		}
		else
		{
			// Three cells of 1/12 and 1/8 degree give 0.25 and 0.375. These spans match the 4x4
			// cell grid.
			this.baseRegion.maxX = this.baseRegion.minX + 0.25;
			this.baseRegion.maxY = this.baseRegion.minY + 0.375;

			this.regionTwo.copyFrom(this.baseRegion);

			int row2col2 = this.cellIndex(0, 0);
			// cellIndex(3,3) is 15, the last of the 16 cells and the max corner node.
			int row1col2 = this.cellIndex(3, 3);

			this.regionOne.minX = this.baseRegion.minX + this.cells.get(row2col2).phase;
			this.regionOne.minY = this.baseRegion.minY + this.cells.get(row2col2).offset;
			this.regionOne.maxX = this.baseRegion.maxX + this.cells.get(row1col2).phase;
			this.regionOne.maxY = this.baseRegion.maxY + this.cells.get(row1col2).offset;
			
			this.regionFour.maxX = this.regionFour.minX + 0.25;
			this.regionFour.maxY = this.regionFour.minY + 0.375;

			int row2col2b = this.cellIndex(0, 0);
			int row1col2b = this.cellIndex(3, 3);

			// regionFive is regionFour shifted at each corner by level and spread. In alt files
			// these are NaN, so regionFive's bounds become NaN.
			this.regionFive.minX = this.regionFour.minX + this.cells.get(row2col2b).level;
			this.regionFive.minY = this.regionFour.minY + this.cells.get(row2col2b).spread;
			this.regionFive.maxX = this.regionFour.maxX + this.cells.get(row1col2b).level;
			this.regionFive.maxY = this.regionFour.maxY + this.cells.get(row1col2b).spread;

			// Seven cells of 1/30 degree give 0.23333, and nine give 0.3. This yields 8x10 nodes,
			// matching the 80 values read.
			this.extent.maxX = this.extent.minX + 0.23333333333333334;
			this.extent.maxY = this.extent.minY + 0.3;
		}
		
		return(true);
	}
}
