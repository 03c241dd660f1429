/*
 * Stores field 3 of an incoming address text as a string in the holder under
 * "@gnss.network.base_number". The holder is created and registered the first time, and the
 * parser's notifyLog is then called for that key.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.BaseNumber;

public class AtNetworkBaseNumberHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            BaseNumber holder = (BaseNumber)state.values.get("@gnss.network.base_number");
            if (holder == null) {
                holder = new BaseNumber();
                state.values.put("@gnss.network.base_number", holder);
            }
            else {
                // Reset so a field that cannot be extracted yields an empty value, not the one
                // from an earlier sentence.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.base_number");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Returns the pooled scratch string on every exit path, including after an exception
            // has been printed.
            valueString.release("AtGNSSNETWORKBASENUMBERSentenceHandler.ProcessSentence()");
        }
    }
}
