/*
 * Parses a semicolon-separated position record into state.fix. The text before the first semicolon
 * becomes the time, and the text after it is split into comma fields by the NmeaParser and copied
 * into the fix index by index. The fix is reset on entry and bracketed by beginUpdate and an
 * incremented code on success. It is reset again if anything throws. One pooled NativeString,
 * taken in the constructor and returned in finalize, is the scratch reader for every field.
 */
package app.nmea;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BestPosHandler implements NmeaParser.SentenceParser {

	/**
	 * Scratch buffer refilled by each extractField call, so its content is only valid until the
	 * next field is read.
	 */
	private NativeString reader;

	public BestPosHandler() {
		reader = NativeStringPool.getInstance().obtain();
	}

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
		try {
			// Clearing first means each early return below leaves an empty fix rather than the
			// previous record's values.
			state.fix.reset();
			// For example "H1;a,b" gives parts {"H1","a,b"}, while input with no semicolon yields
			// one part and returns.
			String[] parts = csDataFields.getValue().split(";");
			if (parts.length < 2) {
				return;
			}

			// The caller's buffer is overwritten with the body, so splitFields and the field
			// indexes below count from the first comma field after the semicolon.
			csDataFields.set(parts[1]);
			if (csDataFields.isEmptyValue()) {
				return;
			}

			state.fix.beginUpdate();

			NmeaParser p = (NmeaParser) callbacks;
			p.splitFields(csDataFields);
			// The whole header text before the semicolon is stored as time without being parsed.
			state.fix.time = parts[0];

			// Every branch writes either the parsed value or zero or empty, so no field carries
			// data over from an earlier record.
			if (p.extractField(csDataFields, reader, 0, null)) {
				state.fix.date = reader.getValue();
			} else {
				state.fix.date = "";
			}

			if (p.extractField(csDataFields, reader, 1, null)) {
				state.fix.status = reader.getValue();
			} else {
				state.fix.status = "";
			}

			// Latitude and longitude pass through GeoMath.degreesToRadians before storing, while
			// the other numeric fields keep their parsed values.
			if (p.extractField(csDataFields, reader, 2, null)) {
				state.fix.latitude = reader.parseDouble();
				state.fix.latitude = GeoMath.degreesToRadians(state.fix.latitude);
			} else {
				state.fix.latitude = 0;
			}

			if (p.extractField(csDataFields, reader, 3, null)) {
				state.fix.longitude = reader.parseDouble();
				state.fix.longitude = GeoMath.degreesToRadians(state.fix.longitude);
			} else {
				state.fix.longitude = 0;
			}

			if (p.extractField(csDataFields, reader, 4, null)) {
				state.fix.altitude = reader.parseDouble();
			} else {
				state.fix.altitude = 0;
			}

			if (p.extractField(csDataFields, reader, 5, null)) {
				state.fix.speed = reader.parseDouble();
			} else {
				state.fix.speed = 0;
			}

			if (p.extractField(csDataFields, reader, 6, null)) {
				state.fix.mode = reader.getValue();
			} else {
				state.fix.mode = "";
			}

			if (p.extractField(csDataFields, reader, 7, null)) {
				state.fix.hdop = reader.parseDouble();
			} else {
				state.fix.hdop = 0;
			}

			if (p.extractField(csDataFields, reader, 8, null)) {
				state.fix.vdop = reader.parseDouble();
			} else {
				state.fix.vdop = 0;
			}

			if (p.extractField(csDataFields, reader, 9, null)) {
				state.fix.pdop = reader.parseDouble();
			} else {
				state.fix.pdop = 0;
			}

			if (p.extractField(csDataFields, reader, 10, null)) {
				state.fix.sentenceId = reader.getValue();
			} else {
				state.fix.sentenceId = "";
			}

			if (p.extractField(csDataFields, reader, 11, null)) {
				state.fix.course = reader.parseDouble();
			} else {
				state.fix.course = 0;
			}

			if (p.extractField(csDataFields, reader, 12, null)) {
				state.fix.magneticVariation = reader.parseDouble();
			} else {
				state.fix.magneticVariation = 0;
			}

			if (p.extractField(csDataFields, reader, 13, null)) {
				state.fix.satellites = reader.toInt();
			} else {
				state.fix.satellites = 0;
			}

			if (p.extractField(csDataFields, reader, 14, null)) {
				state.fix.fixQuality = reader.toInt();
			} else {
				state.fix.fixQuality = 0;
			}

			if (p.extractField(csDataFields, reader, 15, null)) {
				state.fix.checksumOk = reader.toInt();
			} else {
				state.fix.checksumOk = 0;
			}

			if (p.extractField(csDataFields, reader, 16, null)) {
				state.fix.lapCount = reader.toInt();
			} else {
				state.fix.lapCount = 0;
			}

			// These three fields are read with parseHex instead of decimal parsing.
			if (p.extractField(csDataFields, reader, 18, null)) {
				state.fix.ageCount = reader.parseHex();
			} else {
				state.fix.ageCount = 0;
			}

			if (p.extractField(csDataFields, reader, 19, null)) {
				state.fix.stationCount = reader.parseHex();
			} else {
				state.fix.stationCount = 0;
			}

			if (p.extractField(csDataFields, reader, 20, null)) {
				state.fix.flags = reader.parseHex();
			} else {
				state.fix.flags = 0;
			}

			// Incremented only after all fields are written, so a changed code signals a
			// completely filled new fix.
			++state.fix.code;
		} catch (Exception ex) {
			// Failures are printed and the fix is cleared, so no half-filled fix remains, and code
			// is not incremented.
			ex.printStackTrace();
			state.fix.reset();
		}
	}

	/**
	 * Returns the pooled reader when the handler is garbage-collected; nulling it stops a repeated
	 * finalize from recycling it twice.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (reader != null) {
			NativeStringPool.getInstance().recycle(reader, "BESTPOSASentenceHandler.ProcessSentence()");
			reader = null;
		}

		super.finalize();
	}
}
