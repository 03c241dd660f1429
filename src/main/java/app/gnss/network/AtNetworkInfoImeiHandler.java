/*
 * Reads field 3 of the address text into the holder kept under "@gnss.network.info.imei" and calls
 * the parser's notifyLog with that key. The value is kept as text.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkImei;

public class AtNetworkInfoImeiHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkImei holder = (NetworkImei)state.values.get("@gnss.network.info.imei");
            // The first call creates and registers the holder; later calls find it and overwrite
            // its value.
            if (holder == null) {
                holder = new NetworkImei();
                state.values.put("@gnss.network.info.imei", holder);
            }
            else {
                // Blanked so that if extractField returns false, the stored value is "" and not
                // the previous one.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.info.imei");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOIMEISentenceHandler.ProcessSentence()");
        }
    }
}
