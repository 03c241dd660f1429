/*
 * Keeps the GetMap operation from a request section. GetCapabilities and GetFeatureInfo values are
 * cast to OperationType but not stored.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class Request extends StoreBase {

    protected OperationType getMap;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("GetCapabilities")) {
            OperationType opType = (OperationType) value;
        }  else if (tagName.equals("GetMap")) {
            this.getMap = (OperationType)value;
        } else if (tagName.equals("GetFeatureInfo")) {
            OperationType opType = (OperationType) value;
        }
    }

    public OperationType getMap() {
        return getMap;
    }
}
