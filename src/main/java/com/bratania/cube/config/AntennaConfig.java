/*
 * Holds the antenna setup (the measured height, measure type and custom height fields inherited
 * from AntennaHeight) and keeps it in a small XML file. load and save choose the file location
 * from the licence state: the app config folder in trial mode, the project config folder
 * otherwise. They then hand off to loadFromFile and saveToFile, which reset and parse, or rewrite,
 * the whole file. Each method that touches the file is synchronized on the one shared instance.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.bratania.project.ProjectManager;

import app.gnss2.AntennaHeight;
import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import unnamed.AntennaCodes;
import xml.HeaderParser;
import xml.XmlWriter;

public class AntennaConfig extends AntennaHeight {
	private static AntennaConfig instance;

	public static synchronized AntennaConfig getInstance() {
		if (instance == null) {
			instance = new AntennaConfig();
		}

		return instance;
	}

	public synchronized boolean load() {
		String filePath;

		if (License.isTrial()) {
			filePath = ProjectManager.getInstance().getAppConfigPath() + "AntennaConfig.cfg";
		} else {
			filePath = ProjectManager.getInstance().getConfigPath() + "AntennaConfig.cfg";
		}

		// A missing file is not treated as an error: the fields fall back to resetToDefaults, and
		// false tells the caller that nothing was read.
		if (!new File(filePath).exists()) {
			this.resetToDefaults();
			return false;
		} else {
			return this.loadFromFile(filePath);
		}
	}

	public synchronized boolean loadFromFile(String filePath) {
		// Resetting first means a failed parse never leaves values from an earlier load. A file
		// without MeasureHeight still ends up at 1.8 from the default below, not the 2.0 that
		// resetToDefaults sets.
		this.resetToDefaults();
		HeaderParser parser = new HeaderParser();

		if (parser.parseFile(filePath) == 1) {
			PrefixedMap values = parser.getValues();
			values.setPrefix("head/view_config");
			// The version and the stored antenna height are read but not applied. saveToFile
			// writes that height from getPhaseCenter(), and nothing here restores it.
			values.getString("ver");

			values.setPrefix("head/view_config/antenna");
			this.defaultHeight = values.getDouble("measureheight", 1.8);
			this.measureType = AntennaCodes.fromCode(values.getInt("mode", AntennaCodes.toCode(1)));
			values.getDouble("antennaheight", 1.817);

			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean save() {
		String filePath;

		if (License.isTrial()) {
			filePath = ProjectManager.getInstance().getAppConfigPath() + "AntennaConfig.cfg";
		} else {
			filePath = ProjectManager.getInstance().getConfigPath() + "AntennaConfig.cfg";
		}

		// The outcome of the write is not checked, so save reports true even when saveToFile hit
		// an I/O error.
		this.saveToFile(filePath);

		return true;
	}

	public synchronized boolean saveToFile(String filePath) {
		File file = new File(filePath);

		try {
			// Any earlier file is removed, missing parent folders are created and an empty file is
			// made before the XML is written.
			if (file.exists()) {
				file.delete();
			}

			File parentDir = file.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				parentDir.mkdirs();
			}

			file.createNewFile();
			XmlSerializer xmlSerializer = Xml.newSerializer();
			XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
			FileWriter writer = new FileWriter(file);
			try {
			xmlSerializer.setOutput(writer);

			xmlWriter.writeHeader("UTF-8");
			xmlWriter.writeStart("HEAD");
			xmlWriter.writeStart("View_Config");
			xmlWriter.writeElement("Ver", "1.0.1.1");
			xmlWriter.writeStart("Antenna");
			xmlWriter.writeElement("MeasureHeight", String.valueOf(this.defaultHeight));
			xmlWriter.writeElement("Mode", String.valueOf(AntennaCodes.toCode(this.measureType)));
			xmlWriter.writeElement("AntennaHeight", String.valueOf(getPhaseCenter()));
			xmlWriter.writeEnd("Antenna");
			xmlWriter.writeEnd("View_Config");
			xmlWriter.writeEnd("HEAD");
			xmlSerializer.endDocument();

			} finally {
				app.files.FileUtils.closeQuietly(writer);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (file.exists()) {
			AppHelper.copyDatabase(file.getAbsolutePath());
		}

		return true;
	}

	public void resetToDefaults() {
		this.measureType = 1;
		this.defaultHeight = 2.0;
		this.customHeight = 0.0;
	}

	/** The height of the antenna's phase centre above the point, as the survey code uses it. */
	public double getAntennaHeight() {
		return getPhaseCenter();
	}
}
