package geometry;

/** A copyable line of a segment list. */
public interface Item extends LineItem {
    Object clone();
}
