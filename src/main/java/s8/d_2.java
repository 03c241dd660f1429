package s8;

/** A tile overlay on the map, under its minified name. */
public final class d_2 {
    private final n8.g_2 delegate;

    public d_2(n8.g_2 delegate) {
        this.delegate = delegate;
    }
}
