/*
 * Manages the list of config sets, which set is active, and the name of the global symbol library,
 * and stores all of it in one XML file. Each set is a CodeGroup of layers with colour, line and
 * point-symbol settings. The constructor seeds a built-in default set. reload clears the list,
 * parses DefConfigSets.cfg through loadFile, then restores the default set and repairs the active
 * UID if either went missing. Lookups by UID and by name are case-insensitive linear scans over
 * the same list that save writes out in order. Instance methods lock the shared object, by
 * modifier or by a synchronized block.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.PointSymbolData;

import app.activity.AppHelper;
import cad.model.Layer;
import paths.PathKey;
import paths.PathManager;
import app.config.PrefixedMap;
import app.files.IncrementingName;
import app.files.Point2D;
import xml.HeaderParser;
import xml.XmlWriter;

public class ConfigSetManager {
	private static ConfigSetManager instance;

	/**
	 * Order matters here. save writes the sets in this order as SetIndex, and load appends them in
	 * file order. The default set and newly created sets go in at index 0, while copies go at the
	 * end.
	 */
	private final List<CodeGroup> configSets = new ArrayList<>(4);
	/**
	 * Matched case-insensitively against CodeGroup keys. reload resets it to the default UID when
	 * no set carries it.
	 */
	private String activeSetUid;
	private String activeSymbolLibraryName;

	/**
	 * Starts with only the default set, marked active, and the Standard library, so callers have a
	 * set before any file is read.
	 */
	protected ConfigSetManager() {
		this.addDefaultConfigSet();
		this.activeSetUid = "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}";
		this.activeSymbolLibraryName = "Standard";
	}

	private synchronized boolean loadFile(String filePath) {
		boolean success;

		HeaderParser parser = new HeaderParser();
		// The loops below look up the repeated ConfigSet and Layer elements under these numbered
		// names.
		parser.registerTemplate("ConfigSet", "ConfigSet_%d");
		parser.registerTemplate("Layer", "Layer_%d");
		int result = parser.parseFile(filePath);
		PrefixedMap values;
		success = result == 1;

		if (success) {
			values = parser.getValues();
			values.setPrefix("bratania/info");
			// A file that parses but carries a different magic or version loads no sets, yet
			// success stays true; reload then supplies the default set.
			boolean fileMagicIsValid = values.getString("magic").equals("{D158E33B-3B47-4EFC-88BE-43D70C047FAA}");
			values.getString("description");
			String fileAppVersion = values.getString("version");
			boolean fileVersionIsValid = fileAppVersion.equals("1.0.0");

			if (fileMagicIsValid && fileVersionIsValid) {
				values.setPrefix("bratania/active");
				this.activeSymbolLibraryName = values.getString("activeglobalsymbollibraryname", "Standard");
				this.activeSetUid = values.getString("activeconfigsetuid", "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}");
				int s = 0;
				// layer numbering is not restarted for each config set
				int layerNumber = 0;

				// Sets are read while configset_0, configset_1 and so on exist, and the first gap
				// ends the list. The stored SetIndex is ignored in favour of file order.
				while (true) {
					values.setPrefix("bratania");
					String setId = "configset_" + s;
					if (!values.hasKey(setId)) {
						break;
					}

					values.setPrefix("bratania/" + setId);
					String setUid = values.getString("setuid");
					String setName = values.getString("setname");
					CodeGroup configSet = new CodeGroup(setUid, setName, false);
					configSet.note = values.getString("setnotes");
					values.getInt("setindex", 0);
					configSet.fallbackTarget = values.getString("setsymbollibrary", "*fallbacktoglobal*");
					values.getInt("layercount", 0);

					while (true) {
						values.setPrefix("bratania/" + setId);
						String layerId = "layer_" + layerNumber;
						if (!values.hasKey(layerId)) {
							break;
						}

						values.setPrefix("bratania/" + setId + "/" + layerId);
						Layer layer = new Layer();
						values.getInt("layerindex", 0);
						layer.name = values.getString("layername");
						layer.visible = values.getBoolean("layervisible", true);
						layer.frozen = values.getBoolean("layerlocked", false);
						layer.color = values.getInt("layercolor", layer.color);
						layer.lineWeight = values.getInt("layerlntype", layer.lineWeight);
						// A value of -1 marks a layer without a point symbol, the same value save
						// writes when layer.symbol is null. Colour and line weight fall back to
						// the values a new Layer already holds.
						int symbolId = values.getInt("layersymbolid", -1);
						if (symbolId != -1) {
							PointSymbolData symbolData = new PointSymbolData(false);
							symbolData.scale = values.getDouble("layerptsymbscale", 1.0);
							symbolData.angle = values.getDouble("layerptsymbangle", 0.0);
							double xp = values.getDouble("layerptsymbref_x", 0.0);
							double yp = values.getDouble("layerptsymbref_y", 0.0);
							symbolData.point = new Point2D(xp, yp);
							layer.symbol = new PointSymbol(3, symbolId);
							layer.symbol.setRelativeData(symbolData);
							layer.symbol.computeAbsoluteData(-1L);
						}

						layer.plotColor = values.getInt("symbolcolorid", layer.plotColor);
						configSet.codes.add(layer);
						layerNumber++;
					}

					configSet.ensureDefaultCode();
					this.configSets.add(configSet);
					s++;
				}
			}
		}

		return success;
	}

	public static synchronized ConfigSetManager getInstance() {
		if (instance == null) {
			instance = new ConfigSetManager();
		}

		return instance;
	}

	protected synchronized void addDefaultConfigSet() {
		// Inserted at index 0 so that the built-in set leads the list.
		CodeGroup defaultSet = new CodeGroup("{55EBDF9C-FA23-4F3E-9055-2E115EC49583}", true);
		defaultSet.name = "Standard";
		this.configSets.add(0, defaultSet);
	}

	public synchronized CodeGroup createConfigSet(String baseName) {
		String finalName = this.generateUniqueName(baseName);
		// New sets get an empty UID and go to the front of the list. Only copyConfigSet assigns a
		// random key.
		CodeGroup newSet = new CodeGroup("", finalName, true);
		this.configSets.add(0, newSet);
		return newSet;
	}

	public synchronized CodeGroup copyConfigSet(CodeGroup source) {
		CodeGroup copy = source.copy();
		// A fresh random UUID keeps the copy's key apart from the source's. generateUniqueName
		// gives the copy a name no other set uses.
		copy.key = UUID.randomUUID().toString();
		copy.name = this.generateUniqueName(source.name);
		this.configSets.add(copy);
		return copy;
	}

	public synchronized CodeGroup getActiveConfigSet() {
		return this.findConfigSetByUid(this.activeSetUid);
	}

	public synchronized String getActiveSymbolLibraryName() {
		return this.activeSymbolLibraryName;
	}

	public synchronized CodeGroup findConfigSetByName(String targetName) {
		CodeGroup result;
		CodeGroup foundSet = null;
		// The target is trimmed but stored names are not, and the first case-insensitive match
		// wins: " standard " finds a set named "Standard". Returns null when nothing matches.
		targetName = targetName.trim();
		Iterator iterator = this.configSets.iterator();

		do {
			if (!iterator.hasNext()) {
				result = foundSet;
				return result;
			}

			result = (CodeGroup) iterator.next();
		} while (!result.name.equalsIgnoreCase(targetName));

		return result;
	}

	public synchronized CodeGroup findConfigSetByUid(String targetUid) {
		CodeGroup result;
		CodeGroup foundSet = null;
		// Unlike findConfigSetByName, the target is not trimmed. Returns the first
		// case-insensitive key match, or null.
		Iterator iterator = this.configSets.iterator();

		do {
			if (!iterator.hasNext()) {
				result = foundSet;
				return result;
			}

			result = (CodeGroup) iterator.next();
		} while (!result.key.equalsIgnoreCase(targetUid));

		return result;
	}

	/**
	 * Returns the live list, so changes made by the caller affect what save writes.
	 */
	public synchronized List<CodeGroup> getConfigSets() {
		return this.configSets;
	}

	public boolean reload() {
		String filePath;
		boolean result;
		synchronized (this) {
			// The list is cleared first because loadFile only appends. The value returned is
			// loadFile's, so it is false after a failed parse even though the default set is
			// restored below.
			this.configSets.clear();
			PathManager pathManager = PathManager.getInstance();
			filePath = pathManager.getFilePath(PathKey.Folder_Config, "DefConfigSets.cfg");
			result = this.loadFile(filePath);

			synchronized (this) {
				// Re-adds the built-in set if the file lacked it, then points the active UID back
				// to it when the stored UID matches no set.
				CodeGroup defaultSet = this.findConfigSetByUid("{55EBDF9C-FA23-4F3E-9055-2E115EC49583}");
				if (defaultSet == null) {
					this.addDefaultConfigSet();
				}

				defaultSet = this.findConfigSetByUid(this.activeSetUid);
				if (defaultSet == null) {
					this.activeSetUid = "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}";
				}
			}
		}

		return result;
	}

	public synchronized String generateUniqueName(String baseName) {
		IncrementingName incrementalName = new IncrementingName();

		// Keeps incrementing until no set carries the name, using the same trimmed,
		// case-insensitive comparison as findConfigSetByName.
		for (incrementalName.setBaseName(baseName); this.findConfigSetByName(incrementalName.toString()) != null; incrementalName.increment()) {
		}

		return incrementalName.toString();
	}

	public synchronized boolean save(String filePath) {
		boolean hasError = false;
		File file = new File(filePath);

		try {
			if (file.exists()) {
				hasError = !file.delete();
			}

			if (!hasError && !file.exists()) {
				File parentDir = file.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					hasError = !parentDir.mkdirs();
				}

				if (!hasError) {
					hasError = !file.createNewFile();
				}
			} else {
				// This branch runs when the first delete failed or the file still exists. The
				// delete is retried and its result replaces hasError, so on success the FileWriter
				// below creates the file itself.
				hasError = !file.delete();
			}
		} catch (Exception e) {
			hasError = true;
			e.printStackTrace();
		}

		if (!hasError) {
			FileWriter writer = null;
			try {
				writer = new FileWriter(file);
				XmlSerializer xmlSerializer = Xml.newSerializer();
				XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
				xmlSerializer.setOutput(writer);
				xmlWriter.writeHeader("UTF-8");
				xmlWriter.writeStart("Bratania");
				xmlWriter.writeStart("Info");
				xmlWriter.writeElement("Magic", "{D158E33B-3B47-4EFC-88BE-43D70C047FAA}");
				xmlWriter.writeElement("Description", "Example Surveyor Defaults Config");
				xmlWriter.writeElement("Version", "1.0.0");
				xmlWriter.writeEnd("Info");
				xmlWriter.writeStart("Active");
				xmlWriter.writeElement("ActiveGlobalSymbolLibraryName", this.activeSymbolLibraryName);
				xmlWriter.writeElement("ActiveConfigSetUID", this.activeSetUid);
				xmlWriter.writeEnd("Active");
				int numConfigSets = this.configSets.size();

				for (int i = 0; i < numConfigSets; i++) {
					CodeGroup configSet = this.configSets.get(i);
					xmlWriter.writeStart("ConfigSet");
					xmlWriter.writeInt("SetIndex", i);
					xmlWriter.writeElement("SetUID", configSet.key);
					xmlWriter.writeElement("SetName", configSet.name);
					xmlWriter.writeElement("SetNotes", configSet.note);
					xmlWriter.writeElement("SetSymbolLibrary", configSet.fallbackTarget);
					int numLayers = configSet.codes.size();
					xmlWriter.writeInt("LayerCount", numLayers);

					for (int j = 0; j < numLayers; j++) {
						Layer layer = configSet.codes.get(j);
						xmlWriter.writeStart("Layer");
						xmlWriter.writeInt("LayerIndex", j);
						xmlWriter.writeElement("LayerName", layer.name);
						// Booleans are written as 1 and 0 for getBoolean to read back.
						xmlWriter.writeElement("LayerVisible", layer.visible ? "1" : "0");
						xmlWriter.writeElement("LayerLocked", layer.frozen ? "1" : "0");
						xmlWriter.writeInt("LayerColor", layer.color);
						xmlWriter.writeInt("LayerLnType", layer.lineWeight);
						if (layer.symbol != null) {
							xmlWriter.writeInt("LayerSymbolID", layer.symbol.getSymbolId());
							PointSymbolData symbolData = layer.symbol.getRelativeData();
							if (symbolData != null) {
								xmlWriter.writeDouble("LayerPtSymbScale", symbolData.scale);
								xmlWriter.writeDouble("LayerPtSymbAngle", symbolData.angle);
								xmlWriter.writeDouble("LayerPtSymbRef_X", symbolData.point.xCoord);
								xmlWriter.writeDouble("LayerPtSymbRef_Y", symbolData.point.yCoord);
							} else {
								xmlWriter.writeDouble("LayerPtSymbScale", 1.0);
								xmlWriter.writeDouble("LayerPtSymbAngle", 0.0);
								xmlWriter.writeDouble("LayerPtSymbRef_X", 0.0);
								xmlWriter.writeDouble("LayerPtSymbRef_Y", 0.0);
							}
						} else {
							// The value -1 tells loadFile that this layer has no symbol.
							xmlWriter.writeInt("LayerSymbolID", -1);
						}

						xmlWriter.writeInt("SymbolColorID", layer.plotColor);
						xmlWriter.writeEnd("Layer");
					}

					xmlWriter.writeEnd("ConfigSet");
				}

				xmlWriter.writeEnd("Bratania");
				xmlSerializer.endDocument();
			} catch (Exception ex) {
				hasError = true;
				ex.printStackTrace();
			} finally {
				if (writer != null) {
					app.files.FileUtils.closeQuietly(writer);
				}
			}
		}

		// A partly written file is removed so that a later load cannot parse half a document.
		// copyDatabase is still called with the path afterwards.
		if (hasError) {
			file.delete();
		}

		AppHelper.copyDatabase(filePath);

		return !hasError;
	}

	public synchronized void setActiveSymbolLibraryName(String name) {
		// Blank or whitespace-only names fall back to Standard.
		this.activeSymbolLibraryName = name.trim();
		if (this.activeSymbolLibraryName.isEmpty()) {
			this.activeSymbolLibraryName = "Standard";
		}

	}

	/**
	 * Removes only the first match. The active UID is left unchanged, so getActiveConfigSet can
	 * return null until setActiveConfigSet or reload points it at a set that exists.
	 */
	public synchronized boolean removeConfigSetByUid(String targetUid) {
		CodeGroup foundSet = null;
		Iterator iterator = this.configSets.iterator();

		while (iterator.hasNext()) {
			CodeGroup configSet = (CodeGroup) iterator.next();
			if (configSet.key.equalsIgnoreCase(targetUid)) {
				foundSet = configSet;
				break;
			}
		}

		if (foundSet != null) {
			this.configSets.remove(foundSet);
			return true;
		} else {
			return false;
		}
	}

	public synchronized String getActiveSetUid() {
		return this.activeSetUid;
	}

	/**
	 * Returns the config set that follows the one with the given UID, or the one before it
	 * when it is the last. When no set has the UID, the first set is returned.
	 */
	public CodeGroup findConfigSet(String uid) {
		synchronized (this) {
			CodeGroup previous;
			CodeGroup result;
			synchronized (this) {
				int i = this.configSets.size() - 1;
				previous = null;
				result = null;

				// Scanning backwards, result trails one step behind i, so on a match it holds the
				// set after the matched one. With sets A, B, C: uid B gives C, uid C breaks at
				// once and leaves null, and an unknown uid ends with A.
				while (i >= 0) {
					CodeGroup cs = this.configSets.get(i);
					if (cs.key.equalsIgnoreCase(uid)) {
						break;
					}

					--i;
					result = cs;
				}
			}

			// Only a match on the last set, or an empty list, reaches this point. The forward scan
			// returns the set before the match, so uid C in A, B, C gives B, while a single
			// matching set or an empty list gives null.
			if (result == null) {
				synchronized (this) {
					int numSets = this.configSets.size();
					int i = 0;

					while (i < numSets) {
						CodeGroup cs = this.configSets.get(i);
						if (cs.key.equalsIgnoreCase(uid)) {
							break;
						}

						++i;
						previous = cs;
					}

					result = previous;
				}
			}

			return result;
		}
	}

	public synchronized boolean setActiveConfigSet(String targetUid) {
		CodeGroup foundSet = this.findConfigSetByUid(targetUid);
		if (foundSet == null) {
			return false;
		} else {
			// The UID is stored as passed. Because lookups ignore case, it may differ in case from
			// the set's key.
			this.activeSetUid = targetUid;
			return true;
		}
	}
}
