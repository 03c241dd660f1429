/*
 * Receives parsed tag values through put; the only tag it recognises is "authority", whose value
 * it casts to String.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class Authority extends StoreBase {

    public Authority() {
    }

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("authority")) {
            String param = (String)value;
        }
    }

    @Override
    protected void remove(String tagName) {
    }
}
