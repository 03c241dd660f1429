/*
 * Appends a new LatLonSentence to parserState.latLons for each sentence, after first clearing the
 * whole list if any stored entry is more than one second old. The even fields 0, 2, 4 and 6 fill
 * latitude, longitude, time and magneticVar, and each one sets its own flag when present. The odd
 * fields 1, 3, 5 and 7 are extracted and discarded, and field 8 gives the position mode. One
 * pooled NativeString serves as the buffer for every field and goes back to the pool in finalize.
 */
package app.nmea;

import app.files.GeoMath;
import app.nmea2.LatLonSentence;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class VtgSentenceHandler implements NmeaParser.SentenceParser {

    //Members
    private NativeString fieldReader;

    //Constructors
    public VtgSentenceHandler() {
        fieldReader = NativeStringPool.getInstance().obtain();
    }

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            long diff;
            // A single clock reading is used both for the staleness check and as the new entry's
            // timestamp.
            long currentTime = System.currentTimeMillis();
            boolean clear = false;
            // The loop stops at the first entry older than 1000 ms, and that one entry triggers
            // clearing the whole list. For example, at time 5000 with entries stamped 4500 and
            // 3900, the second entry's 1100 ms age clears both. An empty list leaves clear false.
            for (LatLonSentence latLonSentence : parserState.latLons) {
                diff = currentTime - latLonSentence.getTimestamp();
                if (diff > 1000) {
                    clear = true;
                }
                else {
                    clear = false;
                }
                if (clear) {
                    break;
                }
            }
            if (clear) {
                parserState.latLons.clear();
            }

            // The entry is added to the list before its fields are parsed, so an exception partway
            // through leaves a partly filled entry in latLons with code unchanged.
            LatLonSentence latLonSentence = new LatLonSentence();
            parserState.latLons.add2(latLonSentence);
            latLonSentence.setTimestamp(currentTime);

            // Get the Latitude from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 0, null)) {
                // The field is read as plain decimal degrees, with no degree/minute split, and
                // converted to radians. When the field is missing, latitude stays at its default
                // value and active stays unset.
                latLonSentence.latitude = fieldReader.parseDouble();
                latLonSentence.latitude = GeoMath.degreesToRadians(latLonSentence.latitude);
                latLonSentence.active = true;
            }

            //Unused
            ((NmeaParser) parser).extractField(sentence, fieldReader, 1, null);

            // Get the Longitude from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 2, null)) {
                latLonSentence.longitude = fieldReader.parseDouble();
                latLonSentence.longitude = GeoMath.degreesToRadians(latLonSentence.longitude);
                // longitude presence is recorded in warned, just as latitude presence is recorded
                // in active, time presence in checked and magneticVar presence in ready.
                latLonSentence.warned = true;
            }

            //Unused
            ((NmeaParser) parser).extractField(sentence, fieldReader, 3, null);

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 4, null)) {
                latLonSentence.time = fieldReader.parseDouble();
                latLonSentence.checked = true;
            }

            //Unused
            ((NmeaParser) parser).extractField(sentence, fieldReader, 5, null);

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 6, null)) {
                latLonSentence.magneticVar = fieldReader.parseDouble();
                latLonSentence.ready = true;
            }

            //Unused
            ((NmeaParser) parser).extractField(sentence, fieldReader, 7, null);

            // Get the position mode from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 8, null)) {
                // Only the first character of field 8 is stored, and posMode keeps its default
                // value when the field is absent.
                latLonSentence.posMode = fieldReader.charAt(0);
            }

            // Signal that VTG Sentence has been received to the calling application
            latLonSentence.code++;
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller gets no signal that parsing
            // stopped early.
            e.printStackTrace();
        }
    }

    //Destroyer
    @Override
    protected void finalize() throws Throwable {

        if (fieldReader != null) {
            NativeStringPool.getInstance().recycle(fieldReader, "VTGSentenceHandler.ProcessSentence()");

            // Nulling after recycling prevents a second recycle of the same buffer.
            fieldReader = null;
        }

        super.finalize();
    }

}
