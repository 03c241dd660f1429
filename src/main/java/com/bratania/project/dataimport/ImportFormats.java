/*
 * Defines the point-import format ids and the data holders shared by the CSV import. Each format
 * constant is the index that KeyRegistry assigns to its key. Because addIfAbsent reuses an
 * existing index, the values depend on what the registry already holds; on an empty registry they
 * are 0 to 9 in declaration order. ImportOptions carries one import's settings together with the
 * list that PointRowParser fills with ParsedPoint rows.
 */
package com.bratania.project.dataimport;

import app.activity.ExtendedTaskCallbacks;
import encoding.Charsets;
import app.csv.CsvParser;

import java.nio.charset.Charset;
import java.util.LinkedList;

public final class ImportFormats {
	public static final int FORMAT_GRID_IENZC = KeyRegistry.getInstance().addIfAbsent("CSVIN:GRID_IENZC");
	public static final int FORMAT_GRID_INEZC = KeyRegistry.getInstance().addIfAbsent("CSVIN:GRID_INEZC");
	public static final int FORMAT_GEOG_DEG_IBLHC = KeyRegistry.getInstance().addIfAbsent("CSVIN:GEOG_deg_IBLHC");
	public static final int FORMAT_GEOG_DMS_IBLHC = KeyRegistry.getInstance().addIfAbsent("CSVIN:GEOG_dms_IBLHC");
	public static final int FORMAT_ECEF_IXYZC = KeyRegistry.getInstance().addIfAbsent("CSVIN:ECEF_IXYZC");
	public static final int FORMAT_GRID_ICENZ = KeyRegistry.getInstance().addIfAbsent("CSVIN:GRID_ICENZ");
	public static final int FORMAT_GRID_ICNEZ = KeyRegistry.getInstance().addIfAbsent("CSVIN:GRID_ICNEZ");
	public static final int FORMAT_GEOG_DEG_ICBLH = KeyRegistry.getInstance().addIfAbsent("CSVIN:GEOG_deg_ICBLH");
	public static final int FORMAT_GEOG_DMS_ICBLH = KeyRegistry.getInstance().addIfAbsent("CSVIN:GEOG_dms_ICBLH");
	public static final int FORMAT_ECEF_ICXYZ = KeyRegistry.getInstance().addIfAbsent("CSVIN:ECEF_ICXYZ");

	static {
		// Registers the custom format key after the predefined ones.
		KeyRegistry.getInstance().addIfAbsent("CSVIN:CUSTOM");
	}

	/**
	 * NaN marks a coordinate the row did not supply. The has methods test only the horizontal
	 * pair, so elevation or height may remain NaN on a point that is still accepted.
	 */
	public static final class ParsedPoint {
		public String pointName = null;
		public String pointDescription = null;
		public double easting = Double.NaN;
		public double northing = Double.NaN;
		public double elevation = Double.NaN;

		public double latitude = Double.NaN;
		public double longitude = Double.NaN;
		public double height = Double.NaN;

		public final boolean hasGridCoords() {
			return !Double.isNaN(easting) && !Double.isNaN(northing);
		}

		public final boolean hasGeographicCoords() {
			return !Double.isNaN(latitude) && !Double.isNaN(longitude);
		}
	}

	public static final class ImportOptions {
		public String filePath = "";
		public int format = FORMAT_GRID_ICENZ;
		public int skipRows = 0;
		public Charset charset = Charsets.UTF_8;
		public CsvParser parser = null;
		public ExtendedTaskCallbacks target = null;
		public int maxRows = 100;

		/**
		 * PointRowParser reaches these options as the first element of its target array and
		 * appends each accepted row here.
		 */
		public LinkedList<ParsedPoint> points = new LinkedList<>();
	}
}
