/*
 * Handles a network relay reply: field 3 of the reply text is copied into a NetworkRelay object
 * stored in the shared parser state under "@gnss.network.relay", and the parser is then asked to
 * log that key. The object is created on the first reply and reused for every later one. Any
 * exception is printed and swallowed.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkRelay;

/**
 * ATGNSSNetwork relay handler
 *
 */
public class RelayHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser,
                              NmeaParser.HandlerEntry handler,
                              NativeString sentence,
                              NativeString result,
                              Object extraParam,
                              ParserState state) {

        NativeString val = NativeStringPool.getInstance().obtain();
        try {
            NetworkRelay t = (NetworkRelay) state.values.get("@gnss.network.relay");
            if (t==null) {
                t = new NetworkRelay();
                state.values.put("@gnss.network.relay", t);
            } else {
                // Without this reset, a reply missing field 3 would keep the previous relay value.
                t.value = ""; // reset
            }
            boolean bExtracted = ((NmeaParser) parser).extractField(result, val, 3, null);
            if (bExtracted) {
                t.value = val.getText();
            }
            ((NmeaParser) parser).notifyLog("@gnss.network.relay");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            val.setText("AtGNSSNETWORKRELAYSentenceHandler.ProcessSentence()");
        }
    }

}
