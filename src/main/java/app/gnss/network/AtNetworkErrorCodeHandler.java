/*
 * Takes field 3 of the address text, stores it as a string in the holder under
 * "@gnss.network.errorcode" in the parser state, and calls notifyLog with that key. The value is
 * never parsed as a number.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkErrorCode;

public class AtNetworkErrorCodeHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkErrorCode holder = (NetworkErrorCode)state.values.get("@gnss.network.errorcode");
            if (holder == null) {
                holder = new NetworkErrorCode();
                state.values.put("@gnss.network.errorcode", holder);
            }
            else {
                // Blanked before extraction so a sentence without a readable field 3 leaves an
                // empty value.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.errorcode");
        }
        catch (Exception ex) {
            // Failures are printed and swallowed; notifyLog is not reached for that sentence, but
            // the pooled string is still released.
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKERRORCODESentenceHandler.ProcessSentence()");
        }
    }
}
