/*
 * Stores the text at field index 3 of the current-network sentence in the EmptyAddressSetting
 * under "@gnss.device.cur_network", then calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyAddressSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class CurNetworkSentenceHandler implements  NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        // The buffer comes from the pool. In the finally block it is handed back through the
        // pool's recycle call with a caller label, not through release.
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            // The store is shared by every handler. If another type is already held under this
            // key, the cast throws ClassCastException, the catch below prints it, and notifyLog is
            // skipped.
            EmptyAddressSetting curNetworkSentenceHandler = (EmptyAddressSetting) parserState.store.get("@gnss.device.cur_network");
            if (null == curNetworkSentenceHandler) {
                curNetworkSentenceHandler = new EmptyAddressSetting();
                parserState.store.put("@gnss.device.cur_network", curNetworkSentenceHandler);
            } else curNetworkSentenceHandler.value = "";
            // A failed extraction leaves the empty string set in the else branch above.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                curNetworkSentenceHandler.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.cur_network");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeStringPool.getInstance().recycle(s, "AtGNSSDEVICECURNETWORKSentenceHandler.ProcessSentence()");
        }
    }
}
