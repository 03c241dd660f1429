/*
 * Collects each Keyword tag value into a list, keeping order and duplicates.
 */
package wms.capabilities;

import app.store2.StoreBase;
import java.util.ArrayList;
import java.util.List;

public class Keywords extends StoreBase {

    protected List<String> keywords = new ArrayList<String>();

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Keyword")) {
            String keyword = (String)value;
            keywords.add(keyword);
        }
    }
}
