package app.geo.projection;

import java.util.Properties;

/*
 * Utility class for converting property values to primitive/Object.
 */
public final class PropertyParser {

    /**
     * Returns a double property obtained from given properties object. If the property is not found, then the default
     * value is parsed and returned. This is a shortcut method of property lookup. It is a combination of getProperty()
     * method of the Properties class and the valueOf() method of the Double class.
     * <p/>
     * @param p given property object to lookup.
     * @param key given property key.
     * @param defaultValue default value to parse in case of property not found.
     * @return double either of parsed property value or of the default value.
     */
    public static double getDoubleProperty(Properties p, String key, String defaultValue) {
        // The default is parsed as well. A non-numeric value throws NumberFormatException. A
        // missing key with a null default throws NullPointerException.
        return Double.valueOf(p.getProperty(key, defaultValue));
    }
}
