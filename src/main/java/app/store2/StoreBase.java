package app.store2;

/**
 * The base put and remove do nothing. getParent returns null unless a subclass sets parent.
 */
public abstract class StoreBase {

    protected StoreBase parent;


    public StoreBase getParent() {
        return parent;
    }

    protected void put(String key, Object value) {
    }

    protected void remove(String key) {
    }

}
