/*
 * Converts an antenna height reading into a phase-center height and back, depending on how the
 * height was measured and on a NamedLocation describing the antenna. An instance holds the chosen
 * measure type, a default height and a custom height. The getPhaseCenter and getMeasuredHeight
 * families pass the measure type and default height to the static toPhaseCenter and
 * fromPhaseCenter, using either a given location or the current receiver's antenna.
 * getAllowedTypes picks and caches the measure types the configured device model permits, and
 * getMeasureTypeNames reads that cache, so getAllowedTypes must be called first.
 */
package app.gnss2;

import android.util.Log;

import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AntennaCodes;

import app.activity.AppHelper;
import app.activity.License;

public class AntennaHeight implements Serializable {
    static {
        new AntennaHeight();
    }

    /**
     * Measure-type indexes (AntennaCodes.indexOf values) offered to the user; the list stays empty
     * until getAllowedTypes fills it.
     */
    protected ArrayList<Integer> allowedTypes;
    protected double customHeight;
    protected double defaultHeight;
    protected int measureType;
    /**
     * Position of measureType within allowedTypes; only getMeasureTypeNames updates it.
     */
    protected int selected;

    public AntennaHeight() {
        this.selected = 0;
        this.allowedTypes = new ArrayList<Integer>();
        this.measureType = 1;
        // A trial license starts with a default height of 0.0, any other license with 2.0.
        this.defaultHeight = (License.isTrial() ? 0.0 : 2.0);
        this.customHeight = 0.0;
    }

    /**
     * Returns the phase-center height for reading n2 taken with measure type n; an unhandled type
     * is logged and yields 0.0.
     */
    public static double toPhaseCenter(final NamedLocation namedLocation, final int n, final double n2) {
        final double z = namedLocation.y;
        switch (AntennaCodes.ordinalOf(n)) {
            default: {
                Log.e("GPSRvAntPar", "Error: unhandled GPSAntennaMeasureType: " + AntennaCodes.indexOf(n));
                return 0.0;
            }
            case 3: {
                // The 1.0E-6 test keeps Math.sqrt off negative values. For n2 = 2.0 the term is
                // 4.0 − 0.0144 = 3.9856, giving about 1.9964 + z + y. A reading of 0.12 or less
                // drops the root and returns z + y.
                final double n3 = n2 * n2 - 0.0144;
                if (n3 > 1.0E-6) {
                    return Math.sqrt(n3) + namedLocation.z + z;
                }
                return namedLocation.z + z;
            }
            case 2: {
                // Same pattern using the location's own radius: n2 = 1.5 with radius 0.1 gives
                // sqrt(2.25 − 0.01) ≈ 1.4967, plus y.
                final double n4 = n2 * n2 - namedLocation.radius * namedLocation.radius;
                if (n4 > 1.0E-6) {
                    return Math.sqrt(n4) + z;
                }
                return z;
            }
            case 0: {
                return n2 + namedLocation.z + z;
            }
            case 1: {
                return n2;
            }
        }
    }

    /**
     * Maps a height back by measure type, case by case as below; an unknown type is logged and
     * returns 0.0, as in toPhaseCenter.
     */
    public static double fromPhaseCenter(final NamedLocation namedLocation, final int n, final double n2) {
        switch (AntennaCodes.ordinalOf(n)) {
            default: {
                Log.e("GPSRvAntPar", "Error: unhandled GPSAntennaMeasureType: " + AntennaCodes.indexOf(n));
                return 0.0;
            }
            case 3: {
                final double n3 = n2 * n2 - 0.0144;
                if (n3 > 1.0E-6) {
                    return Math.sqrt(n3);
                }
                return 0.0;
            }
            case 2: {
                final double n4 = n2 * n2 - namedLocation.radius * namedLocation.radius;
                // When the root term falls to zero the result is just −z.
                return ((n4 > 1.0E-6) ? Math.sqrt(n4) : 0.0) - namedLocation.z;
            }
            case 0: {
                return n2;
            }
            case 1: {
                return n2 - namedLocation.z - namedLocation.y;
            }
        }
    }

    public double getAntennaOffset() {
        final NamedLocation c = ReceiverBase.ensureInstance().deviceInfo.antenna;
        return c.z + c.y;
    }

    /**
     * Rebuilds the list from the configured device model on every call, stores it in allowedTypes
     * and returns that same list, so callers share the cached object.
     */
    public ArrayList<Integer> getAllowedTypes() {
        final GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
        if (deviceModel.isSokkiaGcx3()) {
            final ArrayList<Integer> allowedTypes = new ArrayList<Integer>();
            allowedTypes.add(AntennaCodes.indexOf(1));
            allowedTypes.add(AntennaCodes.indexOf(3));
            this.allowedTypes = allowedTypes;
        } else if (deviceModel.isBrataniaS500Rtk()) {
            this.allowedTypes = this.getDefaultTypes();
        } else if (deviceModel.isBrataniaS580RTK()) {
            this.allowedTypes = this.getDefaultTypes();
        } else if (deviceModel.isBrataniaS40UBloxM8t()) {
            final ArrayList<Integer> allowedTypes2 = new ArrayList<Integer>();
            allowedTypes2.add(AntennaCodes.indexOf(2));
            this.allowedTypes = allowedTypes2;
        } else if (deviceModel.isBrataniaS70GUBloxRtk() || deviceModel.isBrataniaS70UBloxM8t()) {
            final ArrayList<Integer> allowedTypes3 = new ArrayList<Integer>();
            allowedTypes3.add(AntennaCodes.indexOf(1));
            allowedTypes3.add(AntennaCodes.indexOf(2));
            this.allowedTypes = allowedTypes3;
        } else {
            final ArrayList<Integer> allowedTypes4 = new ArrayList<Integer>();
            allowedTypes4.add(AntennaCodes.indexOf(1));
            allowedTypes4.add(AntennaCodes.indexOf(2));
            allowedTypes4.add(AntennaCodes.indexOf(3));
            allowedTypes4.add(AntennaCodes.indexOf(4));
            this.allowedTypes = allowedTypes4;
        }
        return this.allowedTypes;
    }

    public double getCustomHeight() {
        return this.customHeight;
    }

    public double getDefaultHeight() {
        return this.defaultHeight;
    }

    protected ArrayList<Integer> getDefaultTypes() {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(AntennaCodes.indexOf(1));
        list.add(AntennaCodes.indexOf(2));
        return list;
    }

    public String[] getMeasureTypeNames() {
        // These four labels form the index space for allowedTypes: each stored value selects
        // array[value], so every value must lie in 0–3.
        final String[] array = { AppHelper.getString(R.string.spinner_item_measure_type_pole), AppHelper.getString(R.string.spinner_item_measure_type_upright), AppHelper.getString(R.string.spinner_item_measure_type_slanting), AppHelper.getString(R.string.spinner_item_measure_type_altimetrytablet) };
        final int b0 = AntennaCodes.indexOf(this.measureType);
        final String[] array2 = new String[this.allowedTypes.size()];
        for (int i = 0; i < this.allowedTypes.size(); ++i) {
            array2[i] = array[this.allowedTypes.get(i)];
            // If measureType is not among the allowed types, selected keeps its earlier value.
            if (b0 == this.allowedTypes.get(i)) {
                this.selected = i;
            }
        }
        return array2;
    }

    public int getMeasureType() {
        return this.measureType;
    }

    public double getMeasuredHeight() {
        return fromPhaseCenter(ReceiverBase.ensureInstance().deviceInfo.antenna, this.measureType, this.defaultHeight);
    }

    public double getMeasuredHeightFor(final NamedLocation namedLocation) {
        return fromPhaseCenter(namedLocation, this.measureType, this.defaultHeight);
    }

    public double getPhaseCenter() {
        return toPhaseCenter(ReceiverBase.ensureInstance().deviceInfo.antenna, this.measureType, this.defaultHeight);
    }

    public double getPhaseCenterFor(final NamedLocation namedLocation) {
        return toPhaseCenter(namedLocation, this.measureType, this.defaultHeight);
    }

    public double getPhaseCenterWithNullAntenna(final boolean b) {
        // The null antenna is used only when b is true and the device manager applies no antenna
        // model; otherwise the result equals getPhaseCenter.
        if (b && !DeviceManager.getInstance().usesAntennaModel()) {
            return toPhaseCenter(NamedLocation.create(null, "ADVNULLANTENNA"), this.measureType, this.defaultHeight);
        }
        return toPhaseCenter(ReceiverBase.ensureInstance().deviceInfo.antenna, this.measureType, this.defaultHeight);
    }

    public int getSelectedIndex() {
        return this.selected;
    }

    public void setCustomHeight(final double customHeight) {
        this.customHeight = customHeight;
    }

    public void setDefaultHeight(final double defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setMeasureType(final int measureType) {
        this.measureType = measureType;
    }
}
