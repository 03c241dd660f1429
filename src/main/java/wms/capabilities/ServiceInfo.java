/*
 * Takes service tags through put. Title is cast to String, OnlineResource to OnlineResource and
 * LogoURL to LegendUrl.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class ServiceInfo extends StoreBase {

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Title")) {
            String param = (String)value;
        } else if (tagName.equals("OnlineResource")) {
            OnlineResource onlineResource = (OnlineResource)value;
        } else if (tagName.equals("LogoURL")) {
            LegendUrl param = (LegendUrl)value;
        }
    }
}
