/*
 * Stores one field of the sentence body in the NoneRoleSetting under "@gnss.device.cur_datalink"
 * and reports the key through notifyLog. The field index depends on whether the body starts with
 * "SET,". The setting is created on first use and mutated in place afterwards.
 */
package ui;

import app.settings2.NoneRoleSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class CurDatalinkHandler implements SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks target, NmeaParser.HandlerEntry sentenceType, NativeString aData, NativeString bData, Object payload, ParserState parserState) {
        final NativeString cData = NativeStringPool.getInstance().obtain();
        try {
            // Tested on the raw body before anything else; for example "SET,..." picks field 2,
            // and any other start picks field 3.
            final boolean isSet = bData.startsWith("SET,");
            NoneRoleSetting setting = (NoneRoleSetting) parserState.settings.get("@gnss.device.cur_datalink");
            if (setting == null) {
                setting = new NoneRoleSetting();
                parserState.settings.put("@gnss.device.cur_datalink", setting);
            }
            else {
                // An existing entry reverts to "NONE", which remains if the chosen field cannot be
                // extracted.
                setting.value = "NONE";
            }
            final NmeaParser parser = ((NmeaParser) target);
            // a SET reply carries the value in field 2 instead of 3
            int fieldIndex = (isSet) ? 2 : 3;
            if (parser.extractField(bData, cData, fieldIndex, null)) {
                setting.value = cData.getValue();
            }

            parser.notifyLog("@gnss.device.cur_datalink");
        }
        catch (Exception e) {
            // Errors, including casts, are printed and dropped, and no notification follows.
            e.printStackTrace();
        }
        finally {
            // Runs on every path so the pooled buffer is returned.
            cData.release("AtGNSSDEVICECURDATALINKSentenceHandler.ProcessSentence()");
        }
    }
}
