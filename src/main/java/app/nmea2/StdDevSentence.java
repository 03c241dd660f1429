/*
 * Holds a record of six float values, eight boolean flags and a TimeOfDay. copyFrom checks the
 * source type after the base copy and copies every field, putting the time into this record's own
 * TimeOfDay. reset clears the time, zeroes the six values and sets all eight flags to false, and
 * createCopy builds a new record through copyFrom.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class StdDevSentence extends CacheItem {

        public float stdLat;
        public float stdLon;
        public float stdAlt;
        public float stdSemiMajor;
        public float stdSemiMinor;
        public float orientation;
        /**
         * Nothing in this class links a flag to a value: copyFrom and reset set each one on its
         * own.
         */
        public boolean latValid;
        public boolean lonValid;
        public boolean altValid;
        public boolean majorValid;
        public boolean minorValid;
        public boolean orientValid;
        public boolean checksumOk;
        public boolean complete;

        /**
         * Created along with the record, so copyFrom and reset can call time methods on a fresh
         * instance without a null check.
         */
        public TimeOfDay time = new TimeOfDay();

        @Override
        public void copyFrom(CacheItem source) {
                super.copyFrom(source);
                if (!(source instanceof StdDevSentence)) {
                        throwNotCompatible();
                }
                StdDevSentence stdDevSentence = (StdDevSentence) source;
                time.copyFrom(stdDevSentence.time);
                stdLat = stdDevSentence.stdLat;
                stdLon = stdDevSentence.stdLon;
                stdAlt = stdDevSentence.stdAlt;
                stdSemiMajor = stdDevSentence.stdSemiMajor;
                stdSemiMinor = stdDevSentence.stdSemiMinor;
                orientation = stdDevSentence.orientation;
                latValid = stdDevSentence.latValid;
                lonValid = stdDevSentence.lonValid;
                altValid = stdDevSentence.altValid;
                majorValid = stdDevSentence.majorValid;
                minorValid = stdDevSentence.minorValid;
                orientValid = stdDevSentence.orientValid;
                checksumOk = stdDevSentence.checksumOk;
                complete = stdDevSentence.complete;
        }

        @Override
        public void reset() {
                super.reset();
                time.reset();
                stdLat = 0f;
                stdLon = 0f;
                stdAlt = 0f;
                stdSemiMajor = 0f;
                stdSemiMinor = 0f;
                orientation = 0f;
                latValid = false;
                lonValid = false;
                altValid = false;
                majorValid = false;
                minorValid = false;
                orientValid = false;
                checksumOk = false;
                complete = false;
        }

        @Override
        public <T extends CacheItem> T createCopy() {
                StdDevSentence stdDevSentence = new StdDevSentence();
                // As in the other records, a field added here must also be added to copyFrom and
                // reset, or copies and resets will not include it.
                stdDevSentence.copyFrom(this);
                return (T) stdDevSentence;
        }
}
