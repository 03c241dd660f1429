/*
 * Keeps its own copy of a list of composite keys with a count and an enabled flag; equality and
 * hashing look only at the keys and the flag.
 */
package app.keys;

import java.util.ArrayList;
import java.util.List;

final class KeyList {

    private final List<CompositeKey> items;
    private final int count;
    private final boolean enabled;

    KeyList(List<CompositeKey> items, int count, boolean enabled) {
        // Copying detaches it from the caller's list, though getItems returns this copy itself.
        this.items = new ArrayList<CompositeKey>(items);
        this.count = count;
        this.enabled = enabled;
    }

    List<CompositeKey> getItems() {
        return items;
    }

    int getCount() {
        return count;
    }

    boolean matchesItems(List<CompositeKey> otherItems) {
        return items.equals(otherItems);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeyList)) {
            return false;
        }
        KeyList that = (KeyList) other;
        // count is ignored here and in hashCode.
        return this.items.equals(that.items) && this.enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return items.hashCode() ^ Boolean.valueOf(enabled).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }

}
