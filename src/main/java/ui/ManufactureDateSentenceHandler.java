/*
 * Copies the text at field index 3 into the EmptyTargetSetting under
 * "@gnss.device.info.manufacture_date", creating and storing that setting when absent, and then
 * calls notifyLog with the key.
 */
package ui;

import app.settings2.EmptyTargetSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class ManufactureDateSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The lookup and the later put and notifyLog calls must use the same key string.
            // Otherwise a second setting would be created and notifications would name the wrong
            // entry.
            EmptyTargetSetting manufactureDateSetting = (EmptyTargetSetting) parserState.store.get("@gnss.device.info.manufacture_date");
            if (null == manufactureDateSetting) {
                manufactureDateSetting = new EmptyTargetSetting();
                parserState.store.put("@gnss.device.info.manufacture_date", manufactureDateSetting);
            } else manufactureDateSetting.value = "";
            // No date parsing is done here; the text is stored as received. A missing field keeps
            // the empty value set above.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                manufactureDateSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.info.manufacture_date");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEINFOMANUFACTUREDATESentenceHandler.ProcessSentence()");
        }
    }
}
