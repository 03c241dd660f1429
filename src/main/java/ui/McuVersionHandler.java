/*
 * Handles a device sentence by storing its fourth field as the MCU version text in the shared
 * parser store, then notifying listeners of that key. A pooled native string holds the field and
 * is always released. Exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.BlankTextState;
import app.text.NativeString;
import app.text.NativeStringPool;

public class McuVersionHandler implements NmeaParser.SentenceParser {

    public McuVersionHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new state is created and stored once. A reused one is reset to empty, so a missing
            // field never leaves an older version behind.
            BlankTextState textState = (BlankTextState) state.store.get("@gnss.device.info.mcu_ver");
            if (textState == null) {
                textState = new BlankTextState();
                state.store.put("@gnss.device.info.mcu_ver", textState);
            } else {
                textState.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                textState.text = temp.getValue();
            }
            // Runs whether or not the field was found.
            parser.notifyLog("@gnss.device.info.mcu_ver");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block returns the pooled string on every path.
            temp.release("AtGNSSDEVICEINFOMCUVERSentenceHandler.ProcessSentence()");
        }
    }
}
