/*
 * Fills SatelliteSentence entries in state.satellites from GSA sentences, one entry per sentence
 * within an epoch. A state.mode of 1 opens a new epoch: the parser first merges the previous
 * epoch's entries, then the list is cleared and the index restarts at zero. Later calls advance
 * the index. New entries are only added while the index is below 32, and at that cap entries
 * reporting isExpired(10000) are pruned.
 */
package app.nmea;

import app.nmea2.SatelliteSentence;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GsaHandler implements NmeaParser.SentenceParser {

	private int epochIndex;
	private NativeString reader;

	public GsaHandler() {
		epochIndex = 0;
		reader = NativeStringPool.getInstance().obtain();
	}

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
		try {
			long now = System.currentTimeMillis();

			// index management
			boolean newEpoch = state.mode == 1;
			// Setting mode to 2 makes the following calls continue this epoch until mode is set to
			// 1 again.
			state.mode = 2;
			if (newEpoch) {
				NmeaParser nmeaParser = (NmeaParser) callbacks;
				// Merging must come before the clear, or the finished epoch's satellites would be
				// lost.
				nmeaParser.mergeSatellites(state);

				epochIndex = 0;
				state.satellites.clear();
			} else {
				++epochIndex;
			}

			// try to reuse existing sentence
			SatelliteSentence s = null;
			if (epochIndex < state.satellites.size()) {
				s = state.satellites.get(epochIndex);
				s.reset();
			} else if (epochIndex < 32) {
				s = new SatelliteSentence();
				state.satellites.add2(s);
			} else {
				// try to find expired sentences
				for (int i = state.satellites.size() - 1; i >= 0; i--) {
					if (state.satellites.get(i).isExpired(10000)) {
						state.satellites.remove(i);
						if (epochIndex > 0) {
							epochIndex--;
						}
					}
				}

				if (epochIndex < 32) {
					s = new SatelliteSentence();
					state.satellites.add2(s);
				}
			}

			if (s != null) {
				s.setTimestamp(now);

				NmeaParser nmeaParser = (NmeaParser) callbacks;
				if (nmeaParser.extractField(csDataFields, reader, 0, null)) {
					s.mode = reader.charAt(0);
				}

				if (nmeaParser.extractField(csDataFields, reader, 1, null)) {
					// Converts the digit character to an int, for example '3' gives 3.
					s.fixType = reader.charAt(0) - '0';
				}

				// Fields 2 to 13 hold up to twelve PRNs, and empty slots are skipped rather than
				// stored.
				for (int i = 0; i < 12; i++) {
					if (nmeaParser.extractField(csDataFields, reader, i + 2, null)) {
						s.prns.add(reader.toInt());
					}
				}

				if (nmeaParser.extractField(csDataFields, reader, 14, null)) {
					s.pdop = reader.parseDouble();
				} else {
					s.pdop = 0;
				}

				if (nmeaParser.extractField(csDataFields, reader, 15, null)) {
					s.hdop = reader.parseDouble();
				} else {
					s.hdop = 0;
				}

				if (nmeaParser.extractField(csDataFields, reader, 16, null)) {
					s.vdop = reader.parseDouble();
				} else {
					s.vdop = 0;
				}

				if (nmeaParser.extractField(csDataFields, reader, 17, null)) {
					s.systemId = reader.toIntOr(0);
				} else {
					s.systemId = 0;
				}

				++s.code;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (reader != null) {
			NativeStringPool.getInstance().recycle(reader, "GSASentenceHandler.ProcessSentence()");
			reader = null;
		}

		super.finalize();
	}
}
