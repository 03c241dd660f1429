/*
 * Fills parserState.satellite from twelve indexed fields (0 to 11) of a sentence, using one pooled
 * NativeString as the buffer for each field. Fields 2 to 5 are decoded like degree-and-minute
 * coordinates with hemisphere signs, and field 8 is split into system, signal and prn numbers.
 * Missing fields fall back to fixed defaults or to the values from reset(). The code counter is
 * incremented and a log tag is sent only when no exception interrupts parsing.
 */
package app.nmea;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RmcSentenceHandler implements NmeaParser.SentenceParser {

    //Members
    private NativeString fieldReader;

    //Constructors
    public RmcSentenceHandler() {
        // The pooled buffer is reused for every field of every call, so parseSentence calls on one
        // instance must not run concurrently.
        fieldReader = NativeStringPool.getInstance().obtain();
    }

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            // reset() runs first, so time, elevation, azimuth, system, signal and prn keep their
            // reset values when their fields are missing.
            parserState.satellite.reset();
            parserState.satellite.updateTimestamp();

            // Get the timestamp from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 0, null))
            {
                // time.parse reads directly from the shared buffer, so it must finish before the
                // next extractField overwrites fieldReader.
                parserState.satellite.time.parse(fieldReader);
            }

            // Get the status from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 1, null))
            {
                parserState.satellite.status = fieldReader.charAt(0);
            }
            else
            {
                parserState.satellite.status = 'V';
            }

            // Get the elevation from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 2, null) && (fieldReader.getLength() >= 6)) {

                // Two degree digits, then minutes. For example, "4807.038" gives 48 + 7.038/60 =
                // 48.1173, which is then converted to radians. Fields shorter than 6 characters
                // are skipped entirely.
                parserState.satellite.elevation = fieldReader.parseDoubleRange(0, 2);
                parserState.satellite.elevation += fieldReader.parseDoubleRange(2, fieldReader.getLength()) / 60.0;
                parserState.satellite.elevation = GeoMath.degreesToRadians(parserState.satellite.elevation);
            }

            // Check elevation direction from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 3, null) && fieldReader.startsWith("S")) {
                // The elevation is negated only when field 3 starts with "S". This happens after
                // the conversion to radians, so the sign applies to the radian value.
                parserState.satellite.elevation = -parserState.satellite.elevation;
            }

            // Get the azimuth from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 4, null) && (fieldReader.getLength() >= 7)) {

                // Three degree digits, so a length of at least 7 is required. For example,
                // "01131.000" gives 11 + 31/60 = 11.5167 degrees before the conversion to radians.
                parserState.satellite.azimuth = fieldReader.parseDoubleRange(0, 3);
                parserState.satellite.azimuth += fieldReader.parseDoubleRange(3, fieldReader.getLength()) / 60.0;
                parserState.satellite.azimuth = GeoMath.degreesToRadians(parserState.satellite.azimuth);
            }

            // Check azimuth direction from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 5, null) && fieldReader.startsWith("W")) {
                parserState.satellite.azimuth = -parserState.satellite.azimuth;
            }

            // Get the SNR from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 6, null))
            {
                // tracked follows only whether field 6 is present, so a present field reading 0
                // still counts as tracked.
                parserState.satellite.snr = fieldReader.parseDouble();
                parserState.satellite.tracked = true;
            }
            else {
                parserState.satellite.snr = 0;
                parserState.satellite.tracked = false;
            }

            // Get the DOPPLER from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 7, null))
            {
                parserState.satellite.doppler = fieldReader.parseDouble();
            }
            else {
                parserState.satellite.doppler = 0;
            }

            // Get the SID from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 8, null) && (fieldReader.getLength() >= 6)) {

                // The first six characters are read as three two-digit numbers. For example,
                // "010207" gives system 1, signal 2 and prn 7 + 2000 = 2007. Any characters after
                // the sixth are ignored.
                parserState.satellite.system = fieldReader.parseIntRange(0, 2);
                parserState.satellite.signal = fieldReader.parseIntRange(2, 4);
                parserState.satellite.prn = fieldReader.parseIntRange(4, 6);
                parserState.satellite.prn += 2000;
            }

            // Get the PSEUDORANGE from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 9, null))
            {
                parserState.satellite.pseudorange = fieldReader.parseDouble();
            }
            else {
                parserState.satellite.pseudorange = 0;
            }

            // Check pseudorange direction from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 10, null) && fieldReader.startsWith("W")) {
                // Field 10 negates the pseudorange when it starts with "W". If field 9 was
                // missing, the value is 0 and stays 0.
                parserState.satellite.pseudorange = -parserState.satellite.pseudorange;
            }

            // Get the TYPE from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 11, null))
            {
                parserState.satellite.type = fieldReader.charAt(0);
            }
            else {
                // 'N' is the type used when field 11 is absent.
                parserState.satellite.type = 'N';
            }

            // Signal that RMC Sentence has been received to the calling application
            parserState.satellite.code++;
            ((NmeaParser) parser).notifyLog("nmea-$rmc");
        } catch (Exception e) {
            // An exception leaves earlier fields filled but skips both code++ and notifyLog, since
            // they come last in the try block.
            e.printStackTrace();
        }
    }

    //Destroyer
    @Override
    protected void finalize() throws Throwable {

        if (fieldReader != null) {
            // Nulling after recycling keeps the buffer from being returned to the pool twice.
            NativeStringPool.getInstance().recycle(fieldReader, "RMCSentenceHandler.ProcessSentence()");

            fieldReader = null;
        }

        super.finalize();
    }

}
