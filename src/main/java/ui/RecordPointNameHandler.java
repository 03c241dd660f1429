/*
 * Stores field 3 of the sentence body in the EmptyPathSetting held under
 * "@gnss.device.record.pointname", creating the entry on first use. It then reports the key
 * through notifyLog. A NativeString borrowed from the pool holds the field and is released in
 * finally.
 */
package ui;

import app.settings2.EmptyPathSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RecordPointNameHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            EmptyPathSetting setting = (EmptyPathSetting) parserState.settings.get("@gnss.device.record.pointname");
            if (setting == null) {
                setting = new EmptyPathSetting();
                parserState.settings.put("@gnss.device.record.pointname", setting);
            }
            else {
                // Cleared to "" so a sentence without a readable field 3 leaves no stale point
                // name.
                setting.value = "";
            }
            final NmeaParser parser = ((NmeaParser) target);
            int fieldIndex = 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.record.pointname");
        }
        catch (Exception e) {
            // Any exception is printed and swallowed; the notification is then skipped.
            e.printStackTrace();
        }
        finally {
            // Runs on every path, returning the buffer to the pool.
            cData.release("AtGNSSDEVICERECORDPOINTNAMESentenceHandler.ProcessSentence()");
        }
    }
}
