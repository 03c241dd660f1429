package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.channel_spacing, kept in the parser's extras.
 */
public class ChannelSpacing extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ChannelSpacing();
    }
}
