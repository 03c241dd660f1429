/*
 * Returns the shared empty map, cast unchecked to the caller's key and value types.
 */
package util.collect;

import java.util.Map;

public final class MapUtils extends MapUtilsBase {
	
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> emptyMap() {
        return (Map<K, V>) EmptyMaps.EMPTY_MAP;
    }
}
