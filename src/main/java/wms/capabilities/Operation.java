/*
 * Collects Format tag values in order. OnlineResource and type values are only cast to their
 * types.
 */
package wms.capabilities;

import app.store2.StoreBase;
import java.util.ArrayList;
import java.util.List;

public class Operation extends StoreBase {

    protected List<String> formats = new ArrayList<String>();

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Format")) {
            String s = (String)value;
            formats.add(s);
        } else if (tagName.equals("OnlineResource")) {
            OnlineResource onlineResource = (OnlineResource)value;
        } else if (tagName.equals("type")) {
            String param = (String)value;
        }
    }
}
