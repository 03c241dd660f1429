/*
 * Copies field 3 of the sentence body into the BlankTextSetting under
 * "@gnss.device.record.cutangle", creating the entry on first use. It then calls notifyLog with
 * the same key. The value is stored as text, with no numeric parsing.
 */
package ui;

import app.settings2.BlankTextSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordCutAngleHandler implements SentenceParser {

    public RecordCutAngleHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        // Borrowed from the shared pool and released in the finally block on every path.
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            BlankTextSetting setting = (BlankTextSetting) parserState.settings.get("@gnss.device.record.cutangle");
            if (setting == null) {
                setting = new BlankTextSetting();
                parserState.settings.put("@gnss.device.record.cutangle", setting);
            }
            else {
                // Reset to "" first; if field 3 cannot be extracted, the setting stays empty.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.cutangle");
        }
        catch (Exception e) {
            // A failed cast or other error is printed here and the notification is not sent.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICERECORDCUTANGLESentenceHandler.ProcessSentence()");
        }
    }
}
