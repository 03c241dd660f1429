/*
 * Exposes the NtripSettings file load and save as one lazily created instance tied to
 * NtripParameter.cfg in the config folder. All methods are synchronized on that instance.
 */
package com.bratania.cube.config;

import paths.PathKey;
import paths.PathManager;

public class NtripConfig extends NtripSettings {

	private static NtripConfig instance = null;

	public static synchronized NtripConfig getInstance() {
		if (instance == null) 
			instance = new NtripConfig();
		return instance;
	}

	private NtripConfig() {
	}

	public synchronized boolean loadConfig() {
		String filename = PathManager.getInstance().getFullPath(PathKey.Folder_Config, "NtripParameter.cfg");
		return loadFromFile(filename);
	}

	public synchronized boolean saveConfig() {
		String filename = PathManager.getInstance().getFullPath(PathKey.Folder_Config, "NtripParameter.cfg");
		// saveToFile's result is not checked, so this always reports true.
		saveToFile(filename);
		return true;
	}

	public synchronized boolean load() {
		return loadConfig();
	}
}
