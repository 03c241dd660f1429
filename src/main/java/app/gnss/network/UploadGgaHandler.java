/*
 * Handles a reply about GGA upload: the value is taken from field 2 when the reply text starts
 * with "SET," and from field 3 otherwise. It is stored in an UploadGga object kept in the shared
 * parser state under "@gnss.network.uploadgga", and the parser is then asked to log that key. The
 * object is created once and reused. Any exception is printed and swallowed.
 */
package app.gnss.network;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.network.UploadGga;

/**
 * ATGNSSNetwork GGA handler
 *
 */
public class UploadGgaHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks parser,
                              NmeaParser.HandlerEntry handler,
                              NativeString sentence,
                              NativeString result,
                              Object extraParam,
                              ParserState state) {

        boolean bSet;
        NativeString val = NativeStringPool.getInstance().obtain();
        try {
            bSet = result.startsWith("SET,");
            UploadGga t = (UploadGga) state.values.get("@gnss.network.uploadgga");
            if (t==null) {
                t = new UploadGga();
                state.values.put("@gnss.network.uploadgga", t);
            } else {
                // Reset first so that a failed extraction shows up as an empty value.
                t.value = ""; // reset
            }
            // a SET reply carries the value one field earlier
            int nField = bSet ? 2 : 3;
            boolean bExtracted = ((NmeaParser) parser).extractField(result, val, nField, null);
            if (bExtracted) {
                t.value = val.getText();
            }
            ((NmeaParser) parser).notifyLog("@gnss.network.uploadgga");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            val.setText("");
        }
    }

}
