/*
 * Holds the current road mode, whose short names serve as road codes in the tweak keys that
 * TeltanexSignFixer looks up.
 */
package app.gnss.cube;

import app.files.CodedEnum;

public class RoadDataHolder {

    /**
     * Static enumeration of the possible Road Mode and Type values.
     */
    public static enum RoadMode implements CodedEnum {
        rdNone(0),
        rdAB(1),
        rdBA(2),
        rtRalveLixMovDir(3);

        /**
         * Cached because values() returns a fresh array on each call.
         */
        private static final RoadMode [] values = RoadMode.values();
        // CodedEnum implementation
        private final int code;

        private RoadMode(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

        /**
         * Linear search by code; any unknown code, such as 7, yields rdNone.
         */
        public static RoadMode fromCode(int key) {
            for (RoadMode mode : RoadMode.values)
                if (mode.code == key)
                  return mode;
            return RoadMode.rdNone;
        }

        /**
         * rdNone and any unmatched case both return "NONE".
         */
        public String getName() {
            switch (this) {
            case rdNone:
            default:
                return "NONE";
            case rdAB:
                return "AB";
            case rdBA:
                return "BA";
            case rtRalveLixMovDir:
                return "DHMOVDIR";
            }
        }
    }

    /**
     * Null until assigned; it must be set before the holder reaches TeltanexSignFixer, which calls
     * getName on it.
     */
    public RoadMode mode;

    public RoadDataHolder() {
    }

}
