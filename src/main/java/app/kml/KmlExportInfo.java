/*
 * Holds the settings of one KML export: name, description, a format code (1 unless set), a count
 * and the placemark list.
 */
package app.kml;

import app.files.GeodeticPoint;

import java.util.ArrayList;
import java.util.List;

public final class KmlExportInfo {

	private String name 		= "";
	private String description = "";

	private int format = 1;
	private int count = 0;
	
	private List<GeodeticPoint> placemarks;
	
	/**
	 * Returns the live list made in the constructor, so callers fill it directly. Count is stored
	 * separately and never derived from its size.
	 */
	public List<GeodeticPoint> getPlacemarks() {
		return placemarks;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}
	
	public KmlExportInfo() {
		placemarks = new ArrayList<GeodeticPoint>();
	}

	public void setCount(int value) {
		count = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setName(String value) {
		name = value;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int value) {
		format = value;
	}

}
