/*
 * Manages the external antenna settings. loadAntennaDatabase reads a file of numbered antenna
 * definitions and passes each editable one to OperatorStore.updateAntenna. The singleton keeps one
 * current entry, antennaEntry, which starts as the OperatorStore antenna with a fixed uid.
 * loadConfigFile fills that entry from a second file, saveConfigFile writes it back, and
 * selectAntenna swaps it for another stored antenna. Both files come from the app config folder in
 * trial mode and from the project path otherwise.
 */
package com.bratania.cube.config;

import com.bratania.device.rtk_setting.OperatorStore;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.project.ProjectManager;
import xml.HeaderParser;
import xml.XmlWriter;

public class ExtAntennaManager {
	private static ExtAntennaManager instance = null;
	private OperatorStore.Antenna antennaEntry;


	// Load the AntennaDB from Configure file
	public static boolean loadAntennaDatabase() {
		String sFile;
		boolean rc = true;
		
		// In trial mode the file comes from the app config folder; otherwise ConvertPointFiles
		// builds a project path for it.
		if(License.isTrial()) {
			sFile = ProjectManager.getInstance().getAppConfigPath() + "ExtAntennaDB.cfg";
		} else {
			sFile = ConvertPointFiles.buildProjectPath(new StringBuilder(), "ExtAntennaDB.cfg");
		}
			
		HeaderParser parser = new HeaderParser();
		// The template is registered before parse() is called.
		parser.registerTemplate("ExtAntenna", "ExtAntenna_%d");

		int result = parser.parse(sFile);
		// parse() must return 1; any other result returns false without adding anything to the
		// store.
		if(result != 1) { 
			rc = false; 
		} else {
			PrefixedMap map = parser.getValues();
			map.setPrefix("head/extantennas_db");
			// The version value is read but not checked.
			map.getString("ver");

			int count=0;
			// Indices are probed upward from 0, and the scan stops at the first missing one. With
			// extantenna_0, extantenna_1 and extantenna_3, only the first two are read.
			while(map.hasKey("extantenna_" + count)) {
				map.setPrefix("head/extantennas_db/" + "extantenna_" + count);
				// Entries with editable=false are skipped, and a missing flag counts as true. Kept
				// entries are stored with editable forced to true, radius is not read, and missing
				// offsets become 0.0.
				if(map.getBoolean("editable", true)) {
					OperatorStore.Antenna antenna = new OperatorStore.Antenna();
					antenna.uid = map.getString("uid");
					antenna.editable = true;
					antenna.model = map.getString("model");
					antenna.brand = map.getString("brand");
					antenna.ofsShmp = map.getFloat("ofs_shmp", 0.0f);
					antenna.ofsL1FromShmp = map.getFloat("ofs_l1fromshmp", 0.0f);
					antenna.ofsL2FromShmp = map.getFloat("ofs_l2fromshmp", 0.0f);
					OperatorStore.getInstance().updateAntenna(antenna, false);
				}
				// The prefix is reset to the database root so the next hasKey looks for a sibling
				// entry, not a child.
				map.setPrefix("head/extantennas_db");
				count++;
			}
		}

		return rc;
	}


	/**
	 * Creates the instance on the first call; the constructor then picks the fixed-uid antenna as
	 * the current entry.
	 */
	public static ExtAntennaManager getInstance() {
		if (instance == null) 
			instance = new ExtAntennaManager();
		return instance;
	}


	private ExtAntennaManager() {
		final String sEmptyUid = "{20464887-9970-49f7-9E5A-B5DFE4ABD52F}";
		antennaEntry = OperatorStore.getInstance().findAntenna(sEmptyUid, true);
	}

	// Load/save the AntennaConfig file
	public boolean loadConfig() {
		// Uses the same trial/project path rule as loadAntennaDatabase.
		String sFile;

		if(License.isTrial()) {
			sFile = ProjectManager.getInstance().getAppConfigPath() + "ExtAntennaConfig.cfg";
		} else {
			sFile = ConvertPointFiles.buildProjectPath(new StringBuilder(), "ExtAntennaConfig.cfg");
		}

		return loadConfigFile(sFile);
	}

	public boolean saveConfig() {
		String sFile;

		// Uses the same path rule as loadConfig, so save and load use the same file.
		if(License.isTrial()) {
			sFile = ProjectManager.getInstance().getAppConfigPath() + "ExtAntennaConfig.cfg";
		} else {
			sFile = ConvertPointFiles.buildProjectPath(new StringBuilder(), "ExtAntennaConfig.cfg");
		}
		
		return saveConfigFile(sFile);
	}

	public boolean loadConfigFile(String sFile) {
		boolean fOK = true;
		
		// The entry is reset to the fixed-uid antenna before parsing, so an antenna chosen earlier
		// with selectAntenna is replaced even when parsing fails.
		final String sEmptyUid = "{20464887-9970-49f7-9E5A-B5DFE4ABD52F}";
		antennaEntry = OperatorStore.getInstance().findAntenna(sEmptyUid, true);

		HeaderParser parser = new HeaderParser();
		int result = parser.parse(sFile);
		if(result != 1) { fOK = false; } else {

			PrefixedMap map = parser.getValues();
			map.setPrefix("head/extantenna_config");
			map.getString("ver");

			map.setPrefix("head/extantenna_config/extantenna");
			// The fields are written onto the object returned by findAntenna. Unlike the database
			// loader, this reads radius and keeps the stored editable flag.
			antennaEntry.uid = map.getString("uid");
			antennaEntry.editable = map.getBoolean("editable", true);
			antennaEntry.model = map.getString("model");
			antennaEntry.brand = map.getString("brand");
			antennaEntry.ofsShmp = map.getFloat("ofs_shmp", 0.0f);
			antennaEntry.ofsL1FromShmp = map.getFloat("ofs_l1fromshmp", 0.0f);
			antennaEntry.ofsL2FromShmp = map.getFloat("ofs_l2fromshmp", 0.0f);
			antennaEntry.radius = map.getFloat("radius", 0.0f);
		}

		return fOK;
	}

	/**
	 * Returns false when writing throws. The old file is deleted first, so a failed
	 * write leaves no config file behind.
	 */
	public boolean saveConfigFile(String sFile) {
		File filecfg = new File(sFile);
		if(filecfg.exists())
			filecfg.delete();

		File fileParent = filecfg.getParentFile();
		// Creates any missing parent folders so createNewFile and FileWriter can open the path.
		if(fileParent != null && !fileParent.exists()) fileParent.mkdirs();

		FileWriter fw = null;
		try {
			filecfg.createNewFile();

			XmlSerializer serializer = Xml.newSerializer();
			XmlWriter writer = new XmlWriter(serializer);

			fw = new FileWriter(filecfg);
			serializer.setOutput(fw);

			writer.writeHeader("UTF-8");

			writer.writeStart("HEAD");
			{
				// The element names written here match the lowercase keys that loadConfigFile
				// reads, such as head/extantenna_config/extantenna.
				writer.writeStart("ExtAntenna_Config");
				{
					writer.writeElement("Ver", "1.0.0.0");
					writer.writeStart("ExtAntenna");
					{
						writer.writeElement("UID", antennaEntry.uid);
						// The boolean is stored as 1 or 0.
						writer.writeElement("EDITABLE", String.valueOf(antennaEntry.editable ? 1 : 0));
						writer.writeElement("MODEL", antennaEntry.model);
						writer.writeElement("BRAND", antennaEntry.brand);
						writer.writeElement("OFS_SHMP", String.valueOf(antennaEntry.ofsShmp));
						writer.writeElement("OFS_L1FROMSHMP", String.valueOf(antennaEntry.ofsL1FromShmp));
						writer.writeElement("OFS_L2FROMSHMP", String.valueOf(antennaEntry.ofsL2FromShmp));
						writer.writeElement("RADIUS", String.valueOf(antennaEntry.radius));
					}
					writer.writeEnd("ExtAntenna");
				}
				writer.writeEnd("ExtAntenna_Config");
			}
			writer.writeEnd("HEAD");

			serializer.endDocument();
			serializer.flush();
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(fw != null) {
				try { fw.close(); } catch (IOException e) { }
			}
		}
		
		// Reached only when no IOException was thrown.
		AppHelper.copyDatabase(filecfg.getAbsolutePath());
		return true;
	}


	public OperatorStore.Antenna getAntennaEntry() { return antennaEntry; }


	/**
	 * An unknown uid returns false and keeps the current entry.
	 */
	public boolean selectAntenna(String uid) {
		OperatorStore.Antenna antenna = OperatorStore.getInstance().findAntenna(uid, true);
		if(antenna != null) {
			antennaEntry = antenna;
			return true;
		}
		return false;
	}

}
