/*
 * Puts field 3 of the sentence body into the RoverModeSetting stored under
 * "@gnss.device.available_netmode", creating it when the settings map lacks the key. The update is
 * then reported through notifyLog. A pooled NativeString carries the field and is returned in
 * finally.
 */
package ui;

import app.settings2.RoverModeSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AvailableNetmodeHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            RoverModeSetting setting = (RoverModeSetting) parserState.settings.get("@gnss.device.available_netmode");
            if (setting == null) {
                setting = new RoverModeSetting();
                parserState.settings.put("@gnss.device.available_netmode", setting);
            }
            else {
                // An existing entry reverts to "ROVER" first; if extraction fails, "ROVER" is what
                // remains.
                setting.value = "ROVER";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // The raw field text is stored as is; no check against a fixed set of modes is
                // made here.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.available_netmode");
        }
        catch (Exception e) {
            // Exceptions, including failed casts, are printed and swallowed, so notifyLog does not
            // run for them.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICEAVAILABLENETMODESentenceHandler.ProcessSentence()");
        }
    }
}
