/*
 * Fills parserState.misc from thirteen comma-indexed fields (0 to 12), in order, using one pooled
 * NativeString as the buffer for each field. Most fields get a fixed default when extractField
 * reports them absent. Latitude and longitude are converted from degree-and-minute text into
 * signed radians. The last step increments misc.code, and unlike the HDT and RMC handlers no log
 * tag is sent. finalize returns the buffer to the pool.
 */
package app.nmea;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RmbSentenceHandler implements NmeaParser.SentenceParser {

    //Members
    private NativeString fieldReader;

    //Constructors
    public RmbSentenceHandler() {
        // The buffer is shared by every parseSentence call on this instance, so those calls must
        // not run at the same time.
        fieldReader = NativeStringPool.getInstance().obtain();
    }

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            // misc is reset before parsing, so lat and lon keep whatever reset() gives them when
            // their fields are missing or too short.
            parserState.misc.reset();
            parserState.misc.updateTimestamp();

            // Get the status
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 0, null))
            {
                // Only the first character of the field is kept. An empty field is never reached
                // here, because a missing field takes the else branch and is set to 'V'.
                parserState.misc.status = fieldReader.charAt(0);
            }
            else
            {
                parserState.misc.status = 'V';
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 1, null))
            {
                parserState.misc.magneticVar = fieldReader.parseDouble();
            }
            else
            {
                parserState.misc.magneticVar = 0;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 2, null))
            {
                parserState.misc.mode = fieldReader.charAt(0);
            }
            else
            {
                parserState.misc.mode = '?';
            }

            // getValue copies the buffer's text out as the name, so later fields that overwrite
            // fieldReader do not change it.
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 3, null))
            {
                parserState.misc.name = fieldReader.getValue();
            }
            else
            {
                parserState.misc.name = "";
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 4, null))
            {
                parserState.misc.comment = fieldReader.getValue();
            }
            else
            {
                parserState.misc.comment = "";
            }

            // Get the latitude
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 5, null) && (fieldReader.getLength() >= 6)) {

                // The first two characters are whole degrees and the rest are minutes divided by
                // 60. For example, "4807.038" gives 48 + 7.038/60 = 48.1173 degrees, which is then
                // converted to radians. The length check of at least 6 keeps the (0, 2) range
                // inside the text.
                parserState.misc.lat = fieldReader.parseDoubleRange(0, 2);
                parserState.misc.lat += fieldReader.parseDoubleRange(2, fieldReader.getLength()) / 60.0;
                parserState.misc.lat = GeoMath.degreesToRadians(parserState.misc.lat);
            }

            // Check  the LAT direction
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 6, null) && fieldReader.startsWith("S")) {
                // The sign is applied after the conversion to radians, and only when the
                // hemisphere field starts with "S". Any other value, or a missing field, leaves
                // the value positive.
                parserState.misc.lat = -parserState.misc.lat;
            }

            // Get the longitude
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 7, null) && (fieldReader.getLength() >= 7)) {

                // Longitude uses three degree digits, so it needs a length of at least 7. For
                // example, "01131.000" gives 11 + 31.000/60 = 11.5167 degrees before the
                // conversion to radians.
                parserState.misc.lon = fieldReader.parseDoubleRange(0, 3);
                parserState.misc.lon += fieldReader.parseDoubleRange(3, fieldReader.getLength()) / 60.0;
                parserState.misc.lon = GeoMath.degreesToRadians(parserState.misc.lon);
            }

            // Check the LON direction
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 8, null) && fieldReader.startsWith("W")) {
                // Only a field starting with "W" negates the longitude. It relies on lon already
                // being set above, or on the value reset() left.
                parserState.misc.lon = -parserState.misc.lon;
            }

            // Get the altitude
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 9, null))
            {
                // alt, x and y are parsed as plain decimals with no unit conversion, and each
                // falls back to 0 when its field is missing.
                parserState.misc.alt = fieldReader.parseDouble();
            }
            else {
                parserState.misc.alt = 0;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 10, null))
            {
                parserState.misc.x = fieldReader.parseDouble();
            }
            else {
                parserState.misc.x = 0;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 11, null))
            {
                parserState.misc.y = fieldReader.parseDouble();
            }
            else {
                parserState.misc.y = 0;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 12, null))
            {
                parserState.misc.valid = fieldReader.charAt(0);
            }
            else {
                // A missing validity field defaults to 'V', the same default that status uses
                // above.
                parserState.misc.valid = 'V';
            }

            //Signal that RMB Sentence has been received to the calling application
            parserState.misc.code++;

        } catch (Exception e) {
            // Fields parsed before an exception stay in misc, but code is not incremented, because
            // the increment is the last step in the try block.
            e.printStackTrace();
        }
    }

    //Destroyer
    @Override
    protected void finalize() throws Throwable {

        if (fieldReader != null) {
            // The buffer is nulled after recycling so that a repeated finalize does not return it
            // to the pool twice.
            NativeStringPool.getInstance().recycle(fieldReader, "RMBSentenceHandler.ProcessSentence()");

            fieldReader = null;
        }

        super.finalize();
    }

}
