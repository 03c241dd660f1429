/*
 * Copies field 3 of the sentence body, as text, into the ZeroPortSetting under
 * "@gnss.device.battery_id", creating the entry on first use. It then calls notifyLog with that
 * key. A NativeString borrowed from the pool holds the field and is released in the finally block.
 */
package ui;

import app.settings2.ZeroPortSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BatteryIdHandler implements SentenceParser {

    public BatteryIdHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            ZeroPortSetting setting = (ZeroPortSetting) parserState.settings.get("@gnss.device.battery_id");
            if (setting == null) {
                setting = new ZeroPortSetting();
                parserState.settings.put("@gnss.device.battery_id", setting);
            }
            else {
                // An existing entry is set back to "0"; a missing or unreadable field 3 therefore
                // leaves "0" behind.
                setting.value = "0";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // The field is kept as a string; no numeric conversion is applied.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.battery_id");
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, skipping notifyLog.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICEBATTERYIDSentenceHandler.ProcessSentence()");
        }
    }
}
