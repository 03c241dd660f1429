package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.model, kept in the parser's extras.
 */
public class RadioModel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioModel();
    }
}
