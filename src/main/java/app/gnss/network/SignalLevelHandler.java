/*
 * Handles a network signal level reply by copying field 3 of the reply text into a SignalLevel
 * object in the shared parser state under "@gnss.network.signal_level". It then asks the parser to
 * log that key. The object is created on the first reply and its value is overwritten on later
 * ones. Exceptions are printed and the reply is ignored.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.SignalLevel;

/**
 * ATGNSSNetwork signal level handler
 *
 */
public class SignalLevelHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser,
                              NmeaParser.HandlerEntry handler,
                              NativeString sentence,
                              NativeString result,
                              Object extraParam,
                              ParserState state) {

        NativeString val = NativeStringPool.getInstance().obtain();
        try {
            SignalLevel t = (SignalLevel) state.values.get("@gnss.network.signal_level");
            if (t==null) {
                t = new SignalLevel();
                state.values.put("@gnss.network.signal_level", t);
            } else {
                // Reset before extraction so that a reply without field 3 is reported as empty
                // instead of keeping the earlier level.
                t.value = ""; // reset
            }
            boolean bExtracted = ((NmeaParser) parser).extractField(result, val, 3, null);
            if (bExtracted) {
                t.value = val.getText();
            }
            ((NmeaParser) parser).notifyLog("@gnss.network.signal_level");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            val.setText("");
        }
    }

}
