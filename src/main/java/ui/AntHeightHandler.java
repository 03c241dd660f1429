/*
 * Copies field 3 of the sentence body into the ZeroTextSetting kept under
 * "@gnss.device.ant_height" in the parser state's settings map, creating that entry on first use.
 * It then reports the key through notifyLog. A pooled NativeString holds the extracted field and
 * is released in the finally block.
 */
package ui;

import app.settings2.ZeroTextSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AntHeightHandler implements SentenceParser {

    public AntHeightHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            ZeroTextSetting setting = (ZeroTextSetting) parserState.settings.get("@gnss.device.ant_height");
            if (setting == null) {
                setting = new ZeroTextSetting();
                parserState.settings.put("@gnss.device.ant_height", setting);
            }
            else {
                // An existing entry is reset to "0" first, so a sentence whose field 3 cannot be
                // extracted leaves "0" rather than the previous reading.
                setting.value = "0";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.ant_height");
        }
        catch (Exception e) {
            // Any exception is printed and swallowed, such as a failed cast of target or of the
            // stored setting, and notifyLog is then skipped.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICEANTHEIGHTSentenceHandler.ProcessSentence()");
        }
    }
}
