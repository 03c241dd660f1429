package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.manufacture_date, kept in the parser's extras.
 */
public class RadioManufactureDate extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioManufactureDate();
    }
}
