/*
 * Factory through which a pool builds single poolable items and typed arrays of them.
 */
package app.geometry;

public interface Allocator<T extends Poolable> {
	public T create();
	public T[] createArray(int size);
}
