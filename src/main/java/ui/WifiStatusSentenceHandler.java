/*
 * Puts the Wi-Fi status text from field index 3 into the EmptySourceSetting under
 * "@gnss.device.wifi.status", adding the setting to the shared store on first use, and then calls
 * notifyLog with that key.
 */
package ui;

import app.settings2.EmptySourceSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiStatusSentenceHandler implements NmeaParser.SentenceParser {


    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            EmptySourceSetting wifiStatusSetting = (EmptySourceSetting) parserState.store.get("@gnss.device.wifi.status");
            if (null == wifiStatusSetting) {
                wifiStatusSetting = new EmptySourceSetting();
                parserState.store.put("@gnss.device.wifi.status", wifiStatusSetting);
            } else wifiStatusSetting.value = "";
            // The value was cleared before this read. If the field is missing, listeners notified
            // below see an empty status.
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                wifiStatusSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.status");
        } catch (Exception e) {
            // Errors are printed and swallowed. The pooled buffer is still released in the finally
            // block below.
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFISTATUSSentenceHandler.ProcessSentence()");
        }
    }
}
