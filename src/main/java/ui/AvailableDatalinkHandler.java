/*
 * Stores field 3 of the sentence body in the NoneModeSetting held under
 * "@gnss.device.available_datalink", creating and registering the setting if the map has none. The
 * key is then announced through notifyLog.
 */
package ui;

import app.settings2.NoneModeSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AvailableDatalinkHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        // Buffer that extractField fills with the field text; it is released in finally whether
        // parsing succeeds or throws.
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            NoneModeSetting setting = (NoneModeSetting) parserState.settings.get("@gnss.device.available_datalink");
            if (setting == null) {
                setting = new NoneModeSetting();
                parserState.settings.put("@gnss.device.available_datalink", setting);
            }
            else {
                // An existing entry falls back to "NONE", and that value stays if field 3 is
                // absent or cannot be extracted.
                setting.value = "NONE";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.available_datalink");
        }
        catch (Exception e) {
            // A ClassCastException, for example when a different setting type is stored under this
            // key, ends here without notifying.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICEAVAILABLEDATALINKSentenceHandler.ProcessSentence()");
        }
    }
}
