package com.bratania.cubedata.gis.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import text.StringFormat;

public class GISDataFeatureValueSet implements GISDataFeatureValue.Owner, Parcelable {

	/**
	 * Returns null instead of throwing when the parcel does not start with this class's identifier
	 * or reading fails, so callers must handle a null set.
	 */
	public static final Creator<GISDataFeatureValueSet> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel parcel) {
			try {
				return new GISDataFeatureValueSet(parcel);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public Object[] newArray(int size) {
			return new GISDataFeatureValueSet[size];
		}
	};
	private GISDataFeatureCollection owner;
	private List<GISDataFeatureValue> values;
	private boolean dirty;

	public GISDataFeatureValueSet() {
		owner = null;
		values = new ArrayList<>();
		dirty = false;
	}

	/**
	 * Used when a collection builds a value set, with capacity for one value per feature.
	 */
	GISDataFeatureValueSet(GISDataFeatureCollection pOwner) {
		owner = pOwner;
		values = new ArrayList<>(pOwner.size());
		dirty = false;
	}

	/**
	 *Expects the data in the parcel to be written in the same order it was written to the parcel
	 * @param source Parcel
	 * @throws Exception
	 */
	protected GISDataFeatureValueSet(Parcel source) throws Exception {
		// Read order must match writeToParcel exactly: identifier, typed list, dirty byte. The
		// owner is not carried in the parcel, so a set rebuilt here has a null owner.
		String idString = source.readString();
		if (!"GISDataFeatureValueSet".equals(idString)) {
			throw new Exception(StringFormat.format("Parcel data is out of sync (%s)!", this.getClass().getSimpleName()));
		}

		values = new ArrayList<GISDataFeatureValue>(0);
		source.readTypedList(values, GISDataFeatureValue.CREATOR);

		dirty = source.readByte() != 0;
	}

	/**
	 * Returns the position of the appended value.
	 */
	public int addValue(GISDataFeatureValue value) {
		values.add(value);
		return values.size() - 1;
	}

	/**
	 * The bounds check uses the full list even when createChanged is true. In that mode index
	 * counts only values whose feature is enabled, so with enabled flags [on, off, on], index 1
	 * returns the third value.
	 */
	public GISDataFeatureValue getValue(int index, boolean createChanged) {
		if (index < 0 || index >= values.size()) {
			return null;
		}

		if (!createChanged) {
			return values.get(index);
		}

		int count = 0;
		for (int n = 0; n < values.size(); ++n) {
			GISDataFeatureValue val = values.get(n);
			if (val.getFeature().isEnabled()) {
				if (count == index) {
					return val;
				}
				count++;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive; returns the first match or null.
	 */
	public GISDataFeatureValue findByName(String featureName) {
		for (GISDataFeatureValue value : values) {
			if (value.getFeature().getName().equalsIgnoreCase(featureName)) {
				return value;
			}
		}
		return null;
	}

	public int size() {
		return values.size();
	}

	public GISDataFeatureCollection getOwner() {
		return owner;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void markChanged(GISDataFeatureValue uint32, String pValueText, String s1) {
		dirty = true;
	}

	public void clearDirty() {
		dirty = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 *Writes data to parcel in a known order, do not change the order in which they are written to parcel or all hell will break loose.
	 * @param dest Parcel
	 * @param flags int
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString("GISDataFeatureValueSet"); //Include a string identifier that's checked-for to verify the parcel is being read by the correct class

		dest.writeTypedList(values);
		dest.writeByte((byte) (dirty ? 1 : 0));
	}
}
