package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkApnValue;

public class AtNetworkApnHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            NetworkApnValue holder = (NetworkApnValue)state.values.get("@gnss.network.apn");
            if (holder == null) {
                holder = new NetworkApnValue();
                state.values.put("@gnss.network.apn", holder);
            }
            else {
                // Emptied so that a reply missing the field does not leave the old text in place.
                holder.text = "";
            }
            // A "SET," prefix shifts the value one field earlier, from 3 to 2.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.text = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.apn");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Returns the pooled string even after a caught exception.
            valueString.release("AtGNSSNETWORKAPNSentenceHandler.ProcessSentence()");
        }
    }
}
