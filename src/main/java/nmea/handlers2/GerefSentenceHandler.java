/*
 * Parses each @GEREF sentence into the NamedValueRecord kept in the parser state store under
 * "@geref", creating it once and resetting it on later sentences. The first two fields are
 * converted from degrees to radians, the third is stored as is and the fourth is kept as a text
 * label. The record is marked valid only when all four fields are present and, for talkers other
 * than S5 and S50, when the label equals the decimal form of state.position.diffStationId. The
 * parser is then notified with the "@geref" key whatever the validity.
 */
package nmea.handlers2;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import gnss.data.NamedValueRecord;

/*
    Handler for @GEREF sentences.
 */
public class GerefSentenceHandler implements SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks nmea, HandlerEntry nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        NativeStringPool value = NativeStringPool.getInstance();
        // The pooled token holds each field in turn and is recycled through the pool in the
        // finally block.
        NativeString token = value.obtain();

        try {
            //----------------------------------------------------------------
            // (1) Retrieve or create the active NamedValueRecord instance tracked by parser state.
            //----------------------------------------------------------------
            NamedValueRecord geoRef = (NamedValueRecord)state.store.get("@geref");
            
            // Reusing one stored record means readers of "@geref" always see the latest sentence;
            // reset() clears the previous values first.
            if (geoRef == null) {
                geoRef = new NamedValueRecord();
                state.store.put("@geref", geoRef);
            } else {
                geoRef.reset();
            }

            //----------------------------------------------------------------
            // (2) Parse @GEREF fields.
            //----------------------------------------------------------------
            NmeaParser parser = (NmeaParser) nmea;
            int fieldIndex = 0;
            // applied counts the fields actually present, and validity depends on that count.
            int applied = 0;

            // Field 0 is stored in radians after conversion from degrees.
            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                geoRef.first = GeoMath.degreesToRadians(geoRef.first = token.parseDouble());
                applied++;
            }

            // Field 1 also ends up in radians; the second assignment replaces the raw value stored
            // just before it.
            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                geoRef.second = token.parseDouble();
                geoRef.second = GeoMath.degreesToRadians(token.parseDouble());
                applied++;
            }

            // Field 2 is stored without any unit conversion.
            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                geoRef.third = token.parseDouble();
                applied++;
            }

            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                geoRef.label = token.getValue();
                applied++;
            }

            // All four fields must be present; a sentence with only three gives applied 3 and
            // valid false.
            geoRef.valid = (applied == 4);

            if (geoRef.valid) {
                // The label must match the cursor position, except for S5 and S50
                if (!(parser.isTalker("S5") || parser.isTalker("S50"))) {
                    // A negative station id makes the record invalid, because no label can match
                    // it.
                    int cursorPosition = state.position.diffStationId;
                    if (cursorPosition < 0) {
                        geoRef.valid = false;
                    } else {
                        // The comparison is on text, so id 12 matches the label "12" but not
                        // "012".
                        String cursorLabel = String.valueOf(cursorPosition);
                        if (!cursorLabel.equals(geoRef.label)) {
                            geoRef.valid = false;
                        }
                    }
                }
            }

            // The parser is notified even when the record ended up invalid.
            parser.notifyLog("@geref");
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            NativeStringPool.getInstance().recycle(token, "AtGEREFSentenceHandler.ProcessSentence()");
        }
    }
}
