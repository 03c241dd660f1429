/*
 * Turns GSV sentences into SatelliteViewSentence entries in state.satelliteViews, each holding up
 * to four ShortFieldSet satellites. The talker is matched against hashes computed once in the
 * constructor and confirmed by comparing the id text, which gives a system code; unknown talkers
 * are ignored. An entry with the same code, message number and signal id is reused. Other entries
 * older than ten periods of the gap between calls are removed.
 */
package app.nmea;

import app.nmea2.SatelliteViewSentence;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.ShortFieldSet;

public class GsvHandler implements NmeaParser.SentenceParser {

	/**
	 * Time of the previous call; starting at -1 makes the first gap so large that nothing expires
	 * on that call.
	 */
	private long lastTimeMillis;
	private NativeString reader;

	protected int gpsTalkerId;
	protected int glonassTalkerId;
	protected int bdsTalkerId;
	protected int gbTalkerId;
	protected int galileoTalkerId;
	protected int navicTalkerId;
    protected int qzssTalkerId;

	public GsvHandler() {
		lastTimeMillis = -1;
		reader = NativeStringPool.getInstance().obtain();

		// Temporary pooled string used only to compute the hashes, returned in finally even if
		// hashing throws.
		NativeString id = NativeStringPool.getInstance().obtain();
		try {
			try {
				id.set("GPGSV");
				gpsTalkerId = id.hash('$');

				id.set("GLGSV");
				glonassTalkerId = id.hash('$');

				id.set("BDGSV");
				bdsTalkerId = id.hash('$');

				id.set("GBGSV");
				gbTalkerId = id.hash('$');

				id.set("GAGSV");
				galileoTalkerId = id.hash('$');

				id.set("GIGSV");
				navicTalkerId = id.hash('$');

                id.set("GQGSV");
                qzssTalkerId = id.hash('$');
			} catch (Exception ex) {
				throw ex;
			}
		} finally {
			id.recycle();
		}
	}

	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString id, NativeString csDataFields, Object sentence, ParserState state) {
		try {
			long now = System.currentTimeMillis();
			long diff = now - lastTimeMillis;
			// Updated before the talker check, so calls for ignored talkers also set the next gap.
			lastTimeMillis = now;

			int mid = 0;
			if ((handler.sentenceId == gpsTalkerId && id.contentEquals("GPGSV"))) {
				mid = 1;
			} else if (handler.sentenceId == glonassTalkerId && id.contentEquals("GLGSV")) {
				mid = 2;
			} else if ((handler.sentenceId == bdsTalkerId && id.contentEquals("BDGSV")) || (handler.sentenceId == gbTalkerId && id.contentEquals("GBGSV"))) {
				mid = 4;
			} else if (handler.sentenceId == galileoTalkerId && id.contentEquals("GAGSV")) {
				mid = 3;
			} else if (handler.sentenceId == navicTalkerId && id.contentEquals("GIGSV")) {
                mid = 6;
		    } else if (handler.sentenceId == qzssTalkerId && id.contentEquals("GQGSV")) {
                mid = 5;
            }

			if (mid == 0) {
				return;
			}

			// Commas count fields minus one. Three header fields plus four blocks of four give 19
			// fields, 18 commas and rem (18-2)%4 = 0. One extra field gives 19 commas and rem 1,
			// and index 19, the last field, is read as the signal id.
			int fieldCount = csDataFields.countChar(',');

			// an extra field after the satellite blocks carries the signal id
			int rem = (fieldCount - 3 + 1) % 4;
			short sig = 0;

			boolean[] emptyFlags= new boolean[1];
			NmeaParser nmeaParser = (NmeaParser) callbacks;
			if (rem == 1) {
				if (nmeaParser.extractField(csDataFields, reader, fieldCount, null)) {
					sig = reader.toShortOr((short) 0);
				}
			}

			int sats = 0;
			if (nmeaParser.extractField(csDataFields, reader, 0, null)) {
				sats = reader.toInt();
				// A count below 1 stops here without touching the list, while an absent field
				// leaves sats at 0 and continues.
				if (sats < 1) {
					return;
				}
			}

			int num = 0;
			if (nmeaParser.extractField(csDataFields, reader, 1, null)) {
				num = reader.toInt();
			}

			// Rounds the gap up to whole seconds and multiplies by ten. A 1000 ms gap gives 1.999,
			// ceil 2, so entries older than 20000 ms are removed.
			double period = diff + 999;
			period /= 1000.0;

			// views older than ten reporting periods are dropped
			long periodMillis = (long) (Math.ceil(period) * 1000.0 * 10.0);
			SatelliteViewSentence s = null;

			// Runs backwards so remove(i) does not shift entries not yet visited. Only the first
			// match from the end is reused, and later matches can expire like any other entry.
			for (int i = state.satelliteViews.size() - 1; i >= 0; i--) {
				SatelliteViewSentence ss = state.satelliteViews.get(i);
				if ((s == null) && (ss.messageCount == mid) && (ss.messageIndex == num) && (ss.signalId == sig)) {
					ss.reset();
					s = ss;
				}

				if (ss != s) {
					if ((now - ss.sequence) > periodMillis) {
						state.satelliteViews.remove(i);
					}
				}
			}

			if (s == null) {
				s = new SatelliteViewSentence();
				state.satelliteViews.add2(s);
			}

			s.setTimestamp(now);
			s.sequence = now;
			s.messageCount = (short) mid;
			s.signalId = sig;
			s.messageIndex = num;
			s.satellitesInView = sats;

			if (nmeaParser.extractField(csDataFields, reader, 2, null)) {
				s.satelliteCount = reader.toShort();
			}

			for (int i = 0; i < 4; i++) {
				// A missing or non-positive PRN ends the block scan, so any blocks after it are
				// ignored.
				short prn = -1;
				if (nmeaParser.extractField(csDataFields, reader, 3 + i * 4, emptyFlags)) {
					prn = reader.toShort();
				}

				short elevation = 0;
				if (nmeaParser.extractField(csDataFields, reader, 4 + i * 4, null)) {
					elevation = reader.toShort();
				}

				short azimuth = 0;
				if (nmeaParser.extractField(csDataFields, reader, 5 + i * 4, null)) {
					azimuth = reader.toShort();
				}

				short snr = 0;
				if (nmeaParser.extractField(csDataFields, reader, 6 + i * 4, null)) {
					double d = reader.parseDoubleOr(0);
					// Only an SNR in [0,100) is kept, rounded up, so 35.2 gives 36; any other
					// value stays 0.
					if ((d >= 0) && (d < 100))
					{
						d = Math.ceil(d);
						snr = (short) d;
					}
				}

				if (prn <= 0) {
					break;
				}

				ShortFieldSet ls = new ShortFieldSet();
				ls.systemId = (short) mid;
				ls.prn = prn;
				ls.elevation = elevation;
				ls.azimuth = azimuth;
				ls.snr = snr;

				s.satellites.add(ls);
			}

			++s.code;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (reader != null) {
			NativeStringPool.getInstance().recycle(reader, "GSVSentenceHandler.ProcessSentence()");
			reader = null;
		}

		super.finalize();
	}
}
