package text;

/** Appends one character to a string. */
public final class CharAppender {

    private CharAppender() {
    }

    public static String append(String s, char c) {
        return s + c;
    }
}
