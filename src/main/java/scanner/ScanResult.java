package scanner;

/**
 * The text read by the capture screen and its barcode format; both null when nothing was read.
 */
public class ScanResult {
    private final String contents;
    private final String formatName;

    public ScanResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
