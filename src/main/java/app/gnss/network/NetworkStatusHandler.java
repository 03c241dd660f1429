/*
 * Handles a network status reply: field 3 of the reply text is copied into a NetworkStatus object
 * kept in the shared parser state under "@gnss.network.status", and the parser is then asked to
 * log that key. The object is created on first use and reused afterwards. Unlike the SET-aware
 * handlers, it reads the same field for every reply.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkStatus;

/**
 * ATGNSSNetwork status handler
 *
 */
public class NetworkStatusHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser,
                              NmeaParser.HandlerEntry handler,
                              NativeString sentence,
                              NativeString result,
                              Object extraParam,
                              ParserState state) {

        NativeString val = NativeStringPool.getInstance().obtain();
        try {
            NetworkStatus t = (NetworkStatus) state.values.get("@gnss.network.status");
            if (t==null) {
                t = new NetworkStatus();
                state.values.put("@gnss.network.status", t);
            } else {
                // Cleared so that a failed extraction leaves an empty value rather than the last
                // status.
                t.value = ""; // reset
            }
            boolean bExtracted = ((NmeaParser) parser).extractField(result, val, 3, null);
            if (bExtracted) {
                t.value = val.getText();
            }
            ((NmeaParser) parser).notifyLog("@gnss.network.status");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            val.release("AtGNSSNETWORKSTATUSSentenceHandler.ProcessSentence()");
        }
    }

}
