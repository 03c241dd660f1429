package strings;

/** Appends a character to a text. */
public final class CharAppender {

    private CharAppender() {
    }

    public static String append(String text, char c) {
        return text + c;
    }
}
