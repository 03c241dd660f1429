/*
 * Keeps the href of an online resource link. The type tag is cast to String but not stored.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class OnlineResource extends StoreBase {

    protected String href;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("type")) {
            String param = (String)value;
        } else if (tagName.equals("href")) {
            this.href = (String)value;
        }
    }
}
