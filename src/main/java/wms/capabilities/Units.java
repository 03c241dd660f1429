/*
 * Takes dimension or unit tags through put. Name-like values are cast to String and flag values
 * are parsed as booleans.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class Units extends StoreBase {

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("name")) {
            String param = (String)value;
        } else if (tagName.equals("units")) {
            String param = (String)value;
        }  else if (tagName.equals("unitSymbol")) {
            String param = (String)value;
        }  else if (tagName.equals("default")) {
            String param = (String)value;
        }  else if (tagName.equals("multipleValues")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // any other text or null; it never throws.
            Boolean multi = Boolean.parseBoolean((String)value);
        }  else if (tagName.equals("nearestValue")) {
            Boolean nearest = Boolean.parseBoolean((String)value);
        }  else if (tagName.equals("current")) {
            Boolean current = Boolean.parseBoolean((String)value);
        }
    }
}
