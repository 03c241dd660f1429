package android.support.v4.media;

/** Appends the parts to the builder in order and returns its text. */
public final class d_2 {
    private d_2() {
    }

    public static String a(StringBuilder sb, Object... parts) {
        for (Object p : parts)
            sb.append(p);
        return sb.toString();
    }
}
