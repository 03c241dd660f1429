/*
 * Fills the FlagPairSetting under "@gnss.device.enable_wifi" from a sentence. It resets the
 * setting, marks it enabled, sets selected from field index 3, and calls notifyLog with the key.
 */
package ui;

import app.settings2.FlagPairSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class EnableWifiSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            FlagPairSetting enableWifiSetting = (FlagPairSetting) parserState.store.get("@gnss.device.enable_wifi");
            if (null == enableWifiSetting) {
                enableWifiSetting = new FlagPairSetting();
                parserState.store.put("@gnss.device.enable_wifi", enableWifiSetting);
            } else enableWifiSetting.reset();
            // This runs after reset() on an existing setting. As a result, enabled is true after
            // every sentence that reaches this point, whatever field 3 holds.
            enableWifiSetting.enabled = true;
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                // A field matching "YES" sets selected to true. Any other text sets it false. A
                // missing field leaves whatever the constructor or reset() produced.
                enableWifiSetting.selected = s.contentEquals("YES");
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.enable_wifi");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEENABLEWIFISentenceHandler.ProcessSentence()");
        }
    }
}
