/*
 * Describes one request operation. It keeps its Format values and the GET link taken from the
 * DCPType tag.
 */
package wms.capabilities;

import app.store2.StoreBase;
import java.util.ArrayList;
import java.util.List;

public class OperationType extends StoreBase {

    protected List<String> formats = new ArrayList<String>();
    protected String dcpType;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("name")) {
            String param = (String)value;
        } else if (tagName.equals("Format")) {
            this.formats.add((String)value);
        } else if (tagName.equals("DCPType")) {
            // Only the Get side's href is read. A DCPType without Get sets the field to null, and
            // a later DCPType replaces an earlier one.
            DcpType dcpType = (DcpType)value;
            OnlineResource or = dcpType.get;
            this.dcpType = or != null? or.href : null;
        }
    }

    public List<String> getFormats() {
        return formats;
    }

    public String getDcpType() {
        return dcpType;
    }
}
