/*
 * Holds one layer name and moves it through an Android Parcel: writeToParcel writes a marker
 * string and then the name, and readFromParcel accepts the data only when that same marker comes
 * first.
 */
package com.bratania.wmslib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import text.StringFormat;

public class VisibleLayerRec implements Parcelable {
	protected String layerName;


	public VisibleLayerRec(final String layerName) {
		this.layerName = layerName;
	}

	public VisibleLayerRec(final VisibleLayerRec v) {
		this.layerName = v.layerName;
	}

	/**
	 * Matches names ignoring case, so "Roads" finds "roads"; an empty list returns false, and a
	 * null list or an item with a null name throws NullPointerException.
	 */
	public static boolean containsLayer(final String layerName, final List<VisibleLayerRec> list) {
		for (VisibleLayerRec item : list) {
			if (item.layerName.equalsIgnoreCase(layerName)) {
				return true;
			}
		}
		return false;
	}

	// Parcelable implementation
	public static final Parcelable.Creator<VisibleLayerRec> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			try {
				// A marker mismatch throws here, so the creator hands back null instead of a
				// record.
				return new VisibleLayerRec(source);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Object[] newArray(int size) {
			return new VisibleLayerRec[size];
		}
	};

	protected VisibleLayerRec(Parcel in) throws Exception {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unique data identifier
		dest.writeString("WmsServerRec");
		// Layer name
		dest.writeString(layerName);
	}

	/**
	 * Fields must be read in the same order that writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel source) throws Exception {
		// Unique data identifier
		if (!"WmsServerRec".equals(source.readString())) {
			throw new Exception(StringFormat.format("Visible layer data is out of sync (%s)!", getClass().getSimpleName()));
		}
		// Layer name
		layerName = source.readString();
	}

	// Public properties
	public String getName() {
		return layerName;
	}
}
