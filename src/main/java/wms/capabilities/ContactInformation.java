/*
 * Takes contact information tags through put. Phone, fax, mail and position values are cast to
 * String. The person and address values must already be built ContactPerson and ContactAddress
 * objects.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class ContactInformation extends StoreBase {

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("ContactPosition")) {
            String param = (String)value;
        } else if (tagName.equals("ContactVoiceTelephone")) {
            String param = (String)value;
        }  else if (tagName.equals("ContactFacsimileNumber")) {
            String param = (String)value;
        }  else if (tagName.equals("ContactElectronicMailAddress")) {
            String param = (String)value;
        } else if (tagName.equals("ContactPersonPrimary")) {
            ContactPerson contactPerson = (ContactPerson)value;
        }  else if (tagName.equals("ContactAddress")) {
            ContactAddress contactAddress = (ContactAddress)value;
        }
    }
}
