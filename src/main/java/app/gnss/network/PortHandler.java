/*
 * Handles a network port reply: it reads field 2 when the reply text starts with "SET," and field
 * 3 otherwise. The field goes into a NetworkPort object held in the shared parser state under
 * "@gnss.network.port", and the parser is then asked to log that key. The state object is made
 * once and reused by later replies. Any exception is printed and the reply is dropped.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkPort;

/**
 * ATGNSSNetwork port handler
 *
 */
public class PortHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser,
                              NmeaParser.HandlerEntry handler,
                              NativeString sentence,
                              NativeString result,
                              Object extraParam,
                              ParserState state) {

        boolean bSet;
        NativeString val = NativeStringPool.getInstance().obtain();
        try {
            bSet = result.startsWith("SET,");
            NetworkPort t = (NetworkPort) state.values.get("@gnss.network.port");
            if (t==null) {
                t = new NetworkPort();
                state.values.put("@gnss.network.port", t);
            } else {
                // An unextractable field therefore yields an empty port value, not a stale one.
                t.value = ""; // reset
            }
            // a SET reply carries the value one field earlier
            int nField = bSet ? 2 : 3;
            boolean bExtracted = ((NmeaParser) parser).extractField(result, val, nField, null);
            if (bExtracted) {
                t.value = val.getText();
            }
            ((NmeaParser) parser).notifyLog("@gnss.network.port");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            val.setText("AtGNSSNETWORKPORTSentenceHandler.ProcessSentence()");
        }
    }

}
