/*
 * Wraps a list iterator over an entity's vertex list and records the list size at construction.
 * seek moves it to an absolute index in either direction.
 */
package cad.model;

import java.util.ListIterator;

public final class EntityCursor {
    private ListIterator<CadVertex> iterator;
    private int count;

    /**
     * Size when the cursor was created; it is not updated if the list changes later.
     */
    public final int getCount() {
        return count;
    }

    public EntityCursor(final Entity ent, final boolean movePrev) {
        count = ent.entityList.size();
        iterator = ent.entityList.listIterator(movePrev);
    }

    public final CadVertex next() {
        return iterator.next();
    }

    public final CadVertex previous() {
        return iterator.previous();
    }

    public final boolean hasNext() {
        return iterator.hasNext();
    }

    public final boolean hasPrevious() {
        return iterator.hasPrevious();
    }

    /**
     * Returns the vertex at index, or null when out of range. It leaves the iterator past that
     * vertex when moving forward and before it when moving back. Example: at nextIndex 0, seek(2)
     * steps over vertices 0 and 1 and returns vertex 2.
     */
    public final CadVertex seek(final int index) {
        if (index >= iterator.nextIndex()) {
            while (iterator.hasNext() && index > iterator.nextIndex())
                iterator.next();
            return (iterator.hasNext()) ? iterator.next() : null;
        } else {
            while (iterator.hasPrevious() && index < iterator.previousIndex())
                iterator.previous();
            return (iterator.hasPrevious()) ? iterator.previous() : null;
        }
    }
}
