/*
 * Handles a device sentence by storing its fourth field as the model text in the shared parser
 * store, then notifying listeners of that key. A pooled native string holds the field and is
 * handed back to the pool afterwards. Exceptions are printed and swallowed.
 */
package ui;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import app.settings2.BlankTextHolder;
import app.text.NativeString;
import app.text.NativeStringPool;

public class ModelHandler implements NmeaParser.SentenceParser {
    public ModelHandler() {
    }

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString rawSentence, NativeString sentence, Object userData, ParserState state) {
        NativeString temp = NativeStringPool.getInstance().obtain();
        try {
            // A new holder is created and stored once. A reused one is reset to empty, so a
            // missing field never leaves an older model behind.
            BlankTextHolder holder = (BlankTextHolder) state.store.get("@gnss.device.info.model");
            if (holder == null) {
                holder = new BlankTextHolder();
                state.store.put("@gnss.device.info.model", holder);
            } else {
                holder.text = "";
            }
            NmeaParser parser = (NmeaParser) callbacks;
            if (parser.extractField(sentence, temp, 3, null)) {
                holder.text = temp.getValue();
            }
            // Runs whether or not the field was found.
            parser.notifyLog("@gnss.device.info.model");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The string is returned through the pool's recycle call, and the finally block makes
            // this run on every path.
            NativeStringPool.getInstance().recycle(temp, "AtGNSSDEVICEINFOMODELSentenceHandler.ProcessSentence()");
        }
    }
}
