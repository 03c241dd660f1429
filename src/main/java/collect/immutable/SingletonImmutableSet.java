/*
 * An immutable one-element collection whose membership test is equality with the element and whose
 * hash is the element's hash, computed on first use and cached.
 */
package collect.immutable;

import java.util.Iterator;

final class SingletonImmutableSet<E> extends ImmutableCollection<E> {

	final transient E element;
	// Cache the hashcode of the singleton
	private transient int cachedHash;

	SingletonImmutableSet(E element) {
		// getClass() is called only to reject a null element with NullPointerException.
		element.getClass();
		this.element = element;
	}

	@Override
	int copyIntoArray(Object[] dst, int offset) {
		dst[offset] = element;
		return offset + 1;
	}

	@Override
	public boolean contains(Object target) {
		return element.equals(target);
	}

	@Override
	public UnmodifiableIterator<E> unmodifiableIterator() {
		return (UnmodifiableIterator<E>) new SingletonIterator(element);
	}
	
	@Override
	public final int hashCode() {
		// 0 marks "not yet computed", so an element whose hash is 0 is rehashed on every call and
		// isHashCodeFast keeps returning false.
		int code = cachedHash;
		if (code == 0)
			cachedHash = code = element.hashCode();
		return code;
	}
	
	@Override
	public Iterator<E> iterator() {
		return unmodifiableIterator();
	}

	@Override
	boolean isHashCodeFast() {
		return cachedHash != 0;
	}
	
	@Override
	public String toString() {
		return ch.qos.logback.classic.spi.a_2.a('[').append(element.toString()).append(']').toString();
	}

	@Override
	public int size() {
		return 1;
	}

}
