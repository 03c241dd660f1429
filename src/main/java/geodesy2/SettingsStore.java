/*
 * Stores named values tagged with a numeric kind in a HashMap; every method except getStore locks
 * that map. A name holds one entry: put methods update it in place when the kind matches and
 * replace it otherwise.
 */
package geodesy2;

import java.util.HashMap;
import java.util.Map;

/**
 * archivio di proprietà tipizzate, sincronizzato.
 */
public final class SettingsStore {

    public void clear() {
        synchronized (this.entries) {
            this.entries.clear();
        }
    }

    /**
     * Locks this map, then the source's. Entries are keyed by each value's text and copied through
     * TypedValue2's copy constructor. Passing this store itself leaves it empty, because it is
     * cleared first.
     */
    public void copyFrom(SettingsStore source) {
        synchronized (this.entries) {
            this.entries.clear();
            synchronized (source.entries) {
                for (Map.Entry<String, TypedValue2> entry : source.entries.entrySet()) {
                    TypedValue2 value = entry.getValue();
                    this.entries.put(value.text, new TypedValue2(value));
                }
            }
        }
    }

    /**
     * Returns null when the name is missing or stored under another kind; a match is the stored
     * object itself.
     */
    public TypedValue2 getEntry(String name, int kind) {
        TypedValue2 result = null;
        synchronized (this.entries) {
            TypedValue2 candidate = this.entries.get(name);
            if (candidate != null && candidate.type == kind) {
                result = candidate;
            }
        }
        return result;
    }

    /**
     * Hands out the map the other methods lock on, so code using it should lock it the same way.
     */
    public Object getStore() {
        return this.entries;
    }

    public void removeEntry(String name) {
        synchronized (this.entries) {
            this.entries.remove(name);
        }
    }

    /**
     * Kind 2 is what putBoolean writes, 4 is putDouble's and 5 is putString's; putDouble("x", 1)
     * followed by putBoolean("x", true) replaces the double entry.
     */
    public void putBoolean(String name, boolean value) {
        synchronized (this.entries) {
            TypedValue2 entry = this.entries.get(name);
            if (entry != null && entry.type == 2) {
                entry.value = value;
            } else {
                entry = new TypedValue2(name, 2, value);
                this.entries.put(name, entry);
            }
        }
    }

    public void putDouble(String name, double value) {
        synchronized (this.entries) {
            TypedValue2 entry = this.entries.get(name);
            if (entry != null && entry.type == 4) {
                entry.value = value;
            } else {
                entry = new TypedValue2(name, 4, value);
                this.entries.put(name, entry);
            }
        }
    }

    private HashMap<String, TypedValue2> entries = new HashMap<>();

    public void putString(String name, String value) {
        synchronized (this.entries) {
            TypedValue2 entry = this.entries.get(name);
            if (entry != null && entry.type == 5) {
                entry.value = value;
            } else {
                entry = new TypedValue2(name, 5, value);
                this.entries.put(name, entry);
            }
        }
    }
}
