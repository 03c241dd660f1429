/*
 * Parses one radio-model reply body and stores its value in a RadioModel kept in the parser
 * state's values map under "@gnss.radio.info.model". Later replies reset and refill the same
 * holder, and afterwards the parser is told to log that key.
 */
package radio;

import app.radio.RadioModel;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Keeps the receiver's @gnss.radio.info.model reply in the parser's extras: the value is field 3 of a GET reply
 * and field 2 of a SET reply.
 */
public class ModelHandler implements NmeaParser.SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry entry, NativeString header, NativeString body, Object data, ParserState state) {
        // The pooled buffer is released in finally, so it returns to the pool even when parsing
        // throws.
        NativeString field = NativeStringPool.getInstance().obtain();
        try {
            boolean isSet = body.startsWith("SET,");
            // A different type stored under this key fails the cast; the catch below prints that
            // and drops the sentence.
            RadioModel holder = (RadioModel) state.values.get("@gnss.radio.info.model");
            if (holder == null) {
                holder = new RadioModel();
                state.values.put("@gnss.radio.info.model", holder);
            } else {
                holder.reset();
            }
            NmeaParser parser = (NmeaParser) callbacks;
            // When the field cannot be extracted, the holder keeps whatever reset left and
            // notifyLog still runs.
            if (parser.extractField(body, field, isSet ? 2 : 3, null)) {
                holder.value = field.getValue();
            }
            parser.notifyLog("@gnss.radio.info.model");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            field.release("ModelHandler.parseSentence()");
        }
    }
}
