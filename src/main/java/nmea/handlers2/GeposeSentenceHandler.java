/*
 * Turns each @GEPOSE sentence into the single GeoPose record kept in the parser state store under
 * "@gepose", so later sentences update the same object. The first sentence creates and stores the
 * record; each later one resets it. Sensor data from a "$sensor" entry is then merged in, and
 * pitch, roll, yaw, altitude, the lock and ready flags and azimuth are read from fixed field
 * positions. The record is stamped with the receipt time, and the parser is notified with the
 * "@gepose" key. A profiler section brackets the work, and a pooled token is used for the fields
 * and returned in the outer finally.
 */
package nmea.handlers2;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import gnss.data.GeoPose;
import app.log.Logger2;
import sensor.SensorInfo;

/*
    Handler for @GEPOSE sentences.
 */
public class GeposeSentenceHandler implements SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks nmea, HandlerEntry nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        NativeStringPool value = NativeStringPool.getInstance();
        // The token is a scratch buffer reused for every field extraction; the outer finally
        // returns it to the pool on every path, including exceptions.
        NativeString token = value.obtain();

        try {
            //----------------------------------------------------------------
            // (1) Retrieve or create the active GeoPose instance tracked by parser state.
            //----------------------------------------------------------------
            GeoPose geoPose = (GeoPose)state.store.get("@gepose");
            // The profiler stays null until a GeoPose exists, because it comes from the record
            // itself.
            Logger2 profiler = null;

            try {
                // A fresh record needs no reset; storing it now lets the next sentence find it and
                // take the reset branch instead.
                if (geoPose == null) {
                    geoPose = new GeoPose();
                    state.store.put("@gepose", geoPose);
                    profiler = geoPose.getProfiler();
                    profiler.begin("ProcessSentence");
                } else {
                    // The profiler section opens before reset(), so the reset time is included in
                    // the measured section.
                    profiler = geoPose.getProfiler();
                    profiler.begin("ProcessSentence");

                    //----------------------------------------------------------------
                    // (2) Reset mutable telemetry slots for the new epoch.
                    //----------------------------------------------------------------
                    geoPose.reset();
                }

                //----------------------------------------------------------------
                // (3) Pull any additional sensor data gathered during parsing.
                //----------------------------------------------------------------
                SensorInfo sensorHandler = (SensorInfo) state.store.get("$sensor");
                // The copy happens only when a "$sensor" entry exists and reports itself present.
                // Because it runs after reset(), this sentence's reset cannot overwrite the copied
                // values.
                if (sensorHandler != null && sensorHandler.present) {
                    geoPose.copySensorData(sensorHandler);
                }

                //----------------------------------------------------------------
                // (4) Parse @GEPOSE fields.
                //----------------------------------------------------------------
                NmeaParser parser = (NmeaParser) nmea;
                // fieldIndex is advanced even for skipped fields, so positions stay fixed: 0
                // unused, 1 pitch, 2 roll, 3 yaw, 4 altitude, 5 locked, 6 ready, 7 and 8 unused, 9
                // azimuth.
                int fieldIndex = 0;

                // field not used
                parser.extractField(sentence, token, fieldIndex++, null);

                // When a field is absent its setter is not called, so the record keeps what the
                // constructor or reset() left. A field that is present but not numeric is stored
                // as 0.
                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    double pitch = token.parseDoubleOr(0);
                    geoPose.setPitch(pitch);
                }

                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    double roll = token.parseDoubleOr(0);
                    geoPose.setRoll(roll);
                }

                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    double yaw = token.parseDoubleOr(0);
                    geoPose.setYaw(yaw);
                }

                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    double height = token.parseDoubleOr(0);
                    geoPose.setAltitude(height);
                }

                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    // Any nonzero integer counts as true; for example "2" sets locked, while
                    // non-numeric text becomes 0 and clears it.
                    int locked = token.toIntOr(0);
                    geoPose.setLocked(locked != 0);
                }

                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    int ready = token.toIntOr(0);
                    geoPose.setReady(ready != 0);
                }

                // fields not used
                parser.extractField(sentence, token, fieldIndex++, null);
                parser.extractField(sentence, token, fieldIndex++, null);

                // Azimuth gets -1 both when the field is absent and when it is not numeric, unlike
                // the other fields, which fall back to 0.
                if (parser.extractField(sentence, token, fieldIndex++, null)) {
                    double azimuth = token.parseDoubleOr(-1);
                    geoPose.setAzimuth(azimuth);
                } else {
                    geoPose.setAzimuth(-1d);
                }

                //----------------------------------------------------------------
                // (5) Stamp the receipt time.
                //----------------------------------------------------------------
                geoPose.setTimestamp(System.currentTimeMillis());
            } catch(Exception e) {
                // Parsing errors are printed and not rethrown, so the profiler section is still
                // closed and the parser is still notified below.
                e.printStackTrace();
            } finally {
                // Closes the section opened in either branch above.
                profiler.end("ProcessSentence");
            }
            //--------------------------------------------------------------------
            // (6) Pass the @GEPOSE key to the parser.
            //--------------------------------------------------------------------
            ((NmeaParser) nmea).notifyLog("@gepose");
        } catch(Exception e) {
            // This outer handler covers failures in the store lookup or cast and in the
            // notification.
            e.printStackTrace();
        } finally {
            // Returns the pooled token obtained at the top.
            token.release("AtGEPOSESentenceHandler.ProcessSentence()");
        }
    }
}
