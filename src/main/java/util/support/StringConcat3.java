/*
 * Joins three strings in order with a StringBuilder presized to the given capacity.
 */
package util.support;

public final class StringConcat3 {
    public final static String concat(final int size, final String lit0, final String lit1, final String lit2) {
        return new StringBuilder(size).append(lit0).append(lit1).append(lit2).toString();
    }
}
