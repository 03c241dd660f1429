/*
 * Stores field index 3 of a Wi-Fi available-mode sentence in the EmptyFilterSetting under
 * "@gnss.device.wifi.available_mode", then calls notifyLog with that key. The setting is created
 * on first use and cleared on later sentences.
 */
package ui;

import app.settings2.EmptyFilterSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiAvailableModeSentenceHandler implements NmeaParser.SentenceParser {


    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        // The pooled buffer holds the extracted field. The finally block below gives it back on
        // both paths.
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            EmptyFilterSetting wifiAvailableModeSetting = (EmptyFilterSetting) parserState.store.get("@gnss.device.wifi.available_mode");
            if (null == wifiAvailableModeSetting) {
                wifiAvailableModeSetting = new EmptyFilterSetting();
                parserState.store.put("@gnss.device.wifi.available_mode", wifiAvailableModeSetting);
            } else wifiAvailableModeSetting.value = "";
            // Unlike the mode and password handlers, this one always reads field 3, whether or not
            // the sentence starts with "SET,".
            if (((NmeaParser) callbacks).extractField(sentence, s, 3, null)) {
                wifiAvailableModeSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.available_mode");
        } catch (Exception e) {
            // Swallowed exceptions mean a malformed sentence only prints a trace, and the previous
            // value has already been cleared by then.
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFIAVAILABLEMODESentenceHandler.ProcessSentence()");
        }
    }
}
