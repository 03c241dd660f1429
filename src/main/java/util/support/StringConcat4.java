/*
 * Joins four strings in order; size only presizes the builder, which grows if it is exceeded.
 */
package util.support;

public final class StringConcat4 {
    public final static String concat(final int size, final String lit0, final String lit1, final String lit2, final String lit3) {
        return new StringBuilder(size).append(lit0).append(lit1).append(lit2).append(lit3).toString();
    }
}
