/*
 * ArrayList-backed list of CacheItem values with index access, sorting and an index-walking
 * iterator; copyFrom replaces the contents with createCopy duplicates of another list's items,
 * cast back to T.
 */
package app.nmea.list;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ObjectList<T extends CacheItem> implements Iterable<T> {

    private final List<T> items;

    public ObjectList(int initialCapacity)
    {
        this.items = new ArrayList<T>(initialCapacity);
    }

    public void copyFrom(ObjectList<T> other)
    {
        items.clear();

        int count = other.items.size();
        for (int i = 0; i < count; i++)
        {
            items.add((T)other.items.get(i).createCopy());
        }
    }

    public T get(int index)
    {
        return items.get(index);
    }

    public int size()
    {
        return items.size();
    }

    public boolean isNotEmpty()
    {
        return (items.size() > 0);
    }

    public void clear()
    {
        items.clear();
    }

    public void sort(Comparator<T> comparator)
    {
        Collections.sort(items, comparator);
    }

    @Override
    public Iterator<T> iterator()
    {
        // hasNext reads the current size on every call, so items added while iterating are also
        // visited; remove is not overridden.
        return new Iterator<T>()
        {
            int index = 0;

            @Override
            public boolean hasNext()
            {
                return (index < items.size());
            }

            @Override
            public T next()
            {
                return items.get(index++);
            }
        };
    }

    /**
     * Returns its argument so a caller can add and use an item in one expression.
     */
    public T add2(T item)
    {
        items.add(item);

        return (item);
    }

    public CacheItem remove(int index)
    {
        return items.remove(index);
    }

}
