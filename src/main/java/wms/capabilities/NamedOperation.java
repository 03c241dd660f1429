/*
 * Operation variant whose put replaces the parent's. Format values go to formats2; because
 * super.put is never called, the inherited formats list stays empty.
 */
package wms.capabilities;

import java.util.ArrayList;
import java.util.List;

public class NamedOperation extends Operation {

    protected List<String> formats2 = new ArrayList<String>();
    
    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Format")) {
            String s = (String)value;
            formats2.add(s);
        } else if (tagName.equals("OnlineResource")) {
            OnlineResource onlineResource = (OnlineResource)value;
        } else if (tagName.equals("type")) {
            String param = (String)value;
        } else if (tagName.equals("name")) {
            String param = (String)value;
        }
    }
}
