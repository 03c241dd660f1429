/*
 * Holds the active feature set repository file name and one active feature set name for each of
 * five shape types. The getter and setter choose the field by the ShapeType ordinal. saveSettings
 * writes all six values to an XML file and removes the file if writing fails.
 */
package com.bratania.project;

import android.util.Xml;

import app.activity.AppHelper;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;

import org.xmlpull.v1.XmlSerializer;

public class FeatureSetSettings {
	/**
	 * All six fields start as empty strings, so a new instance returns "" and not null until a
	 * value is set.
	 */
	public String activeFeatureSetRepoFilename;

	public String activeFeatureSetForPoints;
	public String activeFeatureSetForPolylines;
	public String activeFeatureSetForPolygons;
	public String activeFeatureSetForArcs;
	public String activeFeatureSetForCircles;

	public FeatureSetSettings() {
		activeFeatureSetRepoFilename = "";

		activeFeatureSetForPoints = "";
		activeFeatureSetForPolylines = "";
		activeFeatureSetForPolygons = "";
		activeFeatureSetForArcs = "";
		activeFeatureSetForCircles = "";
	}

	/**
	 * Copies the six string fields from another instance.
	 */
	public FeatureSetSettings(FeatureSetSettings p) {
		if (this != p) {
			activeFeatureSetRepoFilename = p.activeFeatureSetRepoFilename;

			activeFeatureSetForPoints = p.activeFeatureSetForPoints;
			activeFeatureSetForPolylines = p.activeFeatureSetForPolylines;
			activeFeatureSetForPolygons = p.activeFeatureSetForPolygons;
			activeFeatureSetForArcs = p.activeFeatureSetForArcs;
			activeFeatureSetForCircles = p.activeFeatureSetForCircles;
		}
	}

	/**
	 * Ordinals 1 to 5 select points, polylines, polygons, arcs and circles; any other ordinal
	 * returns "".
	 */
	public String getActiveFeatureSet(ShapeType shapeType) {
		String result = "";

		switch (shapeType.ordinal()) {
			case 1: {
				result = activeFeatureSetForPoints;
				break;
			}

			case 2: {
				result = activeFeatureSetForPolylines;
				break;
			}

			case 3: {
				result = activeFeatureSetForPolygons;
				break;
			}

			case 4: {
				result = activeFeatureSetForArcs;
				break;
			}

			case 5: {
				result = activeFeatureSetForCircles;
				break;
			}

			default: {
				result = "";
				break;
			}
		}

		return result;
	}

	/**
	 * The name is trimmed before it is stored, so "  Roads " is kept as "Roads". Ordinals outside
	 * 1 to 5 change nothing, and a null name throws NullPointerException.
	 */
	public void setActiveFeatureSet(ShapeType shapeType, String nameOfFeatureSet) {
		switch (shapeType.ordinal()) {
			case 1: {
				activeFeatureSetForPoints = nameOfFeatureSet.trim();
				break;
			}

			case 2: {
				activeFeatureSetForPolylines = nameOfFeatureSet.trim();
				break;
			}

			case 3: {
				activeFeatureSetForPolygons = nameOfFeatureSet.trim();
				break;
			}

			case 4: {
				activeFeatureSetForArcs = nameOfFeatureSet.trim();
				break;
			}

			case 5: {
				activeFeatureSetForCircles = nameOfFeatureSet.trim();
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * Returns true only if the whole document was written. On success the file name is passed to
	 * AppHelper.copyDatabase; on failure the file is deleted.
	 */
	public boolean saveSettings(String fileName) {
		FileWriter fwriter = null;
		XmlSerializer ser = null;
		XmlWriter writer = null;
		boolean errorOccured = false;
		File file = new File(fileName);

		try {
			// A missing file gets its parent folders created first. An existing file is deleted,
			// and the FileWriter below creates it again empty.
			if (!file.exists()) {
				File parentDir = file.getParentFile();
				if (parentDir != null)
					if (!parentDir.exists())
						parentDir.mkdirs();
				file.createNewFile();
			} else {
				file.delete();
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
			// If preparing the file throws, the method returns false before anything is written
			// and no file is deleted.
			return false;
		}

		try {
			fwriter = new FileWriter(file);
			ser = Xml.newSerializer();
			writer = new XmlWriter(ser);
			ser.setOutput(fwriter);
			writer.writeHeader("UTF-8");
			writer.writeStart("Bratania");
			{
				writer.writeStart("Info");
				{
					// The Info block carries a fixed identifier, a description and a version
					// string ahead of the settings.
					writer.writeElement("Magic", "{7437C3C6-7464-40f8-805E-48891F4483C2}");
					writer.writeElement("Description", "Example GIS Settings");
					writer.writeElement("Version", "1.0.0");
				}
				writer.writeEnd("Info");

				// Element names match the field names, one element per field, in a fixed order.
				writer.writeStart("Settings"); {
					writer.writeElement("ActiveFeatureSetRepoFilename", activeFeatureSetRepoFilename);

					writer.writeElement("ActiveFeatureSetForPoints", activeFeatureSetForPoints);
					writer.writeElement("ActiveFeatureSetForPolylines", activeFeatureSetForPolylines);
					writer.writeElement("ActiveFeatureSetForPolygons", activeFeatureSetForPolygons);
					writer.writeElement("ActiveFeatureSetForArcs", activeFeatureSetForArcs);
					writer.writeElement("ActiveFeatureSetForCircles", activeFeatureSetForCircles);
				}
				writer.writeEnd("Settings");
			}
			writer.writeEnd("Bratania");
			ser.endDocument();
			ser.flush();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			errorOccured = true;
		}
		finally {
			if (fwriter != null) {
				try {
					fwriter.close();
				}
				catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}

		if (errorOccured) {
			// If any error occurred delete settings file.
			file.delete();
		}

		// The copy is made only after a successful write, so a partial file is never passed on.
		if (!errorOccured) {
			AppHelper.copyDatabase(fileName);
		}

		return errorOccured ? false : true;
	}
}
