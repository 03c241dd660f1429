/*
 * Stores a satellite number and a system code and turns them into a display id. setIdentity stores
 * the pair, moving system 1 numbers from 33 to 64 into system 99. formatId picks a letter prefix
 * by system and adjusts the number for some systems before joining the two.
 */
package app.nmea2;

public class SvId {

        public short number;
        public short system;

        /**
         * Examples: system 99, number 40 gives "S127" (40 + 87); system 2, number 65 gives "R1";
         * system 5, number 195 gives "Q3", while 192 stays 192. Systems 4 and 6 subtract 100 from
         * numbers of 100 or more, so 105 gives "C5" or "I5". With withPrefix false, only the
         * number is returned.
         */
        public String formatId(boolean withPrefix) {
                String prefix = "";
                int prns = this.number;
                short sys = this.system;

                if (sys == 99) {
                        if (withPrefix) {
                                prefix = "S";
                        }
                        prns += 87;
                } else if (sys == 2) {
                        if (withPrefix) {
                                prefix = "R";
                        }
                        prns -= 64;
                } else if (sys == 3) {
                        if (withPrefix) {
                                prefix = "E";
                        }
                } else if (sys == 4) {
                        if (withPrefix) {
                                prefix = "C";
                        }
                        if (prns >= 100) {
                                prns -= 100;
                        }
                } else if (sys == 6) {
                        if (withPrefix) {
                                prefix = "I";
                        }
                        if (prns >= 100) {
                                prns -= 100;
                        }
                } else if (sys == 5) {
                        if (withPrefix) {
                                prefix = "Q";
                        }
                        if (prns >= 193) {
                                prns -= 192;
                        }
                } else if (withPrefix) {
                        prefix = "G";
                }

                return prefix + prns;
        }

        public void setIdentity(short system, short number) {
                switch (system) {
                        case 1:
                                this.number = number;
                                this.system = 1;
                                // Only system 1 is remapped: setIdentity(1, 40) stores system 99,
                                // so formatId(true) then gives "S127". Cases 2 to 6 store the same
                                // result the default branch would.
                                if (number >= 33 && number <= 64) {
                                        this.system = 99;
                                }
                                break;

                        case 2:
                                this.number = number;
                                this.system = 2;
                                break;

                        case 3:
                                this.number = number;
                                this.system = 3;
                                break;

                        case 4:
                                this.number = number;
                                this.system = 4;
                                break;

                        case 5:
                                this.number = number;
                                this.system = 5;
                                break;

                        case 6:
                                this.number = number;
                                this.system = 6;
                                break;

                        default:
                                this.system = system;
                                this.number = number;
                                break;
                }
        }
}
