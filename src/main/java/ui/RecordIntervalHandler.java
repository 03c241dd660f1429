/*
 * Stores one field of the sentence body in the EmptyStringSetting under
 * "@gnss.device.record.interval" and reports it through notifyLog. Which field is read depends on
 * whether the body begins with "SET,". The setting is created when missing and mutated in place
 * afterwards.
 */
package ui;

import app.settings2.EmptyStringSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordIntervalHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            // Evaluated on the raw body first; "SET,..." selects field 2, and any other body
            // selects field 3.
            final boolean isSetResponse = bData.startsWith("SET,");
            EmptyStringSetting setting = (EmptyStringSetting) parserState.settings.get("@gnss.device.record.interval");
            if (setting == null) {
                setting = new EmptyStringSetting();
                parserState.settings.put("@gnss.device.record.interval", setting);
            }
            else {
                // Cleared to "" so a sentence whose chosen field cannot be extracted leaves an
                // empty interval rather than the old one.
                setting.value = "";
            }
            // a SET reply carries the value in field 2 instead of 3
            final int fieldIndex = (isSetResponse) ? 2 : 3;
            final NmeaParser parser = ((NmeaParser) target);
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.interval");
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, skipping notifyLog.
            e.printStackTrace();
        }
        finally {
            // Returns the pooled buffer whatever happened above.
            cData.release("AtGNSSDEVICERECORDINTERVALSentenceHandler.ProcessSentence()");
        }
    }
}
