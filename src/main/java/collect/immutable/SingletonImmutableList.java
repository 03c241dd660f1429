/*
 * An immutable list holding exactly one element: size is always 1, get accepts only index 0, and
 * iteration and spliteration each yield that element once.
 */
package collect.immutable;

import java.util.Collections;
import java.util.Iterator;
import java.util.Spliterator;

import base.Preconditions;

final class SingletonImmutableList<E> extends ImmutableList<E> {

	final transient E element;

	SingletonImmutableList(E element) {
		// getClass() is called only to throw NullPointerException on a null element.
		element.getClass();
		this.element = element;
	}

	@Override
	public UnmodifiableIterator<E> unmodifiableIterator() {
		return (UnmodifiableIterator<E>) new SingletonIterator(element);
	}

	@Override
	public E get(int index) {
		// the only valid index is 0
		Preconditions.checkElementIndex(index, 1);
		return element;
	}

	@Override
	public Iterator<E> iterator() {
		return unmodifiableIterator();
	}

	@Override
	public ImmutableList<E> subList(int fromIndex, int toIndex) {
		// Valid ranges are (0,0), (1,1) and (0,1); the empty ones return the shared empty list,
		// and (0,1) returns this list itself.
		Preconditions.checkPositionIndexes(fromIndex, toIndex, 1);
		// 'this' has exactly one element
		return (fromIndex == toIndex) ? (ImmutableList<E>) EmptyImmutableList.EMPTY : this;
	}

	@Override
	public Spliterator<E> spliterator() {
		return Collections.singleton(element).spliterator();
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
