/*
 * Final-field triple of a from item list, an optional to item list (see hasNoTo) and an expanded
 * pair, compared and hashed on all three so it can key maps or sets.
 */
package app.keys;

import app.barcode.ExpandedPair;
import app.barcode.ItemList;

final class CompositeKey {

    private final ItemList from;
    private final ItemList to;
    private final ExpandedPair value;

    CompositeKey(ItemList from, ItemList to, ExpandedPair value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    ExpandedPair getValue() {
        return value;
    }

    ItemList getFrom() {
        return from;
    }

    ItemList getTo() {
        return to;
    }

    boolean hasNoTo() {
        return to == null;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompositeKey)) {
            return false;
        }
        CompositeKey that = (CompositeKey) other;
        // Fields match when both hold the same reference, which covers both being null, or when
        // this side's equals accepts the other.
        return (this.from == that.from || (this.from != null && this.from.equals(that.from)))
                && (this.to == that.to || (this.to != null && this.to.equals(that.to)))
                && (this.value == that.value || (this.value != null && this.value.equals(that.value)));
    }

    @Override
    public int hashCode() {
        // Nulls add 0, and because XOR ignores order, swapping from and to leaves the hash
        // unchanged.
        return (from == null ? 0 : from.hashCode())
                ^ (to == null ? 0 : to.hashCode())
                ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "[ " + from + " , " + to + " : " + (value == null ? "null" : value.getValue()) + " ]";
    }
}
