/*
 * Reads field 3 of the address text into the holder stored under "@gnss.network.auto_connect" in
 * the parser state, then calls the parser's notifyLog with that key. The field index here is fixed
 * and does not depend on any prefix.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.AutoConnect;

public class AtNetworkAutoConnectHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            AutoConnect holder = (AutoConnect)state.values.get("@gnss.network.auto_connect");
            if (holder == null) {
                holder = new AutoConnect();
                state.values.put("@gnss.network.auto_connect", holder);
            }
            else {
                // Blanked so that if extractField returns false, the key holds "" rather than the
                // previous reading.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.auto_connect");
        }
        catch (Exception ex) {
            // Exceptions are printed and dropped, including a ClassCastException when the state
            // holds another type under this key or callbacks is not an NmeaParser; notifyLog is
            // then skipped.
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKAUTOCONNECTSentenceHandler.ProcessSentence()");
        }
    }
}
