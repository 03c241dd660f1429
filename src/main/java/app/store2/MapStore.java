/*
 * Keeps entries in a hash map: put adds or replaces a key's value, while remove does nothing.
 */
package app.store2;

import java.util.HashMap;
import java.util.Map;

public class MapStore extends StoreBase {

    protected Map<String, Object> entries = new HashMap<>();


    @Override
    public void put(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    protected void remove(String key) {

    }
}
