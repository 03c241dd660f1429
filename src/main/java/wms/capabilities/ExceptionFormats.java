/*
 * Collects each Format tag value into a list, keeping order and duplicates.
 */
package wms.capabilities;

import app.store2.StoreBase;
import java.util.ArrayList;
import java.util.List;

public class ExceptionFormats extends StoreBase {

    protected List<String> formats = new ArrayList<String>();

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Format")) {
            String param = (String)value;
            formats.add(param);
        }
    }
}
