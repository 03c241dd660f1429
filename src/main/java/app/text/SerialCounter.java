/*
 * Returns 0, 1, 2 and so on, one per call, under a class-wide lock.
 */
package app.text;

public class SerialCounter {
    private static long counter = 0;

    public static synchronized long next() {
        return counter++;
    }
}
