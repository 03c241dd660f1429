/*
 * Keeps the latest value of one address field in a holder stored in the parser state under
 * "@gnss.network.apn". The holder is created on the first call and has its value overwritten on
 * later calls, then the parser's log notification is triggered for that key.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.Apn;

public class AtNetworkApnHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            Apn holder = (Apn)state.values.get("@gnss.network.apn");
            if (holder == null) {
                holder = new Apn();
                state.values.put("@gnss.network.apn", holder);
            }
            else {
                // Reset first: if extractField returns false, the stored value ends up empty, not
                // stale.
                holder.value = "";
            }
            // Field 2 when the address begins with "SET,", otherwise field 3.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.apn");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKAPNSentenceHandler.ProcessSentence()");
        }
    }
}
