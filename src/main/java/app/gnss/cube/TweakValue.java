/*
 * One typed setting keyed by road code and value key, holding a default and an optional override.
 * getValue returns the override when present, else the default. The typed setters store only when
 * the type code matches; otherwise they log and ignore the call. asString and setFromString
 * convert by the category that AntennaCodes.category gives for the type, and TweakStore uses them
 * to save and load.
 */
package app.gnss.cube;

import android.util.Log;

import unnamed.AntennaCodes;
import unnamed.FileNameBuilder;

public class TweakValue {
    protected String group;
    protected String key;
    protected int type;
    protected Object defaultValue;
    protected Object value;

    /**
     * The override starts null, so the default is in effect until a setter runs.
     */
    public TweakValue(String groupName, String valueKey, int valueType, Object defaultVal) {
        group = groupName;
        key = valueKey;
        type = valueType;
        defaultValue = defaultVal;
    }

    /**
     * Used as the map key in TweakGroup and as part of the property key in TweakStore.
     */
    String fullKey() {
        return FileNameBuilder.join(group, "_", key);
    }

    // Categories: 0 invalid, 1 string, 2 boolean, 3 int, 4 long, 5 float, 6 double.
    // Value types: 2 string, 3 boolean, 4 int, 5 long, 6 float, 7 double.
    public String asString() {
        // Each branch logs when the type code differs from the one expected for its category; a
        // category outside the listed cases returns "Invalid".
        switch (AntennaCodes.category(type)) {
        case 2:
            // Booleans are written as "1" or "0", the forms setFromString reads back.
            return asBoolean() ? "1" : "0";
        case 3:
            if (type != 4)
                Log.e("CubeSPTwkVDef", "Get:INT ActualType:" + AntennaCodes.typeName(type));
            return String.valueOf(((Integer) getValue()).intValue());
        case 1:
            if (type != 2)
                Log.e("CubeSPTwkVDef", "Get:STR ActualType:" + AntennaCodes.typeName(type));
            return (String) getValue();
        case 4:
            if (type != 5)
                Log.e("CubeSPTwkVDef", "Get:LNG ActualType:" + AntennaCodes.typeName(type));
            return String.valueOf(((Long) getValue()).longValue());
        case 5:
            if (type != 6)
                Log.e("CubeSPTwkVDef", "Get:FLT ActualType:" + AntennaCodes.typeName(type));
            return String.valueOf(((Float) getValue()).floatValue());
        case 6:
            if (type != 7)
                Log.e("CubeSPTwkVDef", "Get:DBL ActualType:" + AntennaCodes.typeName(type));
            return String.valueOf(((Double) getValue()).doubleValue());
        }
        return "Invalid";
    }

    public boolean setFromString(String strValue) {
        try {
            switch (AntennaCodes.category(type)) {
            case 2:
                // Any text except exactly "0" sets true, so "1" and "true" both give true.
                setBoolean(!strValue.equals("0"));
                break;
            case 3:
                // Text such as "1.5" throws here, and the method returns false, leaving the value
                // unchanged.
                setInteger(Integer.parseInt(strValue));
                break;
            case 4:
                setLong(Long.parseLong(strValue));
                break;
            case 5:
                setFloat(Float.valueOf(strValue));
                break;
            case 6:
                setDouble(Double.valueOf(strValue));
                break;
            case 0:
                // "Invalid" is what asString writes for an unrecognised category, so reading it
                // back changes nothing.
                if (strValue.equalsIgnoreCase("Invalid"))
                    return true;
                // otherwise handled like a string value
            case 1:
                if (type != 2)
                    Log.e("CubeSPTwkVDef", "Set:STR ActualType:" + AntennaCodes.typeName(type));
                else
                    value = strValue;
                break;
            default:
                return false;
            }
            // True means the text parsed, not that it was stored, because the typed setters and
            // the string branch only log on a type mismatch.
            return true;
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }

    }

    public Object getValue() {
        // A boolean tweak with default false reads false, reads true after setBoolean(true), and
        // reads false again after setBoolean(null).
        return value != null ? value : defaultValue;
    }

    public void setBoolean(Boolean val) {
        if (type != 3) {
            Log.e("CubeSPTwkVDef", "Set:BLN ActualType:" + AntennaCodes.typeName(type));
            return;
        }

        // A null argument clears the override so the default applies again; the other setters
        // follow the same rule.
        value = val != null ? val.booleanValue() : null;
    }

    public boolean asBoolean() {
        if (type != 3)
            Log.e("CubeSPTwkVDef", "Get:BLN ActualType:" + AntennaCodes.typeName(type));
        // Returns the override or default as a Boolean after the type check has logged any
        // mismatch.
        return (Boolean) getValue();
    }

    public void setInteger(Integer val) {
        if (type != 4) {
            Log.e("CubeSPTwkVDef", "Set:INT ActualType:" + AntennaCodes.typeName(type));
            return;
        }

        value = val != null ? val.intValue() : null;
    }

    public void setLong(Long val) {
        if (type != 5) {
            Log.e("CubeSPTwkVDef", "Set:LNG ActualType:" + AntennaCodes.typeName(type));
            return;
        }
        value = val != null ? val.longValue() : null;
    }

    public void setFloat(Float val) {
        if (type != 6) {
            Log.e("CubeSPTwkVDef", "Set:FLT ActualType:" + AntennaCodes.typeName(type));
            return;
        }

        this.value = val != null ? val.floatValue() : null;
    }

    public void setDouble(Double val) {
        if (type != 7) {
            Log.e("CubeSPTwkVDef", "Set:DBL ActualType:" + AntennaCodes.typeName(type));
            return;
        }

        this.value = val != null ? val.doubleValue() : null;
    }
}
