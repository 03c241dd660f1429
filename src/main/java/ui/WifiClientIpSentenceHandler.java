/*
 * Copies the client IP text at field index 3 into the EmptyTagSetting under
 * "@gnss.device.wifi.clientip", creating it when missing, then calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyTagSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiClientIpSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The address is kept as plain text. Nothing here checks its format or splits it into
            // parts.
            EmptyTagSetting clientIpSetting = (EmptyTagSetting) parserState.store.get("@gnss.device.wifi.clientip");
            if (null == clientIpSetting) {
                clientIpSetting = new EmptyTagSetting();
                parserState.store.put("@gnss.device.wifi.clientip", clientIpSetting);
            } else clientIpSetting.value = "";
            // With the value cleared beforehand, a sentence lacking field 3 publishes an empty
            // address instead of the previous one.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                clientIpSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.clientip");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The pooled buffer is released here whether the body returned normally or threw.
            s.release("AtGNSSDEVICEWIFICLIENTIPSentenceHandler.ProcessSentence()");
        }
    }
}
