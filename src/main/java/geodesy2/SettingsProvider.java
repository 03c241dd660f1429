package geodesy2;

/**
 * Provides coordinate transformations and strings.
 */
public interface SettingsProvider {

    /**
     * Resolve a coordinate transformation by key.
     *
     * @param key transformation key
     * @return the transform
     */
    CoordinateTransform lookupSource(String key);

    /**
     * Look up a string.
     *
     * @param key string key
     * @return the string
     */
    String lookupString(String key);
}
