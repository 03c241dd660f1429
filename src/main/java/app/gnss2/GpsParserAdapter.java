/*
 * Bridges a byte-fed NMEA parser to a MessageVisitor: parse hands raw bytes to the parser, which
 * calls back into this adapter as sentences are accepted or rejected, as onStart and onFinish
 * fire, and as its state changes. onStart turns the parser's per-constellation satellite slots
 * into a SatelliteInfoSummary, and onFinish condenses position, DOP, date and standard-deviation
 * data into a PositionData plus an optional BaseStation. onChange carries recent sentence data
 * from the old state into the new one. The listener is the shared state: while it is null,
 * initially and after reset, the reporting callbacks do nothing.
 */
package app.gnss2;

import com.bratania.cube.LocalizedFormat;
import app.files.GeoMath;
import app.nmea2.DateTimeSentence;
import app.nmea2.LatLonSentence;
import app.nmea2.PositionSentence;
import app.nmea2.SatelliteSentence;
import app.nmea2.StdDevSentence;
import app.nmea2.TimeOfDay;
import app.text.NativeString;
import app.text.NativeStringPool;
import text.StringFormat;
import mathutil.PowerMath;
import com.geo.parse.GnssParseType;
import com.geo.parse.GnssSateStatus;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserFactory;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.ItemList;
import com.bratania.stxgnsscore.nmeaparser.SatelliteSlot;
import events.StringPair;
import gnss.data.NamedValueRecord;
import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;
import gnss.solution.HeadMode;
import unnamed.QualityCodes;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GpsParserAdapter implements NmeaParserCallbacks.SentenceHandler, Receiver {

    /**
     * Created by NmeaParserFactory and cast to NmeaParser wherever feed, getCurrent or
     * resetCounters are needed.
     */
    private final NmeaParserCallbacks parser;

    /**
     * Receiver of all reports; it is null until setListener is called and again after reset, and
     * each reporting callback checks it first.
     */
    private MessageVisitor listener;

    public GpsParserAdapter(String ports) {
        // The new parser gets this adapter as its listener straight away, so every sentence that
        // parse later feeds in ends up in the callbacks below.
        parser = NmeaParserFactory.create(1, ports);
        ((NmeaParser) parser).setListener(this);
    }


    @Override
    public boolean parse(byte[] data, int size) {
        // The return value comes from comparing the current position's code before and after
        // feeding: 3 before and 4 after gives true, while 4 and 4 gives false.
        int oldCode = ((NmeaParser) parser).getCurrent().position.code;
        ((NmeaParser) parser).feed(data, size);
        int nowCode = ((NmeaParser) parser).getCurrent().position.code;

        return nowCode != oldCode;
    }

    @Override
    public boolean acceptSentence(NmeaParser parser, char prefix, int length, NativeString talker,
                                  NativeString command, int checksum, boolean checksumOk) {
        // Only a sentence with a valid checksum, an '@' prefix and the GNSS talker is rebuilt and
        // passed to onStatus; every sentence, matching or not, gets true back.
        if (checksumOk && prefix == '@' && talker.contentEquals("GNSS")) {
            if (listener != null) {
                // The rebuilt text is the prefix, the talker, a comma, the command, '*' and the
                // checksum as two upper-case hex digits, so a checksum of 10 ends in "*0A".
                StringBuilder builder = new StringBuilder().append(prefix)
                        .append(talker.getValue()).append(",").append(command.getValue()).append("*");
                String text = LocalizedFormat.appendFormat(Locale.ENGLISH, "%02X", new Object[]{checksum}, builder);
                // The pooled string is released in finally, so it goes back to the pool even when
                // onStatus throws.
                NativeString sentence = NativeStringPool.getInstance().obtainFromString(text, "NewStxGPSParser.OnNMEARx()");
                try {
                    listener.onStatus(sentence);
                } finally {
                    sentence.release("NewStxGPSParser.OnNMEARx()");
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onStart(ParserState parserState) {
        if (listener == null) {
            return;
        }
        // Per-constellation lock counts come from each group's lastId, while the satellite list
        // below is filled from the groups' items.
        SatelliteInfoSummary report = new SatelliteInfoSummary();
        report.setSatInView(parserState.visibleCount);
        report.setSatInLock(parserState.usedCount);
        report.setGpsInLock(parserState.gpsSatellites.lastId);
        report.setGlonassInLock(parserState.glonassSatellites.lastId);
        report.setBdInLock(parserState.beidouSatellites.lastId);
        report.setGalileoInLock(parserState.galileoSatellites.lastId);
        // One list gathers satellites from all six groups in the order GPS, GLONASS, BD, GALILEO,
        // QZSS, NAVIC_IRNSS; the switch maps each loop index to its group and system.
        SatelliteList satellites = new SatelliteList();
        for (int i = 0; i < 6; i++) {
            ItemList group = null;
            SatelliteSystem system = SatelliteSystem.SATSYS_NULL;
            switch (i) {
                case 0:
                    group = parserState.gpsSatellites;
                    system = SatelliteSystem.SATSYS_GPS;
                    break;
                case 1:
                    group = parserState.glonassSatellites;
                    system = SatelliteSystem.SATSYS_GLONASS;
                    break;
                case 2:
                    group = parserState.beidouSatellites;
                    system = SatelliteSystem.SATSYS_BD;
                    break;
                case 3:
                    group = parserState.galileoSatellites;
                    system = SatelliteSystem.SATSYS_GALILEO;
                    break;
                case 4:
                    group = parserState.qzssSatellites;
                    system = SatelliteSystem.SATSYS_QZSS;
                    break;
                case 5:
                    group = parserState.navicSatellites;
                    system = SatelliteSystem.SATSYS_NAVIC_IRNSS;
                    break;
                // Any other index leaves the group null, which the check below skips.
                default:
                    break;
            }
            if (group != null) {
                int count = group.size();
                for (int j = 0; j < count; j++) {
                    SatelliteSlot slot = group.getItem(j);
                    SatelliteInfo entry = new SatelliteInfo();
                    // The PRN comes from the slot details, elevation and azimuth from countA and
                    // countB, and the three SNR values from countE, countF and countG.
                    entry.setPrn(slot.details.number);
                    entry.setElevation(slot.countA);
                    entry.setAzimuth(slot.countB);
                    entry.setSnr1(slot.countE);
                    entry.setSnr2(slot.countF);
                    entry.setSnr3(slot.countG);
                    // Status precedence: an active slot is reported as locked, otherwise a slot
                    // for which hasAnyCount holds is visible, and a slot with neither is marked
                    // resolve.
                    if (slot.active) {
                        entry.setStatus(GnssSateStatus.SATSTA_LOCK);
                    } else if (slot.hasAnyCount()) {
                        entry.setStatus(GnssSateStatus.SATSTA_VISIBLE);
                    } else {
                        entry.setStatus(GnssSateStatus.SATSTA_RESOLVE);
                    }
                    // GPS group entries of type 99 are reported as SBAS
                    if (system == SatelliteSystem.SATSYS_GPS && slot.details.system == 99) {
                        entry.setSystem(SatelliteSystem.SATSYS_SBAS);
                    } else {
                        entry.setSystem(system);
                    }
                    satellites.add(entry);
                }
                // The same list object is set on the report after each non-null group, so in the
                // end the report holds the entries of every group.
                report.setSateInfoList(satellites);
            }
        }
        // The summary is delivered even when no group had any items.
        listener.onObservation(report);
    }

    @Override
    public boolean rejectSentence(NmeaParser parser, char prefix, int length, NativeString talker,
                                  NativeString command, int checksum, int status) {

        // Returns the parser's isTalker answer for DEMO; the other arguments are not used.
        return parser.isTalker("DEMO");
    }

    @Override
    public void onError(ParserState state, String message) {
        // Errors go to the ReceiverBase singleton when one exists, and any exception raised there
        // is printed and swallowed so it does not escape this callback.
        try {
            ReceiverBase instance = ReceiverBase.getInstance();
            if (instance != null) {
                instance.applyParameter(state, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(ParserState parserState) {
        if (listener == null) {
            return;
        }
        PositionData data = new PositionData();
        // Angles are converted from radians to degrees, and the configured antenna height is
        // subtracted from the height, so 102.0 with a 2.0 antenna gives 100.0.
        data.latitude = Math.toDegrees(parserState.position.latitude);
        data.longitude = Math.toDegrees(parserState.position.longitude);
        data.altitude = parserState.position.height - AntennaConfig.getInstance().getAntennaHeight();
        data.age = (float) parserState.position.ageOfDiff;
        data.datum = String.valueOf(parserState.position.diffStationId);
        data.velocity = parserState.position.speed;
        // The speed starts from satelliteInfo.snr when that source is tracked, else 0, and is then
        // raised to the largest time among lat/lon sentences that have a positive code and passed
        // their check.
        double speed = 0.0;
        if (parserState.satelliteInfo.tracked) {
            speed = parserState.satelliteInfo.snr;
        }
        if (parserState.latLonSentences.isNotEmpty()) {
            for (int i = 0; i < parserState.latLonSentences.size(); i++) {
                LatLonSentence sentence = parserState.latLonSentences.get(i);
                if (sentence.code <= 0 || !sentence.checked) {
                    continue;
                }
                speed = Math.max(speed, sentence.time);
            }
        }
        // The chosen value is multiplied by 1.852, so 10 gives 18.52.
        data.speedKmh = (float) speed * 1.852F;
        data.fixType = QualityCodes.toFixType(parserState.position.quality);
        data.geoidSeparation = (float) parserState.satelliteInfo.doppler;
        double value = parserState.position.hdop;
        // HDOP starts from the position's value capped at 99, so 120.5 starts as 99, while VDOP
        // and PDOP start at 99.
        float hdop = value < 99.0F ? (float) value : 99.0F;
        float vdop = 99.0F;
        float pdop = 99.0F;

        // Each satellite sentence with a positive code can only lower the three DOPs, so the
        // smallest value wins: an HDOP of 99 with sentences reporting 1.4 and 1.1 ends at 1.1.
        // Without such a sentence, VDOP and PDOP stay at 99.
        if (parserState.satSentences.isNotEmpty()) {
            for (int i = 0; i < parserState.satSentences.size(); i++) {
                SatelliteSentence sentence = parserState.satSentences.get(i);
                if (sentence.code <= 0) {
                    continue;
                }
                value = sentence.hdop;
                if (value < hdop) {
                    hdop = (float) value;
                }
                value = sentence.vdop;
                if (value < vdop) {
                    vdop = (float) value;
                }
                value = sentence.pdop;
                if (value < pdop) {
                    pdop = (float) value;
                }
            }
        }
        data.hdop = hdop;
        data.vdop = vdop;
        data.pdop = pdop;
        TimeOfDay time = new TimeOfDay();
        time.copyFrom(parserState.position.time);
        data.covariance = time;
        int year = -1, month = -1, day = -1;
        // Only the first date/time sentence is read; -1 stays in place as a marker when there is
        // none.
        if (parserState.dateTimeSentences.isNotEmpty()) {
            DateTimeSentence sentence = parserState.dateTimeSentences.get(0);
            year = sentence.year;
            month = sentence.month;
            day = sentence.day;
        }
        // A missing or implausible date (a year before 2000, or a negative day or month) is
        // replaced by today's UTC date from the system clock.
        if (year < 2000 || day < 0 || month < 0) {
            long dateTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
            calendar.setTimeInMillis(dateTimeMillis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from zero, so January reads as 0 and becomes 1.
            month += 1;
        }
        data.year = year;
        data.month = month;
        data.day = day;
        // Among std-dev sentences with a valid latitude, those with a valid orientation and
        // checksum supply the largest semi-major (sigmaEast), the largest semi-minor (sigmaNorth)
        // and the largest combined value (horizontal error). Complete sentences supply the largest
        // orientation (vertical error). A running maximum of 0 is always replaced, so a first
        // negative value is still taken.
        float maxWestVal = 0, maxNorthVal = 0;
        float maxEastVal = 0;
        float semiVal = 0;
        float maxSemiVal = 0;
        for (int i = 0; i < parserState.stdDevSentences.size(); i++) {
            StdDevSentence sentence = parserState.stdDevSentences.get(i);
            if (!sentence.latValid) {
                continue;
            }
            if (sentence.orientValid && sentence.checksumOk) {
                if (maxWestVal == 0 || sentence.stdSemiMajor > maxWestVal) {
                    maxWestVal = sentence.stdSemiMajor;
                }
                if (maxNorthVal == 0 || sentence.stdSemiMinor > maxNorthVal) {
                    maxNorthVal = sentence.stdSemiMinor;
                }
                // The combined value is the square root of the semi-major squared plus the
                // semi-minor squared, so 3 and 4 give 5.
                semiVal = (float) Math.sqrt(sentence.stdSemiMajor * sentence.stdSemiMajor
                        + sentence.stdSemiMinor * sentence.stdSemiMinor);
                if (maxSemiVal == 0 || semiVal > maxSemiVal) {
                    maxSemiVal = semiVal;
                }
            }
            if (sentence.complete) {
                float western = sentence.orientation;
                if (maxEastVal == 0 || western > maxEastVal) {
                    maxEastVal = western;
                }
            }
        }
        // Both setters cap at 99999, so a very large deviation is stored as 99999.
        data.setHorizontalError(maxSemiVal);
        data.setVerticalError(maxEastVal);
        data.sigmaEast = maxWestVal;
        data.sigmaNorth = maxNorthVal;

        // When gnssFix has a positive code and a full position, its values override the std-dev
        // results: the horizontal error comes from PowerMath.rootOfPowerSum of vdop, 2.0 and hdop
        // squared, and the vertical error is the absolute pdop.
        if (parserState.gnssFix.code > 0 && parserState.gnssFix.hasFullPosition()) {
            double dVal = Math.pow(parserState.gnssFix.hdop, 2.0);
            data.setHorizontalError((float) PowerMath.rootOfPowerSum(parserState.gnssFix.vdop, 2.0, dVal));
            data.setVerticalError((float) Math.abs(parserState.gnssFix.pdop));
        }
        listener.onPosition(data);
        // A base station is sent only when an "@geref" record exists; an invalid record still
        // yields a BaseStation whose setters were never called.
        NamedValueRecord record = (NamedValueRecord) parserState.namedValues.get("@geref");
        if (record != null) {
            BaseStation station = new BaseStation();
            if (record.valid) {
                station.setBaseId(record.label);
                // Base coordinates are converted from radians to degrees, and the diff data type
                // is set to 0.
                station.setBaseLatitude(GeoMath.radiansToDegrees(record.first));
                station.setBaseLongitude(GeoMath.radiansToDegrees(record.second));
                station.setBaseAltitude(record.third);
                station.setDiffDataType(0);
            }
            listener.onNavigation(station);
        }
    }

    @Override
    public void reset() {
        // With the listener cleared, acceptSentence, onStart and onFinish stop reporting until
        // setListener is called again; the parser is left as it is.
        this.listener = null;
    }

    @Override
    public void onField(NativeString label, NativeString value) {
        // A field whose value is either of the two sensor-calibrate strings is dropped; every
        // other pair sets HeadMode to mode 4 and is posted on the default EventBus as a
        // StringPair.
        if (!value.contentEquals("SENSOR.CALIBRATE.INFO") && !value.contentEquals("SENSOR.CALIBRATE.LEVEL")) {
            HeadMode.getInstance().setMode(4);
            StringPair pair = new StringPair(label.getValue(), value.getValue());
            org.greenrobot.eventbus.EventBus.getDefault().post(pair);
        }
    }

    @Override
    public void onChange(ParserState oldState, ParserState newState) {
        try {
            GpsConfig.getInstance();
            // Old data is carried into the new state only while the old position is not expired
            // under the 3000 limit. Empty lists are never copied, so they cannot overwrite what
            // the new state already holds.
            if (!oldState.position.isExpired(3000L)) {
                // The active flag and the age of differential are carried only when the old
                // position was active.
                if (oldState.position.active) {
                    newState.position.active = oldState.position.active;
                    newState.position.ageOfDiff = oldState.position.ageOfDiff;
                }
                if (oldState.gsaSentences.isNotEmpty()) {
                    newState.gsaSentences.copyFrom(oldState.gsaSentences);
                }
                // The mode is carried whenever the old position has not expired, even when every
                // list is empty.
                newState.mode = oldState.mode;
                if (oldState.satSentences.isNotEmpty()) {
                    newState.satSentences.copyFrom(oldState.satSentences);
                }
                if (oldState.stdDevSentences.isNotEmpty()) {
                    newState.stdDevSentences.copyFrom(oldState.stdDevSentences);
                }
                if (oldState.dateTimeSentences.isNotEmpty()) {
                    newState.dateTimeSentences.copyFrom(oldState.dateTimeSentences);
                }

                if (oldState.latLonSentences.isNotEmpty()) {
                    newState.latLonSentences.copyFrom(oldState.latLonSentences);
                }
                // The extras are merged through mergeFrom, while the sentence lists above go
                // through copyFrom.
                newState.extras.mergeFrom(oldState.extras);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(MessageVisitor listener) {
        this.listener = listener;
    }

    /**
     * Disconnecting only resets the parser's counters; the listener stays set.
     */
    @Override
    public void disconnect() {
        ((NmeaParser) parser).resetCounters();
    }

    @Override
    public void setTimeout(int timeout) {
        // The timeout is ignored.
        return;
    }


    @Override
    public String getDescription() {
        // Formats a GGA-style line from the parser's current position, whose latitude and
        // longitude are in radians.
        PositionSentence pos = ((NmeaParser) parser).getCurrent().position;
        // The hemisphere letter follows the sign and the digits use the absolute value; zero
        // counts as N or E.
        char ns = pos.latitude >= 0.0d ? 'N' : 'S';
        char we = pos.longitude >= 0.0d ? 'E' : 'W';
        double latDegRemainder = GeoMath.radiansToDegrees(Math.abs(pos.latitude));
        int latDegrees = (int) Math.floor(latDegRemainder);
        // Fractional degrees become minutes, so 45.5 degrees gives 45 and 30.0.
        double latMinutes = (latDegRemainder - latDegrees) * 60;
        // Minutes that reach 60 with 1e-8 added are pinned to 59.99999999, so the field does not
        // show 60.
        if ((1.0 * latMinutes) + 1e-8 >= 60.0) {
            latMinutes = 59.99999999;
        }
        double lngDegRemainder = GeoMath.radiansToDegrees(Math.abs(pos.longitude));
        int lngDegrees = (int) Math.floor(lngDegRemainder);
        double lngMinutes = (lngDegRemainder - lngDegrees) * 60;
        if ((1.0 * lngMinutes) + 1e-8 >= 60.0) {
            lngMinutes = 59.99999999;
        }

        NativeString builder = NativeStringPool.getInstance().obtain();
        builder.appendNullable("GPGGA,");
        TimeOfDay tod = pos.time;
        // Hour and minute print as two digits each, and the seconds as centiseconds / 100 with
        // width 9 and 6 decimals, so 12:05 with 3456 centiseconds prints "120534.560000".
        builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d%02d%09.6f", tod.hour, tod.minute, 1.0 * tod.centiseconds / 100.0) + ",");
        // Latitude prints as two degree digits and longitude as three, each followed by minutes
        // with width 11 and 8 decimals, so 45 degrees 30 minutes gives "4530.00000000".
        builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d%011.8f,%c,%03d%011.8f,%c,", latDegrees, latMinutes, ns, lngDegrees, lngMinutes, we));
        builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%02d,%.1f,", QualityCodes.toFixType(pos.quality), pos.satellites, pos.hdop));
        // The geoid separation is printed only when hasFix is set, and the speed only when
        // inverted is set; otherwise each field prints "0,M,".
        if (pos.hasFix) {
            builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f,M,", pos.geoidSeparation));
        } else {
            builder.appendNullable("0,M,");
        }
        if (pos.inverted) {
            builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f,M,", pos.speed));
        } else {
            builder.appendNullable("0,M,");
        }
        // The age of differential prints with one decimal only when active, otherwise its field
        // stays empty; a negative station id also leaves the last field empty.
        if (pos.active) {
            builder.appendNullable(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f,", pos.ageOfDiff));
        } else {
            builder.append(',');
        }
        builder.appendNullable(pos.diffStationId >= 0 ? String.valueOf(pos.diffStationId) : "");
        String result = "";
        int none = NmeaParser.NONE;
        if (!builder.isEmpty()) {
            int size = builder.getLength();
            // XOR checksum over the sentence, skipping a leading '$'
            int i = builder.charAt(0) == '$' ? 1 : 0;
            int checksum = 0;
            for (; i < size; i++) {
                checksum ^= builder.charAt(i);
            }
            result = String.format(Locale.ENGLISH, "$%s*%02X", builder, checksum & 0xFF);
        }
        // The pooled builder is released only after the result has been formatted from it; an
        // empty builder yields an empty string.
        builder.release("NewStxGPSParser.getDescription()");
        return result;
    }


    @Override
    public void setParseType(GnssParseType type) {
        // The parse type is ignored, and the adapter keeps the parser it was built with.
        return;
    }


}
