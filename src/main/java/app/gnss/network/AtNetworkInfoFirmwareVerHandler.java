package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import values.NetworkFirmwareVerValue;

public class AtNetworkInfoFirmwareVerHandler implements NmeaParser.SentenceHandler {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.SentenceContext context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkFirmwareVerValue holder = (NetworkFirmwareVerValue)state.values.get("@gnss.network.info.firmware_ver");
            if (holder == null) {
                holder = new NetworkFirmwareVerValue();
                state.values.put("@gnss.network.info.firmware_ver", holder);
            }
            else {
                // Reset first so a reply missing field 3 does not keep the earlier version.
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.text = valueString.getValue();
            }
            // Runs even when extraction fails, so listeners then read the empty text.
            parser.notifyLog("@gnss.network.info.firmware_ver");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOFIRMWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
