/*
 * Keeps the parsed min value. min stays null until a min tag arrives. The max text is parsed, so
 * malformed input throws, but it is not kept.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class MinValue extends StoreBase {

    protected Double min;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("min")) {
            min = Double.parseDouble((String)value);
        } else if (tagName.equals("max")) {
            Double.parseDouble((String)value);
        }
    }

    public Double getMin() {
        return min;
    }
}
