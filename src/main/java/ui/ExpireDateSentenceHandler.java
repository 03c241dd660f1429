/*
 * Copies the text at field index 3 into the EmptyNoteSetting under "@gnss.device.expire_date",
 * creating and storing it the first time, and then calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyNoteSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class ExpireDateSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        // The pooled buffer must be released exactly once. The finally block does that on both the
        // normal path and the exception path.
        NativeString s = NativeStringPool.getInstance().obtain();
        try {

            EmptyNoteSetting expireDateSetting = (EmptyNoteSetting) parserState.store.get("@gnss.device.expire_date");
            if (null == expireDateSetting) {
                expireDateSetting = new EmptyNoteSetting();
                parserState.store.put("@gnss.device.expire_date", expireDateSetting);
            } else expireDateSetting.value = "";
            // The text is taken verbatim; no date parsing or validation is done. If field 3 is
            // absent, the cleared value stays empty.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                expireDateSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.expire_date");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEEXPIREDATESentenceHandler.ProcessSentence()");
        }
    }
}
