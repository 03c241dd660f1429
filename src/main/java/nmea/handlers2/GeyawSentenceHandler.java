/*
 * Parses each @GEYAW sentence into the Measurement kept in the parser state store under "@geyaw",
 * creating it once and resetting it on later sentences. Field 0 is a yaw reading: the raw value
 * goes into the east slot, and the value plus a static offset, wrapped by GeoMath.wrapDegrees,
 * goes into the value slot. Field 1 goes into the north slot. The offset is shared by every
 * handler instance and changed only through setYawOffset. Each sentence is stamped with the
 * receipt time, and the parser is then notified with the "@geyaw" key.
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
import gnss.data.Measurement;

/*
    Handler for @GEYAW sentences.
 */
public class GeyawSentenceHandler implements SentenceParser {
    /**
     * Being static, one offset applies to every instance and every parser; it is stored already
     * wrapped.
     */
    private static double yawOffset = 0;

    /**
     * Sets the offset added to incoming GEYAW yaw angles; NaN resets it to 0.
     *
     * @param offsetDegrees  yaw offset to add to incoming readings
     * */
    public static void setYawOffset(double offsetDegrees) {
        // NaN clears the offset to 0, and any other value is wrapped before it is stored.
        if (!Double.isNaN(offsetDegrees)) {
            yawOffset = GeoMath.wrapDegrees(offsetDegrees);
        } else {
            yawOffset = 0d;
        }
    }

    @Override
    public void parseSentence(NmeaParserCallbacks nmea, HandlerEntry nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        NativeStringPool pool = NativeStringPool.getInstance();
        // The pooled token holds each field in turn and is released in the finally block.
        NativeString token = pool.obtain();

        try {
            //----------------------------------------------------------------
            // (1) Retrieve or create the cached Measurement instance.
            //----------------------------------------------------------------
            Measurement measurement = (Measurement)state.store.get("@geyaw");
            
            // Reusing the stored Measurement keeps one object per parser state, and reset() clears
            // the previous sentence's values.
            if (measurement == null) {
                measurement = new Measurement();
                state.store.put("@geyaw", measurement);
            } else {
                measurement.reset();
            }

            //----------------------------------------------------------------
            // (2) Parse @GEYAW fields.
            //----------------------------------------------------------------
            NmeaParser parser = (NmeaParser) nmea;
            int fieldIndex = 0;

            // When field 0 is absent, neither east nor value is set, so both keep what reset()
            // left.
            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                // Defaulting to NaN rather than 0 lets non-numeric text stay distinguishable from
                // a real zero, and NaN skips the offset step.
                double yaw = token.parseDoubleOr(Double.NaN);
                // Apply the offset and normalize.
                double converted = Double.isNaN(yaw)
                        ? Double.NaN
                        : GeoMath.wrapDegrees(yawOffset + yaw);
                // With yaw 350 and offset 20, east stores 350 and value stores wrapDegrees(370).
                measurement.setEast(yaw);
                measurement.setValue(converted);
            }

            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                // Field 1 likewise becomes NaN when it is not numeric.
                measurement.setNorth(token.parseDoubleOr(Double.NaN));
            }

            //----------------------------------------------------------------
            // (3) Stamp the receipt time.
            //----------------------------------------------------------------
            measurement.setTimestamp(System.currentTimeMillis());
            // Notification comes after the timestamp, so the stored measurement is complete when
            // "@geyaw" is reported.
            parser.notifyLog("@geyaw");
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            token.release("AtGEYAWESentenceHandler.ProcessSentence()");
        }
    }
}
