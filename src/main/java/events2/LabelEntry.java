/*
 * Holds an id, a name and a DataStore, all set in the constructor and read through getters; the
 * class has no setters.
 */
package events2;

import app.store.DataStore;

public class LabelEntry {
    private int id;
    private String name;
    private DataStore entry;

    public LabelEntry(int _id, String _name, DataStore _entry) {
        id = _id;
        name = _name;
        entry = _entry;
    }

    public String getName() {
        return name;
    }

    public DataStore getEntry() {
        return entry;
    }

    public int getId() {
        return id;
    }
}
