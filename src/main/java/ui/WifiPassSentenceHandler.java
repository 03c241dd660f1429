/*
 * Reads a Wi-Fi password into the EmptyPrefixSetting under "@gnss.device.wifi.pass" and calls
 * notifyLog with that key. The value comes from field 2 or field 3, chosen by a leading "SET,".
 */
package ui;

import app.settings2.EmptyPrefixSetting;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class WifiPassSentenceHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceId, NativeString sentence, Object userData, ParserState parserState) {
        NativeString s = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = false;
            // Only the sentence text is inspected. Without the exact prefix "SET,", the value is
            // taken from index 3.
            if (sentence.startsWith("SET,")) isSet = true;
            EmptyPrefixSetting wifiPassSetting = (EmptyPrefixSetting) parserState.store.get("@gnss.device.wifi.pass");
            if (null == wifiPassSetting) {
                wifiPassSetting = new EmptyPrefixSetting();
                parserState.store.put("@gnss.device.wifi.pass", wifiPassSetting);
            } else wifiPassSetting.value = "";
            // a sentence starting with "SET," carries the value in field 2
            int index = 3;
            if (isSet) index = 2;
            // If the chosen field is missing, the password value stays as the empty string set
            // when the existing setting was reused.
            if (((NmeaParser) callbacks).extractField(sentence, s, index, null)) {

                wifiPassSetting.value = s.getValue();
            }
            ((NmeaParser) callbacks).notifyLog("@gnss.device.wifi.pass");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release("AtGNSSDEVICEWIFIPASSSentenceHandler.ProcessSentence()");
        }
    }
}
