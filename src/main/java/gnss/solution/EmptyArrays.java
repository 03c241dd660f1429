/*
 * Shared zero-length int arrays and a zero-row int matrix, for use wherever an empty result is
 * needed without a new allocation.
 */
package gnss.solution;

public final class EmptyArrays {

    public static final int[] emptyInts = new int[0];
    public static final int[][] emptyIntMatrix = new int[0][0];

}
