/*
 * Parses each @GESNR sentence into the SatelliteList kept in the parser state store under
 * "@gesnr", creating it once and resetting it on later sentences, so the list holds only the
 * current sentence's satellites. Field 0 gives a satellite count. Each satellite then takes four
 * consecutive fields: PRN, elevation, azimuth and SNR. Entries are added until the count runs out
 * or a field is missing, and the parser is then notified with the "@gesnr" key.
 */
package nmea.handlers2;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import gnss.data.SatelliteList;

/*
    Handler for @GESNR sentences.
 */
public class GesnrSentenceHandler implements SentenceParser {
    @Override
    public void parseSentence(NmeaParserCallbacks nmea, HandlerEntry nmeaIn, NativeString tagBuffer, NativeString sentence, Object stream, ParserState state) {
        NativeStringPool value = NativeStringPool.getInstance();
        // One pooled token is reused for the count and every satellite field, and it is released
        // in the finally block.
        NativeString token = value.obtain();

        try {
            //----------------------------------------------------------------
            // (1) Retrieve or create the active SatelliteList instance tracked by parser state.
            //----------------------------------------------------------------
            SatelliteList satelliteList = (SatelliteList)state.store.get("@gesnr");
            
            // reset() on a reused list keeps entries from an earlier sentence from mixing with
            // this one's.
            if (satelliteList == null) {
                satelliteList = new SatelliteList();
                state.store.put("@gesnr", satelliteList);
            } else {
                satelliteList.reset();
            }

            //----------------------------------------------------------------
            // (2) Parse @GESNR fields.
            //----------------------------------------------------------------
            NmeaParser parser = (NmeaParser) nmea;
            int fieldIndex = 0;

            // Without a count field the list stays empty, but the parser is still notified.
            if (parser.extractField(sentence, token, fieldIndex++, null)) {
                // A non-numeric count becomes 0, and a zero or negative count adds no entries.
                int count = token.toIntOr(0);
                // Satellite k, counting from 0, occupies fields 1+4k to 4+4k; a count of 2 reads
                // fields 1 to 4 and then 5 to 8.
                int satIndex = 1;

                for (; count > 0; --count) {
                    short prn = 0;

                    // A missing field ends the whole loop. Satellites already added are kept, and
                    // the partly read one is dropped; for example, a count of 3 with fields only
                    // up to 9 yields two entries.
                    if (parser.extractField(sentence, token, satIndex++, null)) {
                        prn = token.toShort();
                    } else {
                        break;
                    }

                    float elevation = 0;
                    if (parser.extractField(sentence, token, satIndex++, null)) {
                        // Non-numeric elevation, azimuth or SNR text becomes 0, cast down to
                        // float.
                        double value_ = token.parseDoubleOr(0);
                        elevation = (float)value_;
                    } else {
                        break;
                    }

                    float azimuth = 0;
                    if (parser.extractField(sentence, token, satIndex++, null)) {
                        double value_ = token.parseDoubleOr(0);
                        azimuth = (float)value_;
                    } else {
                        break;
                    }

                    float snr = 0;
                    if (parser.extractField(sentence, token, satIndex++, null)) {
                        double value_ = token.parseDoubleOr(0);
                        snr = (float)value_;
                    } else {
                        break;
                    }

                    // A new entry is created per satellite, so no two list slots share an object.
                    SatelliteList.SatelliteEntry satellite = new SatelliteList.SatelliteEntry();
                    satellite.prn = (short)(prn & 0xffff);
                    satellite.elevation = elevation;
                    satellite.azimuth = azimuth;
                    satellite.snr = snr;

                    satelliteList.entries.add(satellite);
                }
            }

            parser.notifyLog("@gesnr");
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            token.release("AtGESNRSentenceHandler.ProcessSentence()");
        }
    }
}
