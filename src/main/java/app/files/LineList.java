package app.files;

import java.util.ArrayList;

/** The lines of a text file, in order, with a cursor for reading them one by one. */
public class LineList extends ArrayList<String> {

    private int next = 0;

    public LineList(int capacity) {
        super(capacity);
    }

    /**
     * The next line, or null after the last one. With trim the line is trimmed; with skipEmpty,
     * lines that are empty (after trimming, if asked) are passed over.
     */
    public String nextLine(boolean trim, boolean skipEmpty) {
        while (next < size()) {
            String line = get(next++);
            if (trim) line = line.trim();
            if (skipEmpty && line.isEmpty()) continue;
            return line;
        }
        return null;
    }
}
