/*
 * Parses a device-status sentence. It puts the text at field index 3 into the EmptyCodeSetting
 * under "@gnss.device.status", adding the setting to the shared store on first sight, and then
 * calls notifyLog with that key.
 */
package ui;

import app.settings2.EmptyCodeSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class DeviceStatusSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            EmptyCodeSetting deviceStatusSetting = (EmptyCodeSetting) parserState.store.get("@gnss.device.status");
            if (null == deviceStatusSetting) {
                deviceStatusSetting = new EmptyCodeSetting();
                parserState.store.put("@gnss.device.status", deviceStatusSetting);
            } else deviceStatusSetting.value = "";
            // Because of the reset above, a sentence with no field 3 publishes an empty status
            // instead of a stale one.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                deviceStatusSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.status");
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller sees no error. If the failure
            // happens before notifyLog, no notification is sent for this sentence.
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICESTATUSSentenceHandler.ProcessSentence()");
        }
    }
}
