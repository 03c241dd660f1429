/*
 * Copies the text at field index 3 into the EmptyProfileSetting kept under
 * "@gnss.device.info.gpsboard" in the shared store, then calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyProfileSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsBoardSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // A missing entry is created here. An existing one is reused and emptied, so listeners
            // holding a reference to it see the update in place.
            EmptyProfileSetting gpsBoardSentenceHandler = (EmptyProfileSetting) parserState.store.get("@gnss.device.info.gpsboard");
            if (null == gpsBoardSentenceHandler) {
                gpsBoardSentenceHandler = new EmptyProfileSetting();
                parserState.store.put("@gnss.device.info.gpsboard", gpsBoardSentenceHandler);
            } else gpsBoardSentenceHandler.value = "";
            // If field 3 cannot be extracted, the value stays as the empty string set just above.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                gpsBoardSentenceHandler.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.info.gpsboard");
        } catch (Exception e) {
            // Exceptions are printed only. The pooled buffer is still returned by the finally
            // block below.
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEINFOGPSBOARDSentenceHandler.ProcessSentence()");
        }
    }
}
