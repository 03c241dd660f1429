package com.bratania.wmslib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import text.StringFormat;

/**
 * Parcelable settings for one WMS connection plus the layers to show from it.
 */
public final class WmsServerRec implements Parcelable {
	/**
	 * Instance counter (used to ensure an unique serial number)
	 */
	private static int instanceCounter = 0;
	/**
	 * Instance serial number
	 */
	public int serialNumber;

	/**
	 * Unique identifier
	 */
	public String uuid;

	/**
	 * Connection enabling state flag
	 */
	public boolean enabled;
	/**
	 * WMS service URL
	 */
	public String url;
	/**
	 * Service title (optional)
	 */
	public String title;
	/**
	 * Service description (optional)
	 */
	public String description;
	/**
	 * Service copyright (optional)
	 */
	public String copyright;
	/**
	 * Maximum texture size
	 */
	public int maxTextureSize;
	/**
	 * Request timeout
	 */
	public int timeout;
	/**
	 * List of the layers showable on the WMS
	 */
	public final List<VisibleLayerRec> layers;
	/** Drawing options set from the WMS configuration when the record is handed to the map (not parcelled). */
	public int options;


	public WmsServerRec() {
		super();
		enabled = false;
		uuid = UUID.randomUUID().toString();
		url = "";
		title = "";
		description = "";
		copyright = "";
		maxTextureSize = 2048;
		timeout = 10;
		layers = new ArrayList<VisibleLayerRec>(8);

		// Serial
		synchronized (WmsServerRec.class) {
			// Each new record takes the next value of the class-wide counter, so serials start at
			// 1 within a process.
			serialNumber = ++instanceCounter;
		}
	}

	// Mode 1 clones the record keeping its identity; any other mode creates a new one
	public WmsServerRec(WmsServerRec rec, int mode) {
		// Besides uuid and serial, mode 1 also keeps the enabled flag. Any other mode makes a
		// disabled copy with a fresh identity.
		enabled = (mode == 1) ? rec.enabled : false;
		uuid = (mode == 1) ? rec.uuid : UUID.randomUUID().toString();
		url = rec.url;
		title = rec.title;
		description = rec.description;
		copyright = rec.copyright;
		maxTextureSize = rec.maxTextureSize;
		timeout = rec.timeout;

		// Layers are copied one by one, so adding or removing layers on the copy leaves the source
		// list untouched.
		layers = new ArrayList<VisibleLayerRec>(rec.layers.size());
		for (VisibleLayerRec item : rec.layers) {
			layers.add(new VisibleLayerRec(item));
		}

		// Unique serial
		if (mode != 1) {
			synchronized (WmsServerRec.class) {
				serialNumber = ++instanceCounter;
			}
		}
		else {
			serialNumber = rec.serialNumber;
		}
	}

	// Parcelable implementation
	public static final Parcelable.Creator<WmsServerRec> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			try {
				return new WmsServerRec(source);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public Object[] newArray(int size) {
			return new WmsServerRec[size];
		}
	};

	/**
	 * Fields get defaults first. If the tag check below throws, the fields read before it keep
	 * these defaults.
	 */
	protected WmsServerRec(Parcel in) throws Exception {
		enabled = false;
		uuid = "";
		url = "";
		title = "";
		description = "";
		copyright = "";
		maxTextureSize = 2048;
		timeout = 10;
		layers = new ArrayList<VisibleLayerRec>(8);
		serialNumber = -1;

		// Unique data identifier
		if (!"WmsServerRec".equals(in.readString())) {
			throw new Exception(StringFormat.format("Parcel data is out of sync (%s)!", "WmsServerRec"));
		}
		// No internal serial number managing
		serialNumber = in.readInt();
		uuid = in.readString();
		// Any non-zero int reads as enabled, matching the 1/0 written by writeToParcel.
		enabled = (in.readInt() == 0) ? false : true;
		url = in.readString();
		title = in.readString();
		description = in.readString();
		copyright = in.readString();
		maxTextureSize = in.readInt();
		timeout = in.readInt();

		layers.clear();
		// The layer count comes before the layers. Each layer then checks its own tag, so a
		// shifted stream throws here rather than producing a wrong name.
		int layerCount = in.readInt();
		for (int i = 0; i < layerCount; i ++) {
			// Layers are written inline, without a Parcelable class name
			VisibleLayerRec item = new VisibleLayerRec(in);
			layers.add(item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unique data identifier
		dest.writeString("WmsServerRec");
		// This write order must match the read order in WmsServerRec(Parcel) field for field.
		// Reordering either side breaks unparcelling.
		dest.writeInt(serialNumber);
		dest.writeString(uuid);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(copyright);
		dest.writeInt(maxTextureSize);
		dest.writeInt(timeout);

		dest.writeInt(layers.size());
		for (VisibleLayerRec item : layers) {
			// Written inline, without a class name, so the reader must call the
			// VisibleLayerRec(Parcel) constructor directly.
			item.writeToParcel(dest, flags);
		}
	}
}
