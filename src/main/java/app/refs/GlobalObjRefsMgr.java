/*
 * Keeps one process-wide map from string keys to arbitrary objects, so an object can be passed
 * around by key instead of by reference. getInstance creates the instance lazily, and
 * requireInstance throws until getInstance has run once. Every member locks on the instance.
 */
package app.refs;

import java.util.HashMap;
import java.util.UUID;

public class GlobalObjRefsMgr
{
    private static GlobalObjRefsMgr instance;

    public static synchronized GlobalObjRefsMgr getInstance()
    {
        if (instance == null)
            instance = new GlobalObjRefsMgr();
        return instance;
    }

    public static synchronized GlobalObjRefsMgr requireInstance()
    {
        if (instance == null) throw new RuntimeException("GlobalObjRefsMgr has not been initialized!");
        return instance;
    }

    private final HashMap<String, Object> refs = new HashMap<>(16);

    public synchronized <T> void put(String key, T value)
    {
        refs.put(key, value);
    }

    /**
     * Draws random UUIDs until one is not already a key, so an existing entry is never
     * overwritten; adding the same value twice gives it two keys.
     */
    public synchronized <T> String addWithUuid(T value)
    {
        String key;
        do
        {
            key = UUID.randomUUID().toString();
        } while (refs.containsKey(key));

        refs.put(key, value);

        return key;
    }

    /**
     * Removes the entry and returns its value cast to the caller's type, or null when the key is
     * absent; a wrong type shows up as a ClassCastException where the result is assigned.
     */
    public synchronized <T> T take(String key)
    {
        return (T)refs.remove(key);
    }

    public synchronized <T> T get(String key)
    {
        return (T)refs.get(key);
    }

    public synchronized boolean removeEntry(String key)
    {
        return (refs.remove(key) != null);
    }

    public synchronized int removeByPrefix(String prefix)
    {
        int pre = refs.size();

        if (pre > 0)
        {
            // Copies the keys first so entries can be removed without iterating the live key set.
            // For example, 5 entries with 2 matching leave 3, and 5 - 3 = 2 is returned; an empty
            // prefix matches and removes every key.
            String[] keys = refs.keySet().toArray(new String[0]);

            for (String k : keys)
            {
                if (k.startsWith(prefix))
                {
                    refs.remove(k);
                }
            }

            return pre - refs.size();
        }
        else
            return 0;

    }

    // addWithUuid and get under the names some callers use.
    public synchronized <T> String register(T value) { return addWithUuid(value); }
    public synchronized <T> String registerObject(T value) { return addWithUuid(value); }
    public synchronized <T> String addEntry(T value) { return addWithUuid(value); }
    public synchronized <T> String referenceOf(T value) { return addWithUuid(value); }
    public synchronized <T> String getObjectRef(T value) { return addWithUuid(value); }
    public synchronized <T> String getRefKey(T value) { return addWithUuid(value); }
    public synchronized <T> T getObject(String key) { return get(key); }
}
