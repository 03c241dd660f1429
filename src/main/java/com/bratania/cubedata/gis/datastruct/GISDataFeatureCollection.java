/*
 * Keeps an ordered list of GIS features together with a name, a description and a version number.
 * Each feature stored through addFeature or replaceFeature gets this collection as its listener,
 * so a change in a feature reaches onFeatureChanged and then notifyChanged. Several lookups take
 * filterVisible; in that mode an index counts only enabled features. toValueSet derives a value
 * set holding one value per feature, in list order. The setters trim their input and notify only
 * when the stored value actually changes.
 */
package com.bratania.cubedata.gis.datastruct;

import app.files.IncrementingName;

import java.util.ArrayList;
import java.util.List;

public class GISDataFeatureCollection implements GISDataFeature.ChangeListener {

	public interface ChangeListener {
	}

	/** Name of the collection */
	private String name;
	/** Description of the collection */
	private String description;
	/** Version of the collection, 1 by default */
	private int version;
	/** Features in this collection */
	private List<GISDataFeature> features;
	/**
	 * Stays null until setListener is called, or until copy is asked to carry it over.
	 */
	private ChangeListener listener;

	/**
	 *Constructs an empty instance
	 */
	public GISDataFeatureCollection() {
		this.name = "";
		this.description = "";
		this.version = 1;

		features = new ArrayList<>(8);

		listener = null;
	}

	/**
	 * Cloning stores a new copy and leaves the caller's object untouched; on any exception -1 is
	 * returned and nothing is reported as added.
	 */
	public int addFeature(GISDataFeature feature, boolean clone) {
		try {
			if (clone) {
				feature = new GISDataFeature(feature);
			}
			feature.setListener(this);
			features.add(feature);
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return features.size() - 1;
	}

	public GISDataFeatureValueSet toValueSet() {
		// Each value pairs one feature with -1L, -1L, so value i of the set corresponds to feature
		// i here.
		GISDataFeatureValueSet vset = new GISDataFeatureValueSet(this);
		for (GISDataFeature s : features) {
			vset.addValue(new GISDataFeatureValue(vset, s, -1L, -1L));
		}
		return vset;
	}

	/**
	 * An out-of-range index returns false without notifying.
	 */
	public boolean removeFeature(int index) {
		if (index < 0 || index >= features.size()) {
			return false;
		}

		features.remove(index);
		notifyChanged();

		return true;
	}

	public int indexOfName(String featureName) {
		// Only the argument is trimmed; stored names are compared as they are, ignoring case, so "
		// road " finds "ROAD".
		featureName = featureName.trim();
		GISDataFeature f;
		for (int i = 0; i < features.size(); ++i) {
			f = features.get(i);
			if (f.getName().equalsIgnoreCase(featureName)) {
				return i;
			}
		}
		return -1;
	}

	public GISDataFeature getFeature(int index, boolean filterVisible, boolean clone) {
		// The bounds check always uses the full size; with features [on, off, on], visible index 1
		// is stored position 2.
		if (index < 0 || index >= features.size()) {
			return null;
		}

		GISDataFeature feature = null;
		if (!filterVisible) {
			feature = features.get(index);
		} else {
			int count = 0;
			for (int n = 0; n < features.size(); ++n) {
				GISDataFeature f = features.get(n);
				if (f.isEnabled()) {
					if (count == index) {
						feature = f;
						break;
					}
					count++;
				}
			}
		}

		// Cloning happens after selection, so the stored feature is never handed out in clone
		// mode.
		if (clone && feature != null) {
			feature = new GISDataFeature(feature);
		}

		return feature;
	}

	public int getVersion() {
		return version;
	}

	public int size() {
		return features.size();
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public int countVisible() {
		int visible = 0;
		for (GISDataFeature f : features) {
			if (f.isEnabled()) {
				visible++;
			}
		}
		return visible;
	}

	/**
	 *Checks two GISDataFeatureCollection objects and returns a boolean telling whether they have the same structure.
	 *Or to put it differently, if the two objects include the same number of features and each feature has a feature
	 *of the same name in the other collection that it is the same as.
	 * @param otherFeatures GISDataFeatureCollection
	 * @param matchFirst10LettersOnly boolean
	 * @return boolean
	 */
	public boolean sameStructure(GISDataFeatureCollection otherFeatures, boolean matchFirst10LettersOnly) {
		if (this.size() != otherFeatures.size()) {
			return false;
		}

		int count = this.size();
		GISDataFeature thisF, thatF;
		boolean found;
		String name;
		String otherName;
		for (int i = 0; i < count; ++i) {
			thisF = this.getFeature(i, false, false);
			name = thisF.getName().trim();
			// The name is cut to its first 10 letters and then trimmed, so "Population density" is
			// compared as "Population".
			if (matchFirst10LettersOnly && name.length() > 10) {
				name = name.substring(0, 10).trim();
			}

			found = false;
			thatF = null;
			// The first case-insensitive name match in the other collection is the only one
			// compared, even if later features share that name.
			for (int n = 0; n < otherFeatures.features.size(); ++n) {
				thatF = otherFeatures.features.get(n);
				otherName = thatF.getName().trim();
				if (matchFirst10LettersOnly && otherName.length() > 10) {
					otherName = otherName.substring(0, 10).trim();
				}
				if (otherName.equalsIgnoreCase(name)) {
					found = true;
					break;
				}
			}

			if (!found) { //The feature name is missing in the other collection
				return false;
			}

			// Beyond the name match, the two features must also pass isSameAs with the same
			// truncation flag.
			if (!thisF.isSameAs(thatF, matchFirst10LettersOnly)) { //The features differ
				return false;
			}
		}

		return true;
	}

	public GISDataFeatureCollection copy(boolean copyListener) {

		// Features go through addFeature with cloning, so the copied features report to the copy
		// and not to this collection.
		GISDataFeatureCollection gdfc = new GISDataFeatureCollection();
		if (gdfc == this) {
			return gdfc;
		}

		gdfc.name = this.name;
		gdfc.description = this.description;
		gdfc.version = this.version;

		gdfc.features = new ArrayList<GISDataFeature>(this.features.size());
		for (GISDataFeature f : this.features) {
			gdfc.addFeature(f, true);
		}

		if (copyListener) {
			gdfc.listener = this.listener;
		}

		return gdfc;
	}

	/**
	 *Creates a unique feature name by incrementing the given text string.
	 * @param initialName String
	 * @return String
	 */
	public synchronized String uniqueName(String initialName) {

		// A null or blank name falls back to "F1" as the base.
		String baseName = initialName == null ? "" : initialName.trim();
		if (baseName.isEmpty()) {
			baseName = "F1";
		}

		IncrementingName in = new IncrementingName();
		in.setBase(baseName);

		// The name is incremented until indexOfName finds no match; since that lookup ignores
		// case, a name differing only in case counts as taken.
		while (indexOfName(in.toString()) >= 0) {
			in.incrementBy(1);
		}

		return in.toString();
	}

	public boolean moveDown(int index) {
		// The last feature has no following slot, so its index returns false.
		if (index < 0 || index + 1 >= features.size()) {
			return false;
		}

		GISDataFeature f = features.remove(index);
		features.add(index + 1, f);
		return true;
	}

	public boolean moveUp(int index) {
		// Index 0 cannot move up, so it returns false.
		if (index < 1 || index >= features.size()) {
			return false;
		}

		GISDataFeature f = features.remove(index);
		features.add(index - 1, f);
		return true;
	}

	protected void notifyChanged() {
		if (listener != null) {

		}
	}

	/** A stored feature changed: the collection changed with it. */
	@Override
	public void onFeatureChanged() {
		notifyChanged();
	}

	/**
	 * In visible mode the index counts enabled features, as in getFeature; false is returned when
	 * no enabled feature has that index.
	 */
	public boolean replaceFeature(int index, boolean filterVisible, GISDataFeature content, boolean clone) {
		if (index < 0 || index >= features.size()) {
			return false;
		}

		GISDataFeature foundFeature;
		if (!filterVisible) {
			if (clone) {
				foundFeature = new GISDataFeature(content);
			} else {
				foundFeature = content;
			}

			// The stored replacement is registered with this collection so that its later changes
			// reach onFeatureChanged.
			foundFeature.setListener(this);
			features.set(index, foundFeature);
			return true;
		} else {
			int count = 0;
			for (int n = 0; n < features.size(); ++n) {
				foundFeature = features.get(n);
				if (foundFeature.isEnabled()) {
					if (count == index) {
						if (clone) {
							foundFeature = new GISDataFeature(content);
						} else {
							foundFeature = content;
						}

						foundFeature.setListener(this);
						features.set(n, foundFeature);
						return true;
					}
					count++;
				}
			}
		}

		return false;
	}

	public void setVersion(int version) {
		if (version != this.version) {
			this.version = version;
			notifyChanged();
		}
	}

	public void setDescription(String description) {
		// The stored description is always trimmed, so setting " a " when "a" is stored changes
		// nothing and does not notify.
		if (!description.trim().equals(this.description)) {
			this.description = description.trim();
			notifyChanged();
		}
	}

	public void setName(String name) {
		if (!name.trim().equals(this.name)) {
			this.name = name.trim();
			notifyChanged();
		}
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
}
