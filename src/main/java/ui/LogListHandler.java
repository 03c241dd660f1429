/*
 * Handles a device sentence by storing its fourth field as the log-list text in the shared parser
 * store, then notifying listeners of that key. A pooled native string holds the field and is
 * always released. Exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.ZeroTextState;
import app.text.NativeString;
import app.text.NativeStringPool;

public class LogListHandler implements NmeaParser.SentenceParser {

    public LogListHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new state is created and stored once. A reused one is reset to "0", so a sentence
            // without field 3 reports "0" rather than the previous list.
            ZeroTextState zeroTextState = (ZeroTextState) state.store.get("@gnss.device.loglist");
            if (zeroTextState == null) {
                zeroTextState = new ZeroTextState();
                state.store.put("@gnss.device.loglist", zeroTextState);
            } else {
                zeroTextState.text = "0";
            }

            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                zeroTextState.text = temp.getValue();
            }
            // Runs whether or not the field was found.
            parser.notifyLog("@gnss.device.loglist");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block returns the pooled string on every path.
            temp.release("AtGNSSDEVICELOGLISTSentenceHandler.ProcessSentence()");
        }
    }
}
