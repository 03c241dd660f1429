/*
 * Stores field 3 of the address text under "@gnss.network.info.firmware_ver" in the shared parser
 * state through a reusable holder, then calls notifyLog for that key. A scratch NativeString is
 * borrowed from the pool for the extraction and released in finally.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.NetworkFirmwareVersion;

public class AtNetworkInfoFirmwareVerHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            NetworkFirmwareVersion holder = (NetworkFirmwareVersion)state.values.get("@gnss.network.info.firmware_ver");
            if (holder == null) {
                holder = new NetworkFirmwareVersion();
                state.values.put("@gnss.network.info.firmware_ver", holder);
            }
            else {
                // Cleared so stale text from an earlier sentence cannot survive a failed
                // extraction.
                holder.value = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, 3, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.info.firmware_ver");
        }
        catch (Exception ex) {
            // Any exception is printed and swallowed, so parsing continues, but the log
            // notification is skipped.
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKINFOFIRMWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
