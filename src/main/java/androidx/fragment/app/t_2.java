package androidx.fragment.app;

/** Joins strings in order. */
public final class t_2 {
    private t_2() {
    }

    public static String a(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts)
            sb.append(p);
        return sb.toString();
    }
}
