/*
 * Pairs an integer index with a double value; both start at zero.
 */
package app.gnss.cube;

public class IndexedDouble {
    public int index;
    public double value;
}
