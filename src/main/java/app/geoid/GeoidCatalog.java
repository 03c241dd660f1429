package app.geoid;

import android.content.Context;

import app.config.PrefixedMap;
import app.files.FileUtils;
import app.util.GeoUtil;

import com.bratania.stxrefsys.GeoidFileFormat;

import paths.PathKey;
import paths.PathManager;

import text.StringFormat;

import xml.HeaderParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Catalog of geoid entries read from XML, plus the geoid files the user placed in the geoid
 * folder.
 */
public class GeoidCatalog {
	private final String geoidFolder;
	private final String geoidsFile;
	private final String updatedGeoidsFile;
	private final ArrayList<GeoidEntry> entries;
	private final ArrayList<String> regionNames;
	
	public static class GeoidEntry implements Comparable {
		public String region = "";
		public String name = "";
		public String data = "";
		public String file = "";
		public String ref = "";
		public String target = "";
		
		/**
		 * Examples with file "dir/g.bin": target "" gives "dir/g.bin"; target "geo/" or "geo"
		 * gives "geo/g.bin"; target "x.gtx" gives "x.gtx".
		 */
		public String resolveTarget() {
			// Without a target the file itself is used; a target that is a folder
			// gets the file name appended
			String actualTarget = "";
			if (target.isEmpty()) {
				actualTarget = file;
			}
			else {
				actualTarget = target;
				if (actualTarget.endsWith("/")
					|| FileUtils.getFileExtension(actualTarget, true).isEmpty()) {
					if (!actualTarget.endsWith("/")) {
						actualTarget += "/";
					}
					actualTarget += FileUtils.getFileName(file);
				}
			}
			return actualTarget;
		}
		
		@Override
		public int compareTo(Object another) {
			// Sorts by region, then name, then file, all case-insensitive. Passing any other type
			// throws ClassCastException.
			GeoidEntry gen = (GeoidEntry)another;
			int value = region.compareToIgnoreCase(gen.region);
			if (value == 0) {
				value = name.compareToIgnoreCase(gen.name);
				if (value == 0) {
					value = file.compareToIgnoreCase(gen.file);
				}
			}
			return value;
		}
	}
	
	public GeoidCatalog(Context context) {
		WeakReference<Context> contextRef = new WeakReference<>(context);
		
		PathManager pm = PathManager.getInstance();
		geoidFolder =
				pm.getFolder(PathKey.Folder_Geoid);
		geoidsFile = 
				pm.getFilePath(PathKey.Folder_Geoid, "geoids.xml");
		updatedGeoidsFile =
				pm.getFilePath(PathKey.Folder_Geoid, "updated_geoids.xml");
		
		entries = new ArrayList<>(64);
		regionNames = new ArrayList<>(16);
	}
	
	/**
	 * Entries are not deduplicated. Region names are, keeping the first spelling seen.
	 */
	protected void addEntry(GeoidEntry entry) {
		entries.add(entry);
		
		// Check region is within added regions
		boolean found = false;
		String region = entry.region;
		for (String s : regionNames) {
			if (s.equalsIgnoreCase(region)) {
				found = true;
				break;
			}
		}
		if (!found) {
			regionNames.add(region);
		}
	}
	
	public boolean load(boolean addUserFiles) {
		boolean error = false;
		
		// Clear list of entries
		entries.clear();
		regionNames.clear();
		
		// Register the numbered region and geoid tags
		HeaderParser hp = new HeaderParser();
		hp.registerTemplate("region", "region_%d");
		hp.registerTemplate("geoid", "geoid_%d");
				
		// Load all geoids from updated_geoids.xml if present, else from geoids.xml
		int errCode =
				hp.parse((new File(updatedGeoidsFile).exists())
					? updatedGeoidsFile
					: geoidsFile);
		
		// Only result 1 counts as a successful parse.
		if (errCode == 1) {
			// Check version and file type
			boolean typeVersionOk;
			PrefixedMap values = hp.getValues();
			values.setPrefix("ondemand/info");
			// On a version or type mismatch no entries are loaded, yet load still returns true.
			typeVersionOk =
					(values.getString("versioncode").equals("1")
					&& values.getString("type").equals("geoid"));
			if (typeVersionOk) {
				// Geoid numbering continues across regions
				int i = 0;
				// Iterate as long as we find regions
				for (int r = 0; ; r++) {
					// Check if we have information on region
					values.setPrefix("ondemand");
					String rkey = StringFormat.format("region_%d", r);
					// The first missing index ends the scan, so any gap in numbering hides later
					// entries.
					if (!values.hasKey(rkey)) {
						break;
					}
					values.setPrefix("ondemand/" + rkey);
					String regionName = values.getString("name");
					
					// Iterate as long as we find geoids
					for (; ; i++) {
						// Load next geoid entry data
						values.setPrefix("ondemand/" + rkey + "/items");
						String ikey = StringFormat.format("geoid_%d", i);
						if (!values.hasKey(ikey)) {
							break;
						}
						values.setPrefix("ondemand/" + rkey + "/items/" + ikey);
						
						// Add to list
						GeoidEntry ge = new GeoidEntry();
						ge.region = regionName;
						ge.name = values.getString("name");
						ge.data = values.getString("data");
						// The "url" value is stored as file. The user-file check below matches it
						// against bare file names.
						ge.file = values.getString("url");
						ge.ref = values.getString("ref");
						ge.target = values.getString("target");
						addEntry(ge);
					}
				}
			}
		}
		else {
			error = true;
		}
		
		// If enable, fill up list with user geoid files (in specified folder)
		if (addUserFiles) {
			try {
				File gf = new File(geoidFolder);
				File files[] = gf.listFiles();
				if (files != null) {
					for (File f : files) {
						// Only files whose extension maps to a known geoid format are listed.
						if (GeoUtil.formatFromExtension(FileUtils.getFileExtension(f.getName(), true))
								!= GeoidFileFormat.rs_gmdff_NotValid) {
							String fileName = f.getName();
							boolean found = false;
							for (GeoidEntry ge : entries) {
								if (ge.file.equalsIgnoreCase(fileName)) {
									found = true;
									break;
								}
							}
							if (!found) {
								// Add to list
								GeoidEntry ge = new GeoidEntry();
								ge.region = "User";
								ge.name = fileName;
								ge.data = "";
								ge.file = fileName;
								ge.ref = "";
								ge.target = "";
								addEntry(ge);
							}
						}
					}
				}
			}
			catch (Exception err) {
				err.printStackTrace();
			}
		}
		
		// True only when the XML parsed. Errors while listing user files do not change the result.
		return !error;
	}

	/**
	 * Case-insensitive substring match over region, name, file, data and ref. An empty text
	 * matches every entry.
	 */
	public ArrayList<GeoidEntry> search(String text) {
		text = text.toUpperCase();
		ArrayList<GeoidEntry> found = new ArrayList<>();
		for (GeoidEntry ge : entries) {
			if ((ge.region.toUpperCase().contains(text))
				|| (ge.name.toUpperCase().contains(text))
				|| (ge.file.toUpperCase().contains(text))
				|| (ge.data.toUpperCase().contains(text))
				|| (ge.ref.toUpperCase().contains(text))) {
				found.add(ge);
			}
		}
		Collections.sort(found);
		return found;
	}
	
	public ArrayList<GeoidEntry> searchByRegion(
			String region,
			String text,
			boolean exactMatch) {
		// exactMatch compares the whole region name. Otherwise a substring match is used. The text
		// is not matched against the region.
		region = region.toUpperCase();
		text = text.toUpperCase();
		ArrayList<GeoidEntry> found = new ArrayList<>();
		for (GeoidEntry ge : entries) {
			if (
					// Region name check
					(!exactMatch && ge.region.toUpperCase().contains(region))
					|| (exactMatch && ge.region.equalsIgnoreCase(region))) {
				if ((ge.name.toUpperCase().contains(text))
					|| (ge.file.toUpperCase().contains(text))
					|| (ge.data.toUpperCase().contains(text))
					|| (ge.ref.toUpperCase().contains(text))) {
					found.add(ge);
				}
			}
		}
		Collections.sort(found);
		return found;
	}
	
	public String[] getRegionNames() {
		String rets[] = new String[0];  
		return regionNames.toArray(rets);
	}
}
