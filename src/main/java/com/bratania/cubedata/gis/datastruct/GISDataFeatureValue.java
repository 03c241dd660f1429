/*
 * GISDataFeatureValue holds one string value for a GISDataFeature, along with start and end
 * positions. It can format and parse dates and times, and it can step the value by the feature's
 * marked count. Every change made through setValue is reported to the owner, when one is set. The
 * owner is cast to GISDataFeatureValueSet, so any Owner passed in must be of that class. The
 * parcel nests the feature's own parcel between this class's tag and the value, so reading must
 * follow the same order.
 */
package com.bratania.cubedata.gis.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import app.files.IncrementingName;
import text.StringFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GISDataFeatureValue implements Parcelable {
	
	public interface Owner {
		
	}
	
	private GISDataFeature feature;
	private String value;
	private long start;
	private long end;
	private Owner owner;

	/**
	 * These formats are used only for parsing, by parseDate and parseTime; output is built from
	 * Calendar fields in formatDate and formatTime.
	 */
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	protected static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	/**
	 * A null date means the current time. This is how the feature's formatText fills empty or
	 * "now" date values. Calendar months are zero-based, hence the +1, so month 0 prints as "01".
	 */
	public static String formatDate(Date date) {
		String result = "";
		try {
			Calendar cal = Calendar.getInstance();
			if (date == null) {
				date = cal.getTime();
			}
			cal.setTime(date);
			result = String.format(Locale.ENGLISH, "%04d/%02d/%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String formatTime(Date date) {
		String result = "";
		try {
			Calendar cal = Calendar.getInstance();
			if (date == null) {
				date = cal.getTime();
			}
			cal.setTime(date);
			result = String.format(Locale.ENGLISH, "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The parsed time is formatted again before storing, so the stored text is always zero-padded;
	 * "7:5:3" parses and is stored as "07:05:03". A parse failure is caught and false is returned.
	 */
	public boolean parseTime(String text) {
		boolean result = false;
		try {
			Date date = timeFormat.parse(text);
			if (date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				setValue(formatTime(date));
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public long getEnd() {
		return end;
	}

	public long getStart() {
		return start;
	}

	public void setEnd(long value) {
		end = value;
	}

	public void setStart(long value) {
		start = value;
	}

	/** Steps the value by the feature's marked amount */
	public boolean increment() {
		// Only a positive marked count steps the value. For value type ordinal 1, format ordinals
		// 4 to 13 leave the value unchanged and return false; other formats step through
		// IncrementingName.
		boolean result = false;
		try {
			if (feature.isMarked()) {
				int amount = feature.getMarked();
				if (amount > 0) {
					switch (feature.getValueType().ordinal()) {
						case 1:
							switch (feature.getFormat().ordinal()) {
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
									break;
								default:
									IncrementingName inc = new IncrementingName();
									inc.parse(value);
									inc.incrementBy(amount);
									setValue(inc.toString());
									result = true;
									break;
							}
							break;
						case 2:
							// Unparsable text falls back to the feature's own integer text; for
							// example, value "abc", feature text "5" and amount 2 give "7".
							int ival = getIntValue();
							ival += amount;
							setValue(String.valueOf(ival));
							result = true;
							break;
						case 3:
							double dval;
							try {
								dval = Double.parseDouble(value);
							} catch (Exception ex) {
								dval = feature.getNumericValue();
							}
							dval += amount;
							setValue(String.valueOf(dval));
							result = true;
							break;
						case 4:
							// Toggles between 0 and 1: value 1 with amount 1 gives (1+1)%2 = 0,
							// and with amount 2 gives 1.
							ival = ( ( getIntValue() + amount ) % 2 );
							setValue(String.valueOf(ival));
							result = true;
							break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public GISDataFeature getFeature() {
		return feature;
	}

	public String getValue() {
		return value;
	}

	public String getRawValue() {
		return value;
	}

	/**
	 * Falls back to the feature's numeric text when the value is not a plain double.
	 */
	public double getDoubleValue() {
		double result;
		try {
			result = Double.parseDouble(value);
		} catch (Exception ex) {
			result = feature.getNumericValue();
		}
		return result;
	}

	public int getIntValue() {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (Exception ex) {
			result = feature.getIntValue();
		}
		return result;
	}

	public String getText() {
		return value;
	}

	////////////////////////////// PARCELABLE //////////////////////////////

	private static final String parcelTag = "GISDataFeatureValue";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The owner is not written, so a value rebuilt from a parcel has no owner and reports no
		// changes.
		dest.writeString(parcelTag);
		feature.writeToParcel(dest, flags);
		dest.writeString(value);
		dest.writeLong(start);
		dest.writeLong(end);
	}

	/**
	 * Creates its own default feature with the given name; -1 for start and end means no positions
	 * were given.
	 */
	public GISDataFeatureValue(String name, String value) {
		this.owner = null;
		this.feature = new GISDataFeature();
		this.feature.setName(name);
		this.value = value;
		this.start = -1;
		this.end = -1;
	}

	/**
	 * Returns true only when the text actually differs; in that case the owner receives both the
	 * old and the new value.
	 */
	public boolean setValue(String newValue){
		if (newValue.compareTo(value) != 0) {
			String oldValue = value;
			value = newValue;
			if ( owner != null ) {
				((GISDataFeatureValueSet)owner).markChanged(this, oldValue, newValue);
			}
			return true;
		}
		return false;
	}

	public boolean parseDate(String text) {
		boolean result = false;
		try {
			Date date = dateFormat.parse(text);
			if (date != null) {
				setValue(formatDate(date));
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The initial value is the feature's display text, so date or time formats start at the
	 * current date or time.
	 */
	GISDataFeatureValue( Owner owner, GISDataFeature feature, long startIdx, long endIdx ) {
		this.owner = owner;
		this.feature = feature;
		this.value = feature.getDisplayText();
		this.start = startIdx;
		this.end = endIdx;
	}

    /** Constructor to use when re-constructing object from a parcel */
    protected GISDataFeatureValue(Parcel in) throws Exception {

		String tag = in.readString();
		if ( ! parcelTag.equals( tag ) ) {
			throw new Exception( StringFormat.format("Parcel data is out of sync (%s)!", getClass().getSimpleName()) );
		}

		// Must be read before the value, since writeToParcel writes the feature first.
		feature = GISDataFeature.CREATOR.createFromParcel(in);
		value = in.readString();
		start = in.readLong();
		end = in.readLong();

	}

    public static final Creator<GISDataFeatureValue> CREATOR = new Creator<GISDataFeatureValue>() {

        @Override
        public GISDataFeatureValue createFromParcel(Parcel in) {
        	GISDataFeatureValue result = null;
        	try {
        		result = new GISDataFeatureValue(in);
        	} catch ( Exception ex ) {
        		ex.printStackTrace();
        	}
            return result;
        }

        @Override
        public GISDataFeatureValue[] newArray(int size) {
            return new GISDataFeatureValue[size];
        }

    };

}
