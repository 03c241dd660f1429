/*
 * Stores one field of the address text in the holder registered under "@gnss.network.apnuser" in
 * the shared parser state and tells the parser to log that key. The pooled NativeString used as
 * scratch space is obtained first and returned in finally, whatever happens in between.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.ApnUser;

public class AtNetworkApnUserHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            ApnUser holder = (ApnUser)state.values.get("@gnss.network.apnuser");
            // The first call for this state creates and registers the holder; later calls reuse it
            // after blanking its value.
            if (holder == null) {
                holder = new ApnUser();
                state.values.put("@gnss.network.apnuser", holder);
            }
            else {
                holder.value = "";
            }
            // A "SET," prefix selects field 2; otherwise field 3 is read.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.apnuser");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKAPNUSERSentenceHandler.ProcessSentence()");
        }
    }
}
