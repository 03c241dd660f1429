/*
 * Takes contact address tags through put and casts each recognised value to String. Tags not
 * listed are ignored.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class ContactAddress extends StoreBase {

    @Override
    public void put(String tagName, Object value) {
        // A value that is not a String throws ClassCastException for any of these tags.
        if (tagName.equals("Address")) {
            String param = (String)value;
        } else if (tagName.equals("AddressType")) {
            String param = (String)value;
        }  else if (tagName.equals("City")) {
            String param = (String)value;
        }  else if (tagName.equals("StateOrProvince")) {
            String param = (String)value;
        } else if (tagName.equals("PostCode")) {
            String param = (String)value;
        } else if (tagName.equals("Country")) {
            String param = (String)value;
        }
    }
}
