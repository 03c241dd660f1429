/*
 * A string map of configuration values whose lookups prepend a path-like prefix to each key and
 * parse the stored text into booleans, numbers or trimmed strings. Each lookup falls back to a
 * default when the value is absent, blank or unparsable.
 */
package app.config;

import java.util.HashMap;

public class PrefixedMap extends HashMap<String, String> {
	private String prefix = "";
	private boolean convertLineFeeds = false;
	
	/**
	 * byLine turns on replacing each {LF} in string values with a newline.
	 */
	public PrefixedMap(int initialCapacity, boolean byLine) {
		super(initialCapacity);
		convertLineFeeds = byLine;
	}
	
	public boolean hasKey(String key) {
		key = prefix + key;
		
		return get(key) != null;
	}
	
	public boolean getBoolean(String key, boolean def) {
		String value = getString(key);
		
		// Recognizes true, 1, false and 0 in any letter case; anything else, including a missing
		// key, yields def.
		if (!value.isEmpty()) {
			switch(value.toLowerCase()) {
			case "true":
			case "1":
				return true;
				
			case "false":
			case "0":
				return false;
			}
		}
		
		return def;
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	public double getDouble(String key, double def) {
		key = prefix + key;
		
		String value = get(key);
		
		if (!(value == null || value.isEmpty())) {
			try {
				return Double.parseDouble(value);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return def;
	}
	
	public double getDouble(String key) {
		return getDouble(key, Double.NaN);
	}
	
	public float getFloat(String key, float def) {
		key = prefix + key;
		
		String value = get(key);
		
		if (!(value == null || value.isEmpty())) {
			try {
				return Float.parseFloat(value);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return def;
	}

	public int getInt(String key, int def) {
		key = prefix + key;
		
		String value = get(key);
		
		// Values are not trimmed here, so " 12" fails Integer.parseInt, is logged, and def is
		// returned.
		if (!(value == null || value.isEmpty())) {
			try {
				return Integer.parseInt(value);
			
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return def;
	}
	
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	public String fullKey(String key) {
		return prefix + key;
	}
	
	public String getString(String key) {
		String value = getString(key, "");
		
		return convertLineFeeds ? value.replace("{LF}", "\n") : value;
	}
	
	public String getString(String key, String def) {
		// A value that trims to empty counts as missing and returns def.
		String value = get(prefix + key);
		
		if (value != null) {
			value = value.trim();
			
			if (!value.isEmpty()) {
				return convertLineFeeds ? value.replace("{LF}", "\n") : value;
			}
		}
		
		return def;
	}
	
	public HashMap<String, String> getSection(String section) {
		HashMap<String, String> result = new HashMap<String, String>();
		
		String key = prefix + section;
		
		int len = prefix.length();
		
		for(String k : this.keySet()) {
			// Only the prefix is cut from matching keys, so prefix "gps/" and section "port" map
			// "gps/port.speed" to "port.speed", which getString then looks up with the prefix
			// added again.
			if (k.startsWith(key)) {
				String name = k.substring(len);
				
				result.put(name, getString(name));
			}
		}
		
		return result;
	}
	
	public String setPrefix(String value) {
		// Normalizes to one trailing slash and no leading one, e.g. "/gps" becomes "gps/"; null or
		// empty leaves no prefix.
		if (value == null) value = "";
		
		prefix = value;
		
		if (!prefix.isEmpty()) {
			if (prefix.startsWith("/")) {
				prefix = prefix.substring(1);
			}
			
			if (!prefix.endsWith("/")) {
				prefix += "/";
			}
		}
		
		return prefix;
	}

	// The same lookups under the names some callers use.
	public int getInteger(String key) {
		return getInt(key);
	}

	public double getDoubleValue(String key) {
		return getDouble(key);
	}
}
