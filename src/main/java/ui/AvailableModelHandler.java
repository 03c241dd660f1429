/*
 * Copies field 3 of the sentence body into the EmptyLabelSetting under "@device.available_model",
 * a key without the "gnss" segment the sibling handlers use. The entry is created on first use,
 * updated in place afterwards and reported through notifyLog.
 */
package ui;

import app.settings2.EmptyLabelSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AvailableModelHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyLabelSetting setting = (EmptyLabelSetting) parserState.settings.get("@device.available_model");
            if (setting == null) {
                setting = new EmptyLabelSetting();
                parserState.settings.put("@device.available_model", setting);
            }
            else {
                // Cleared to "" so a sentence lacking field 3 wipes the earlier model text instead
                // of leaving it.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                // Only reached when extractField returns true; cData then holds the field text.
                setting.value = cData.getValue();
            }

            parser.notifyLog("@device.available_model");
        }
        catch (Exception e) {
            // Errors are printed and dropped, and the notification for this key is skipped.
            e.printStackTrace();
        }
        finally {
            cData.release("AtGNSSDEVICEAVAILABLEMODELSentenceHandler.ProcessSentence()");
        }
    }
}
