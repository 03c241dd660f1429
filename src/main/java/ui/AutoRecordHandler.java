/*
 * Handles a device sentence by storing its fourth field (index 3) as text under the auto-record
 * key in the shared parser store, then notifying listeners of that key. A pooled native string
 * holds the field and is always returned to the pool. Any exception is printed and swallowed, so
 * parsing continues with the next sentence.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.EmptyTextSetting;
import app.text.NativeString;
import app.text.NativeStringPool;

public class AutoRecordHandler implements NmeaParser.SentenceParser {

    public AutoRecordHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // On the first sentence the entry is created and stored. Later sentences reuse it
            // after resetting the value to empty, so a missing field leaves "" rather than stale
            // text.
            EmptyTextSetting textSetting = (EmptyTextSetting) state.store.get("@gnss.device.record.auto_rec");
            if (textSetting == null) {
                textSetting = new EmptyTextSetting();
                state.store.put("@gnss.device.record.auto_rec", textSetting);
            } else {
                textSetting.value = "";
            }

            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                textSetting.value = temp.getValue();
            }

            // Listeners are notified even when extraction failed.
            parser.notifyLog("@gnss.device.record.auto_rec");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the pooled string returns on every path.
            temp.release("AtGNSSDEVICERECORDAUTORECSentenceHandler.ProcessSentence()");
        }
    }
}
