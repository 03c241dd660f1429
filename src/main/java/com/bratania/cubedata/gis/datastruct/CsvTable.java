/*
 * Holds an ordered list of labelled text entries (text, value, tag) plus a file path, and writes
 * the entries to disk as one "text,value" line each. Entries come in through findOrAddEntry or
 * addEntry, which both return the entry's list position. They are then read back by that position,
 * or by searching on text or value. getEntries hands out the live list, so outside changes to it
 * show up in every other method.
 */
package com.bratania.cubedata.gis.datastruct;

import appcore.AppContext;
import text.StringFormat;
import values.LabeledText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CsvTable {

	/**
	 * Insertion order is kept, and every index returned or accepted by this class is a position in
	 * this list.
	 */
	final private List<LabeledText> entries;
	private String path;

	/**
	 * Used by copy; path starts empty, so getFileName returns "" until setPath is called.
	 */
	CsvTable() {
		path = "";
		entries = new ArrayList<>();
	}

	public CsvTable(int initialCapacity) {
		path = "";
		entries = new ArrayList<>(initialCapacity);
	}

	/**Search for an entry by given parameters or add a new one
	 * @param text String
	 * @param value String
	 * @param tag String
	 * @param alwaysAdd boolean
	 * @return The index/position of the found[or added] entry
	 */
	public int findOrAddEntry(String text, String value, String tag, boolean alwaysAdd) {
		// findIdx starts at -1 and is raised before each comparison, so on a match it holds that
		// entry's position: a match on the third entry gives 2.
		int findIdx = -1;
		boolean found = false;
		if (!alwaysAdd) { //First check to see if such an entry already exists or not (same name and same value)
			for (LabeledText tb : entries) {
				findIdx++;
				// A match needs both text and value to be equal, and the tag is ignored; with
				// alwaysAdd the scan is skipped, so duplicates are appended.
				if (tb.getText().equals(text) && tb.getValue().equals(value)) {
					found = true;
					break;
				}
			}
		}

		if (!found) { //Add the entry
			entries.add(new LabeledText(text, value, tag));
			findIdx = entries.size() - 1;
		}

		return findIdx;
	}

	/**
	 * Without cloning, the caller's object itself is stored, so later changes to it appear in this
	 * table.
	 */
	public int addEntry(LabeledText lbl, boolean pNeedToClone) {
		if (pNeedToClone) {
			entries.add(new LabeledText(lbl));
		} else {
			entries.add(lbl);
		}
		return entries.size() - 1;
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * Each entry goes through addEntry with cloning, so the copy holds its own LabeledText
	 * objects.
	 */
	public CsvTable copy() {
		CsvTable tbl = new CsvTable();
		tbl.path = this.path;
		for (LabeledText lbl : this.entries) {
			tbl.addEntry(lbl, true);
		}

		return tbl;
	}

	public boolean saveToFile(String csvFileName) {
		try {
			File file = new File(csvFileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			boolean success = true;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(csvFileName);
				int idx = 0;
				LabeledText lbl;
				final int count = entries.size();
				while (idx < count) {
					lbl = entries.get(idx);
					// Each entry becomes "text,value" plus CRLF, encoded as UTF-8; tags are not
					// written.
					fos.write(StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%s\r\n", lbl.getText(), lbl.getValue()).getBytes("UTF-8"));
					idx++;
				}
				fos.flush();
			} catch (Exception ex) {
				success = false;
				ex.printStackTrace();
			} finally {
				// Closing in finally releases the stream even when a write throws; a failed close
				// does not change success.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// The absolute path is shown whether or not writing succeeded; only the return value
			// reports the outcome.
			AppContext.showMessage(file.getAbsolutePath(), false);
			return success;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public int indexOfName(String entryName, boolean ignoreCase) {
		// The counter advances only after a miss, so the first match's position is returned, or -1
		// when there is none.
		int foundIndex = 0;
		for (LabeledText entry : entries) {
			if (ignoreCase) {
				if (entry.getText().equalsIgnoreCase(entryName)) {
					return foundIndex;
				}
			} else {
				if (entry.getText().equals(entryName)) {
					return foundIndex;
				}
			}
			foundIndex++;
		}
		return -1;
	}

	public int indexOfValue(String entryValue, boolean ignoreCase) {
		int index = 0;
		for (LabeledText entry : entries) {
			if (ignoreCase) {
				if (entry.getValue().equalsIgnoreCase(entryValue)) {
					return index;
				}
			} else {
				if (entry.getValue().equals(entryValue)) {
					return index;
				}
			}
			index++;
		}
		return -1;
	}

	public int size() {
		return entries.size();
	}

	public String getFileName(boolean returnTagOnly) {
		// Only a path with a parent directory is cut down: "data/a.csv" gives "a.csv", while a
		// bare "a.csv" is returned unchanged.
		if (returnTagOnly && !path.isEmpty()) {
			File file = new File(path);
			if (file.getParent() != null) {
				return file.getName();
			}
		}

		return path;
	}

	public List<LabeledText> getEntries() {
		return entries;
	}

	public String joinNames() {
		String res = "";
		for (LabeledText l : entries) {
			// Commas inside names become underscores, so the joined line splits back into one
			// field per entry.
			res += l.getText().replaceAll(",", "_") + ",";
		}

		if (res.length() > 0) {
			res = res.substring(0, res.length() - 1);
		}

		return res;
	}

	public String joinValues(String separator) {
		String res = "";
		for (LabeledText l : entries) {
			res += l.getValue().replace(separator, "_") + separator;
		}

		if (res.length() > 0) {
			// The trailing separator is removed by its length: values "a" and "b;c" joined with
			// ";" give "a;b_c", and an empty table gives "".
			res = res.substring(0, res.length() - separator.length());
		}

		return res;
	}

	public LabeledText getEntry(int index) {
		// An out-of-range index yields null instead of throwing.
		if (index >= 0 && index < entries.size()) {
			return entries.get(index);
		}
		return null;
	}

	public void setPath(String csvPath) {
		this.path = csvPath;
	}
}
