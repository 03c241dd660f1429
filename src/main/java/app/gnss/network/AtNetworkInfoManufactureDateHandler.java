package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkManufactureDateValue;

public class AtNetworkInfoManufactureDateHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkManufactureDateValue holder = (NetworkManufactureDateValue)state.values.get("@gnss.network.info.manufacture_date");
            if (holder == null) {
                holder = new NetworkManufactureDateValue();
                state.values.put("@gnss.network.info.manufacture_date", holder);
            }
            else {
                // Reset so that a reply missing field 3 does not keep the earlier text.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            // Called even when extraction fails, so listeners then see the empty text.
            parser.notifyLog("@gnss.network.info.manufacture_date");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOMANUFACTUREDATESentenceHandler.ProcessSentence()");
        }
    }
}
