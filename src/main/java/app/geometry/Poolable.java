package app.geometry;

/** An object that an ObjectPool hands out again; reset puts it back to its initial state. */
public abstract class Poolable {

	public abstract void reset();
}
