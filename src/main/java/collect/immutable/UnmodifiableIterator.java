package collect.immutable;

import java.util.Iterator;

/**
 * An iterator that does not support {@link #remove}.
 */
public abstract class UnmodifiableIterator<E> implements Iterator<E> {

	protected UnmodifiableIterator() {
		// for subclasses
	}

	/**
	 * Final so no subclass can re-enable removal; every call throws.
	 */
	@Override
	@Deprecated
	public final void remove() {
		throw new UnsupportedOperationException();
	}

}
