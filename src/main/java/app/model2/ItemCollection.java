/*
 * Wraps an untyped ArrayList, empty at first, exposing iteration; subclasses reach the protected
 * list.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemCollection {

    protected List items = null;

	public ItemCollection() {
        
		items = new ArrayList();
	}

	public Iterator iterator() {
        
		return items.iterator();
	}
}
