package collect.immutable;

import java.util.ListIterator;

/**
 * A list iterator that does not support {@link #remove}, {@link #set}, and
 * {@link #add}.
 */
public abstract class UnmodifiableListIterator<E> extends UnmodifiableIterator<E>
		implements ListIterator<E> {

	protected UnmodifiableListIterator() {
		// for subclasses
	}

	/**
	 * Final like remove, so the iterator stays read-only; add and set always throw.
	 */
	@Override
	@Deprecated
	public final void add(E e) {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public final void set(E e) {
		throw new UnsupportedOperationException();
	}

}
