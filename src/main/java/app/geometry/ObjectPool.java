/*
 * Builds a fixed-size pool: the Allocator makes the typed array and fills every slot, plus one
 * extra spare item, with top starting at zero.
 */
package app.geometry;

public class ObjectPool<T extends Poolable> {
	protected T[] items;
	protected int top;
	protected T spare;
	protected boolean exhausted;

	public ObjectPool(int size, Allocator<T> factory) {
		items = factory.createArray(size);
		top = 0;
		spare = factory.create();
		exhausted = false;

		for (int i = 0; i < size; i++) {
			items[i] = factory.create();
		}
	}
}
