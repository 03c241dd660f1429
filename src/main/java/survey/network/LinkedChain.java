package survey.network;

/**
 * Minimal doubly linked list supporting only append and indexed lookup.
 */
public class LinkedChain<E> {

    protected transient Node2 head;
    protected transient Node2 tail;
    protected transient int size = 0;

    /**
     * Appends the specified element to the end of the chain
     * @param e element to be appended to this chain
     * @return the last element
     */
    public LinkedChain<E>.Node2 append2(E e) {
        // Returns the new node so the caller can keep a handle to it.
        LinkedChain<E>.Node2 l = tail;
        LinkedChain<E>.Node2 newNode = new Node2(l, e, null);
        tail = newNode;
        if (l == null)
            head = newNode;
        else
            l.next = newNode;
        size++;
        return newNode;
    }

    public E get(int index) {
        // Valid indices are 0..size-1. Anything else throws.
        if (index < 0 || !(index < size)) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        }

        Node2 x;
        // Walks from the nearer end. With size 10, index 3 starts at head, while index 7 walks
        // back 2 steps from tail.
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

    public final class Node2 {

        public LinkedChain<E>.Node2 next;
        public LinkedChain<E>.Node2 prev;
        public E item;

        /**
         * next always starts null. append2 links it afterwards.
         */
        Node2(LinkedChain<E>.Node2 before, E item, LinkedChain<E>.Node2 after) {
            this.item = item;
            this.next = null;
            this.prev = before;
        }
    }
}
