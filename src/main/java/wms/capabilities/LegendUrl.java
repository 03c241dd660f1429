package wms.capabilities;

import app.store2.StoreBase;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Formats are a LinkedHashSet, so the first-seen order is kept and repeated formats are dropped.
 */
public class LegendUrl extends StoreBase {

    //A LegendURL holds <Format> elements and an <OnlineResource>
    //as well as width and height values.
    protected Set<String> formats = new LinkedHashSet<String>();

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Format")) {
            formats.add((String)value);
        } else if (tagName.equals("OnlineResource")) {
            OnlineResource onlineResource = (OnlineResource)value;
        } else if (tagName.equals("width")) {
            // Width and height must be integer text, or NumberFormatException is thrown.
            Integer width = Integer.parseInt((String)value);
        } else if (tagName.equals("height")) {
            Integer height = Integer.parseInt((String)value);
        }
    }
}
