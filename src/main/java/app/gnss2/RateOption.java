/*
 * Rate choices with integer codes 0 to 10, each giving a display label through getLabel.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum RateOption implements CodedEnum {
        Low(0),
        Medium(1),
        High(2),
        Hemisphere_100(3),
        Hemisphere_200(4),
        Hemisphere_500(5),
        Hemisphere_1000(6),
        FOIF_625(7),
        FOIF_1250(8),
        FOIF_2000(9),
        FOIF_2500(10);

        private final int code;

        static {
            values();
        }

        RateOption(int c){ this.code = c; }
        @Override public int getCode(){ return code; }

        /**
         * Only Low, High and the four Hemisphere constants have their own label; Medium and every
         * FOIF constant fall through to the default and read "LOW", so FOIF_2000 gives "LOW".
         */
        public String getLabel() {
            switch (this) {
                case Low: return "LOW";
                case High: return "HIGH";
                case Hemisphere_100: return "100";
                case Hemisphere_200: return "200";
                case Hemisphere_500: return "500";
                case Hemisphere_1000: return "1000";
                default: return "LOW";
            }
        }
    }
