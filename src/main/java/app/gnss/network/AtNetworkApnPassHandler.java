/*
 * Parses one address field into the holder stored in parser state under "@gnss.network.apnpass"
 * and then calls notifyLog with that key. Any exception, such as a failed cast of the stored value
 * or of callbacks, is printed and swallowed, so the log notification is skipped for that sentence.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.ApnPassword;

public class AtNetworkApnPassHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry context, NativeString sentence, NativeString address, Object data, ParserState state) {
        NativeString valueString = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = address.startsWith("SET,");
            ApnPassword holder = (ApnPassword)state.values.get("@gnss.network.apnpass");
            if (holder == null) {
                holder = new ApnPassword();
                state.values.put("@gnss.network.apnpass", holder);
            }
            else {
                // Emptied before extraction, so an unreadable field leaves "" rather than the
                // earlier value.
                holder.value = "";
            }
            // For addresses prefixed with "SET," the value is read from index 2 instead of 3.
            int fieldIndex = isSet ? 2 : 3;
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(address, valueString, fieldIndex, null)) {
                holder.value = valueString.getValue();
            }
            parser.notifyLog("@gnss.network.apnpass");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            valueString.release("AtGNSSNETWORKAPNPASSSentenceHandler.ProcessSentence()");
        }
    }
}
