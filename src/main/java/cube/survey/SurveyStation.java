/*
 * Wraps a native station or measure handle and forwards attribute reads and writes to native
 * calls, passing enum codes. Measures are reached through addMeasure or getMeasureByIndex on a
 * station and are wrapped as kind 0 objects of this same class, sharing one book. getPoint and
 * setPoint link the object to a point handle, and setStationFloatAttribute also merges bits into
 * the station's data flags.
 */
package cube.survey;

import com.bratania.cubecore.CubeCoreLib;

import java.lang.ref.WeakReference;

/**
 * One class serves both kinds: kind 0 is a measure and any other value is a station. Only setPoint
 * differs by kind. The book is also held strongly, so it stays alive while this object is still
 * in use.
 */
public class SurveyStation {
    public final int kind;
    /**
     * Points at the same book as owner; since owner keeps that book strongly reachable, get()
     * returns it for as long as this object is in use, so new measures and points are tied to the
     * same book.
     */
    private WeakReference<SurveyBook> book;
    private final SurveyBook owner;
    private long handle;

    public SurveyStation(SurveyBook book, long handle, int kind) {
        this.kind = kind;
        this.owner = book;
        switch (kind) {
            case 0: {
                // Measure.
                this.book = new WeakReference<SurveyBook>(book);
                this.handle = handle;
                break;
            }
            default: {
                // Station.
                this.book = new WeakReference<SurveyBook>(book);
                this.handle = handle;
                break;
            }
        }
    }

    /**
     * Returns null when the native call gives a 0 handle. The new measure shares this object's
     * book.
     */
    public SurveyStation addMeasure() {
        long handle = CubeCoreLib.fbts_stationaddmeasure(this.handle);
        if (handle != 0) {
            return new SurveyStation(this.book.get(), handle, 0);
        }

        return null;
    }

    /**
     * Returns the native check for this handle and the point's handle under the given mask; a null
     * point throws NullPointerException.
     */
    public boolean hasStmsOnPoint(SurveyPoint point, int mask) {
        return CubeCoreLib.fbts_checkanystmsonpoint(this.handle, point.getHandle(), mask);
    }

    public double getMeasureFloatAttribute(MeasureFloatAttribute a) {
        return CubeCoreLib.fbts_getmeasurefloatattribute(handle, a.getCode());
    }

    public int getMeasureIntAttribute(MeasureIntAttribute a) {
        return CubeCoreLib.fbts_getmeasureintegerattribute(handle, a.getCode());
    }

    public SurveyStation getMeasureByIndex(int index) {
        // A 0 handle from the native lookup yields null instead of a wrapper, so callers must
        // check the result.
        long handle = CubeCoreLib.fbts_stationgetmsbyindex(this.handle, index);
        if (handle != 0) {
            return new SurveyStation(this.book.get(), handle, 0);
        }

        return null;
    }

    public int getMeasureCount() {
        return CubeCoreLib.fbts_stationgetmscount(handle);
    }

    public SurveyPoint getPoint() {
        // Returns null for a 0 handle or when no point is linked. Each call builds a new
        // SurveyPoint wrapper, so compare points by getHandle rather than by reference.
        if (handle != 0) {
            long pointHandle = CubeCoreLib.fbts_getmeasurepointptr(handle);
            if (pointHandle != 0) {
                return new SurveyPoint(book.get(), pointHandle);
            }
        }

        return null;
    }

    public boolean setMeasureFloatAttribute(MeasureFloatAttribute a, double value) {
        return CubeCoreLib.fbts_setmeasurefloatattribute(handle, a.getCode(), value);
    }

    public boolean setStationFloatAttribute(StationFloatAttribute a, double value, int dataFlags) {
        if (CubeCoreLib.fbts_setstationfloatattribute(handle, a.getCode(), value)) {
            // Runs only after the float write succeeds: dataFlags is ORed into the current
            // FBST_IA_DATAFLAGS value so existing bits stay set, e.g. current 0b0100 with
            // dataFlags 0b0001 stores 0b0101; the result is that of the flag write.
            int flags = dataFlags | CubeCoreLib.fbts_getstationintegerattribute(handle, StationIntAttribute.FBST_IA_DATAFLAGS.getCode());
            return CubeCoreLib.fbts_setstationintegerattribute(handle, StationIntAttribute.FBST_IA_DATAFLAGS.getCode(), flags);
        }
        return false;
    }

    public boolean setMeasureIntAttribute(MeasureIntAttribute a, int value) {
        return CubeCoreLib.fbts_setmeasureintegerattribute(handle, a.getCode(), value);
    }

    /**
     * Returns true for any non-zero handle and false for a 0 handle, whichever kind this is.
     */
    public boolean setPoint(SurveyPoint point) {
        boolean result = false;

        switch (kind) {
            case 0: {
                if (handle != 0) {
                    // A null point is sent to the native setter as handle 0.
                    long pointHandle = point != null ? point.getHandle() : 0;
                    CubeCoreLib.fbts_setmeasurepointptr(handle, pointHandle);
                    result = true;
                }
                break;
            }
            default: {
                if (handle != 0) {
                    long pointHandle = point != null ? point.getHandle() : 0;
                    // Non-measure kinds use the station point setter instead of the measure one.
                    CubeCoreLib.fbts_setstationpointptr(handle, pointHandle);
                    result = true;
                }
                break;
            }
        }

        return result;
    }
}
