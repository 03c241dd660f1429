/*
 * Doubly linked chain that grows only at the tail and supports index lookup. Each append creates a
 * Node2 that is linked after the current tail, and the new node is returned to the caller. get
 * walks from whichever end is nearer to the index.
 */
package survey.network;

public class LinkedChain<E> {

    protected transient Node2<E> head;
    protected transient Node2<E> tail;
    protected transient int size = 0;

    /**
     * Appends the specified element to the end of the chain
     * @param e element to be appended to this chain
     * @return the last element
     */
    public Node2<E> append2(E e) {
        // With an empty chain, tail is null, so the new node also becomes the head; otherwise the
        // old tail is linked forward to it.
        Node2<E> l = tail;
        Node2<E> newNode = new Node2<>(l, e, null);
        tail = newNode;
        if (l == null)
            head = newNode;
        else
            l.next = newNode;
        size++;
        return newNode;
    }

    public E get(int index) {
        // Valid indexes run from 0 to size - 1; anything else throws, including every index on an
        // empty chain.
        if (index < 0 || !(index < size)) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        }

        Node2<E> x;
        // Walks from the nearer end. With size 5, half is 2: index 1 takes one step from the head,
        // and index 3 takes one step back from the tail.
        if (index < (size >> 1)) {
            x = head;
            for (int i = 0; i < index; i++)
                x = x.next;
        } else {
            x = tail;
            for (int i = size - 1; i > index; i--)
                x = x.prev;
        }
        return x.item;
    }

    public static final class Node2<E> {

        public Node2<E> next;
        public Node2<E> prev;
        public E item;

        /**
         * Sets prev to the given node and starts with no next; append2 sets the next link on the
         * old tail afterwards.
         */
        Node2(Node2<E> before, E item, Node2<E> after) {
            this.item = item;
            this.next = null;
            this.prev = before;
        }
    }
}
