/*
 * concat and append both return a followed by b; a null argument becomes the text "null".
 */
package app.strings;

/** Joins two texts. */
public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String append(String a, String b) {
        return a + b;
    }
}
