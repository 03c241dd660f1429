/*
 * Parses field 3 of the sentence body into the int held by the IntegerSetting under
 * "@gnss.device.reg_option", creating the entry on first use, and reports the key through
 * notifyLog. Unlike the string handlers, the pooled buffer is handed back through the pool's
 * recycle method rather than release.
 */
package ui;

import app.settings2.IntegerSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RegOptionHandler implements SentenceParser {

    public RegOptionHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            IntegerSetting setting = (IntegerSetting) parserState.settings.get("@gnss.device.reg_option");
            if (setting == null) {
                setting = new IntegerSetting();
                parserState.settings.put("@gnss.device.reg_option", setting);
            }
            else {
                // An existing entry drops to 0 first, so an unreadable field 3 leaves 0.
                setting.value = 0;
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // Converted with toIntOr, with 0 passed as its argument, so the value lands in the
                // int field rather than as text.
                setting.value = cData.toIntOr(0);
            }

            parser.notifyLog("@gnss.device.reg_option");
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, skipping notifyLog.
            e.printStackTrace();
        }
        finally {
            NativeStringPool.getInstance().recycle(cData, "AtGNSSDEVICEREG_OPTIONSentenceHandler.ProcessSentence()");
        }
    }
}
