/*
 * Handles a device sentence by storing its fourth field as the power-source text in the shared
 * parser store, then notifying listeners of that key. A pooled native string holds the field and
 * is always released. Exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.BatteryState;
import app.text.NativeString;
import app.text.NativeStringPool;

public class PowerSourceHandler implements NmeaParser.SentenceParser {

    public PowerSourceHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new state is created and stored once. A reused one falls back to "BATTERY", which
            // is what listeners see when the sentence lacks field 3.
            BatteryState batteryState = (BatteryState) state.store.get("@gnss.device.power_source");
            if (batteryState == null) {
                batteryState = new BatteryState();
                state.store.put("@gnss.device.power_source", batteryState);
            } else {
                batteryState.text = "BATTERY";
            }

            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                batteryState.text = temp.getValue();
            }
            // Runs whether or not the field was found.
            parser.notifyLog("@gnss.device.power_source");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block returns the pooled string on every path.
            temp.release("AtGNSSDEVICEPOWERSOURCESentenceHandler.ProcessSentence()");
        }
    }
}
