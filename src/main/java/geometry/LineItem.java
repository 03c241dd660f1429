package geometry;

/** A line of a segment list that writes itself as one line of text. */
public interface LineItem {
    String toText();
}
