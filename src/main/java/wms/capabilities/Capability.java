/*
 * Gathers the capability section of a parsed document. Request keeps the latest value, Exception
 * merges format lists, and each Layer value is appended in the order it arrives.
 */
package wms.capabilities;

import app.store2.StoreBase;
import java.util.ArrayList;
import java.util.List;

public class Capability extends StoreBase {

    protected List<JournalWriter> layers = new ArrayList<JournalWriter>();
    protected Request request;
    protected ExceptionFormats exception = new ExceptionFormats();

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Request")) {
            this.request = (Request)value;
        } else if (tagName.equals("Exception")) {
            // The formats are copied into this object's own list, so several Exception tags add up
            // rather than replace each other.
            ExceptionFormats formats = (ExceptionFormats)value;
            this.exception.formats.addAll(formats.formats);
        } else if (tagName.equals("Layer")) {
            // Layer values are cast to JournalWriter; any other type throws ClassCastException.
            layers.add((JournalWriter)value);
        }
    }

    public List<JournalWriter> getLayers() {
        return layers;
    }

    public Request getRequest() {
        return request;
    }
}
