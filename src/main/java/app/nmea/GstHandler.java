/*
 * Appends one StdDevSentence per GST sentence to state.stdDevs, stamped with the current time.
 * Before appending, it drops the whole list if any existing entry is more than 1000 ms old. Fields
 * 0 to 7 are read through the NmeaParser into a pooled reader kept for the handler's lifetime.
 * Each present numeric field is stored as a float and sets its own boolean flag.
 */
package app.nmea;

import app.nmea2.StdDevSentence;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import java.util.Iterator;

public class GstHandler implements NmeaParser.SentenceParser {

	private NativeString reader;

	public GstHandler() {
		reader = NativeStringPool.getInstance().obtain();
	}

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
		try {
			long now = System.currentTimeMillis();

			// The loop stops at the first stale entry, and an empty list leaves stale false, so
			// nothing is cleared. Entries 300 ms and 1200 ms old, for example, clear the whole
			// list.
			boolean stale = false;
			Iterator<StdDevSentence> iterator = state.stdDevs.iterator();
			while (iterator.hasNext()) {
				StdDevSentence ss = iterator.next();
				stale = (now - ss.getTimestamp()) > 1000;
				if (stale) {
					break;
				}
			}

			if (stale) {
				state.stdDevs.clear();
			}

			// A new object is always created, so within one second the list grows by one entry per
			// sentence.
			StdDevSentence s = new StdDevSentence();
			state.stdDevs.add2(s);

			s.setTimestamp(now);

			NmeaParser nmeaParser = (NmeaParser) callbacks;
			if (nmeaParser.extractField(csDataFields, reader, 0, null)) {
				// Field 0 is parsed into s.time, and when it is absent its flag keeps the new
				// object's initial value, unlike fields 1 to 7 whose flags are set false.
				s.time.parse(reader);
				s.latValid = true;
			}

			if (nmeaParser.extractField(csDataFields, reader, 1, null)) {
				s.stdLat = (float) reader.parseDouble();
				s.lonValid = true;
			} else {
				s.lonValid = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 2, null)) {
				s.stdLon = (float) reader.parseDouble();
				s.altValid = true;
			} else {
				s.altValid = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 3, null)) {
				reader.parseDouble();
				s.majorValid = true;
			} else {
				s.majorValid = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 4, null)) {
				s.stdAlt = (float) reader.parseDouble();
				s.minorValid = true;
			} else {
				s.minorValid = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 5, null)) {
				s.stdSemiMajor = (float) reader.parseDouble();
				s.orientValid = true;
			} else {
				s.orientValid = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 6, null)) {
				s.stdSemiMinor = (float) reader.parseDouble();
				s.checksumOk = true;
			} else {
				s.checksumOk = false;
			}

			if (nmeaParser.extractField(csDataFields, reader, 7, null)) {
				s.orientation = (float) reader.parseDouble();
				s.complete = true;
			} else {
				s.complete = false;
			}

			++s.code;
		} catch (Exception ex) {
			// Errors are printed and swallowed, and the partly filled entry stays in the list
			// because it was added before parsing.
			ex.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (reader != null) {
			NativeStringPool.getInstance().recycle(reader, "GSTSentenceHandler.ProcessSentence()");
			reader = null;
		}

		super.finalize();
	}
}
