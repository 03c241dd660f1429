/*
 * Takes the ContactPerson and ContactOrganization tags through put and casts each value to String.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class ContactPerson extends StoreBase {

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("ContactPerson")) {
            String param = (String)value;
        } else if (tagName.equals("ContactOrganization")) {
            String param = (String)value;
        }
    }
}
