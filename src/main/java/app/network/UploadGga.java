package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.uploadgga, kept in the parser's extras.
 */
public class UploadGga extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new UploadGga();
    }
}
