package app.store2;

/**
 * The base put and remove do nothing. getParent returns null unless a subclass or reader sets parent.
 */
public abstract class StoreBase {

    protected StoreBase parent;


    public StoreBase getParent() {
        return parent;
    }

    /** Set by the reader that nests this object in parent. */
    public void setParent(StoreBase parent) {
        this.parent = parent;
    }

    public void put(String key, Object value) {
    }

    protected void remove(String key) {
    }

}
