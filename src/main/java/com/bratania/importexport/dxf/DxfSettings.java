package com.bratania.importexport.dxf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import text.StringFormat;

import java.util.HashMap;
import java.util.Locale;

/**
 * Shared settings for DXF import and export.
 */
public class DxfSettings {

    // ==================================================================
    // Persisted fields
    // ==================================================================

    /** DXF/Autocad version used for import or export. */
    @Expose
    @SerializedName("acadVer")
    public int acadVersion;

    /** Distance unit for DXF import/export. */
    @Expose
    @SerializedName("distanceUnit")
    public int distanceUnit;

    /** Point symbol mode. */
    @Expose
    @SerializedName("ptSymbolMode")
    public int ptSymbolMode;

    /** Point symbol size. */
    @Expose
    @SerializedName("ptSymbolSize")
    public double ptSymbolSize;

    /** Next handle number (formatted as hexadecimal). */
    @Expose
    @SerializedName("handleSeed")
    public int handleSeed;

    /** Number of decimals for point heights. */
    @Expose
    @SerializedName("decCountForPtHeights")
    public int ptHeightDecimals;

    /** Lookup: name to handle-string mapping. */
    private transient final HashMap<String, String> nameToHandle = new HashMap<>(32);

    /** Reverse lookup: handle-string to name mapping. */
    private transient final HashMap<String, String> handleToName = new HashMap<>(32);

    // ==================================================================
    // Query methods
    // ==================================================================

    /**
     * Returns true if the current acadVersion is at least the given version.
     */
    public boolean isVersionAtLeast(int version) {
        return this.acadVersion >= version;
    }

    // ==================================================================
    // Handle management
    // ==================================================================

    /**
     * Gets or creates a handle for the given key.
     */
    public String handleFor(String key) {
        // The two maps are kept in step in both directions. A repeated key gets the same handle,
        // and nextHandle skips every handle stored here.
        String result = this.nameToHandle.get(key);
        if (result == null) {
            result = this.nextHandle();
            this.nameToHandle.put(key, result);
            this.handleToName.put(result, key);
        }
        return result;
    }

    /**
     * Generates the next unique handle (hexadecimal string).
     * Increments the seed and skips handles already in use.
     */
    public String nextHandle() {
        // The fixed handles from reset() are all at most 5F, so the skip loop only matters when
        // handleSeed is set lower, for example from a saved value. A handle returned here is not
        // recorded in the maps.
        String handleStr;
        do {
            // Post-increment: with the default seed 500, the first handle is "1F4" and the seed
            // becomes 501. Uppercase %X matches stored keys such as "1F" and "5A"; lowercase would
            // miss them.
            handleStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%X", this.handleSeed++);
        } while (this.handleToName.get(handleStr) != null);
        return handleStr;
    }

    // ==================================================================
    // Reset method
    // ==================================================================

    /**
     * Resets all shared settings to defaults.
     */
    public void reset() {
        // Shared defaults
        this.acadVersion = 10;
        // Unit 1 is meters in toDrawingUnits.
        this.distanceUnit = 1;
        this.ptSymbolMode = 2;
        this.ptSymbolSize = 1;
        // Starts above every fixed handle listed below.
        this.handleSeed = 500;
        this.ptHeightDecimals = 3;

        // Pre-initialize caches with base handles.
        this.nameToHandle.clear();
        // Both maps are emptied so handles from an earlier export no longer count as taken. The
        // fixed entries are then put back in both directions.
        this.handleToName.clear();
        // Block handles (1F, 20, 58, 5A, 5D, 5F)
        this.nameToHandle.put("Model_Space", "1F");
        // Every fixed entry goes into both maps; otherwise handleFor and nextHandle would disagree
        // about which handles are taken.
        this.handleToName.put("1F", "Model_Space");
        this.nameToHandle.put("*Model_Space", "20");
        this.handleToName.put("20", "*Model_Space");
        this.nameToHandle.put("Paper_Space", "58");
        this.handleToName.put("58", "Paper_Space");
        this.nameToHandle.put("*Paper_Space", "5A");
        this.handleToName.put("5A", "*Paper_Space");
        this.nameToHandle.put("Paper_Space0", "5D");
        this.handleToName.put("5D", "Paper_Space0");
        this.nameToHandle.put("*Paper_Space0", "5F");
        this.handleToName.put("5F", "*Paper_Space0");

        // Table handles (1, 2, 3, 5, 6, 7, 8, 9, A)
        this.nameToHandle.put("TableLTYPE", "5");
        this.handleToName.put("5", "TableLTYPE");
        this.nameToHandle.put("TableVPORT", "8");
        this.handleToName.put("8", "TableVPORT");
        this.nameToHandle.put("TableLAYER", "2");
        this.handleToName.put("2", "TableLAYER");
        this.nameToHandle.put("TableSTYLE", "3");
        this.handleToName.put("3", "TableSTYLE");
        this.nameToHandle.put("TableVIEW", "6");
        this.handleToName.put("6", "TableVIEW");
        this.nameToHandle.put("TableUCS", "7");
        this.handleToName.put("7", "TableUCS");
        this.nameToHandle.put("TableAPPID", "9");
        this.handleToName.put("9", "TableAPPID");
        this.nameToHandle.put("TableDIMSTYLE", "A");
        this.handleToName.put("A", "TableDIMSTYLE");
        this.nameToHandle.put("TableBLOCKRECORD", "1");
        this.handleToName.put("1", "TableBLOCKRECORD");
    }

    // ==================================================================
    // Unit conversion
    // ==================================================================

    /**
     * Converts a distance from meters to the configured drawing units.
     */
    public double toDrawingUnits(double meters) {
        // Divides by the length of one unit in meters, so 1 m is about 3.28084 ft. An unknown unit
        // leaves the value in meters.
        switch (this.distanceUnit) {
            case 0: // Feet
                return meters / 0.30479999999999996;
            case 1: // Meters
                return meters;
            case 2: // US feet
                // US survey foot, slightly longer than the foot in case 0.
                return meters / 0.30480060960131666;
            default:
                return meters;
        }
    }

    // ==================================================================
    // Formatting utilities
    // ==================================================================

    /**
     * Formats a distance value with unit conversion, using English number formatting.
     *
     * @param distanceInMeters The distance in meters (internal unit).
     * @param decimals         Number of decimal places.
     * @return Formatted string.
     */
    public String formatLength(double distanceInMeters, int decimals) {
        double converted = this.toDrawingUnits(distanceInMeters);
        // decimals must be 0 or more; a negative count builds a pattern like "%.-1f", and the
        // formatter throws. Locale.ENGLISH keeps '.' as the separator whatever the device locale.
        String formatStr = "%." + decimals + "f";
        return StringFormat.formatWithLocale(Locale.ENGLISH, formatStr, converted);
    }

    /**
     * Formats a coordinate value (always 5 decimals) with unit conversion,
     * using English number formatting.
     *
     * @param coordinateInMeters The coordinate value in meters.
     * @return Formatted string.
     */
    public String formatCoordinate(double coordinateInMeters) {
        double converted = this.toDrawingUnits(coordinateInMeters);
        // For example, 1 m with feet as the unit gives "3.28084".
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", converted);
    }

    /**
     * Formats a point height using the configured decimal count.
     *
     * @param heightInMeters The height value in meters.
     * @return Formatted string.
     */
    public String formatHeight(double heightInMeters) {
        double converted = this.toDrawingUnits(heightInMeters);
        // With the default 3 decimals and meters, 12.3456 m gives "12.346".
        String formatStr = "%" + "." + ptHeightDecimals + "f";
        return StringFormat.formatWithLocale(Locale.ENGLISH, formatStr, converted);
    }
}
