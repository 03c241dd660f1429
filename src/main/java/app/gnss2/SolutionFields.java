/*
 * Text holder for solution values whose starting contents depend on the mode passed to the
 * constructor.
 */
package app.gnss2;

public class SolutionFields
    {
        public String latitude;
        public String longitude;
        public String altitude;
        public String speed;
        public Object hdop;
        public Object vdop;
        public Object pdop;
        public Object timestamp;

        public SolutionFields(int mode) {
            // Any mode other than 1 sets every field to an empty string. Mode 1 sets the four
            // String fields to "0" and leaves hdop, vdop, pdop and timestamp null.
            if (mode != 1) {
                latitude = "";
                longitude = "";
                altitude = "";
                speed = "";
                hdop = "";
                vdop = "";
                pdop = "";
                timestamp = "";
                return;
            }
            latitude = "0";
            longitude = "0";
            altitude = "0";
            speed = "0";
        }
    }
