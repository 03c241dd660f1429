package journal;

/** The column reader of the last Journal query, kept for the next query of all columns. */
public final class JournalCache {

    public static JournalRecordReader recordReader = null;

    private JournalCache() {
    }
}
