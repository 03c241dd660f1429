/*
 * Holds a position record: coordinates, height, quality and satellite counts, dilution values,
 * flags, a TimeOfDay and the raw text. copyFrom runs the base copy, checks that the source is a
 * PositionSentence and copies every field, putting the time into this record's own TimeOfDay.
 * createCopy builds a new record through copyFrom, and reset returns every field to a fixed
 * default.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class PositionSentence extends CacheItem {

        public double latitude;
        public double longitude;
        public int quality;
        public int satellites;
        public double hdop;
        public double geoidSeparation;
        public double ageOfDiff;
        public double height;
        public float speed;
        public int diffStationId;
        public int minor;
        public double pdop;
        public double vdop;
        public boolean valid;
        public boolean hasAltitude;
        public boolean hasFix;
        public boolean inverted;
        public boolean active;

        /**
         * Created along with the record, so copyFrom and reset can use time without a null check;
         * rawText likewise starts empty rather than null.
         */
        public TimeOfDay time = new TimeOfDay();
        public String rawText = "";

        @Override
        public void copyFrom(CacheItem source) {
                super.copyFrom(source);
                if (!(source instanceof PositionSentence)) {
                        throwNotCompatible();
                }
                PositionSentence positionSentence = (PositionSentence) source;
                // Values go into the existing TimeOfDay instead of sharing the source's object, so
                // later changes to either record's time stay separate.
                time.copyFrom(positionSentence.time);
                latitude = positionSentence.latitude;
                longitude = positionSentence.longitude;
                quality = positionSentence.quality;
                satellites = positionSentence.satellites;
                hdop = positionSentence.hdop;
                geoidSeparation = positionSentence.geoidSeparation;
                ageOfDiff = positionSentence.ageOfDiff;
                height = positionSentence.height;
                speed = positionSentence.speed;
                diffStationId = positionSentence.diffStationId;
                minor = positionSentence.minor;
                pdop = positionSentence.pdop;
                vdop = positionSentence.vdop;
                valid = positionSentence.valid;
                hasAltitude = positionSentence.hasAltitude;
                hasFix = positionSentence.hasFix;
                inverted = positionSentence.inverted;
                active = positionSentence.active;
                rawText = positionSentence.rawText;
        }

        @Override
        public <T extends CacheItem> T createCopy() {
                PositionSentence positionSentence = new PositionSentence();
                // A field added to the class must also be added to copyFrom and reset; createCopy
                // picks it up through copyFrom.
                positionSentence.copyFrom(this);
                return (T) positionSentence;
        }

        @Override
        public void reset() {
                super.reset();
                time.reset();
                latitude = 0.0;
                longitude = 0.0;
                // Several defaults are not zero: quality resets to 2, hdop to 99.9 and
                // diffStationId to -1, so a test for zero will not spot a reset record in these
                // fields.
                quality = 2;
                satellites = 0;
                hdop = 99.9;
                geoidSeparation = 0.0;
                ageOfDiff = 0.0;
                height = 0.0;
                speed = 0.0F;
                diffStationId = -1;
                minor = 0;
                pdop = 0.0;
                vdop = 0.0;
                valid = false;
                hasAltitude = false;
                hasFix = false;
                inverted = false;
                active = false;
                rawText = "";
        }
}
