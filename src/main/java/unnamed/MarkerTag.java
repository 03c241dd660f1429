package unnamed;

/** The tag argument of a segment list's mode constructor; the list ignores it. */
public final class MarkerTag {
    private MarkerTag() {
    }
}
