package app.geo.sun;

/**
 * Provide sun's position computation
 */
public final class SunPosition {

    public static final class DateTime {
        public int year;        // year 2016 for example
        public int month;       // month 1 for January, 2 for February ...
        public int day;
        public double hour;
        public double minute;
        public double second;
    }

    public static final class Observer {
        public double longitude; // observer longitude in degrees
        public double latitude;  // observer latitude in degrees
    }

    public static final class AzEl {
        public double zenith;    // result zenith
        public double azimuth;   // result azimuth
    }

    /**
     * Compute sun position
     *
     * @param dt        DateTime
     * @param obs       Observer
     * @param result    AzEl object where the results will be stored
     * @return true if the sun position were computed we must use return data, false otherwise
     */
    public static final boolean compute(DateTime dt, Observer obs, AzEl result) {
        try {
            // time of day in hours
            double hours = dt.hour;
            double minutes = dt.minute;
            double seconds = dt.second;
            double ut = (seconds / 60.0D + minutes) / 60.0D + hours;

            // Julian day number (integer arithmetic)
            long a = (dt.month - 14) / 12;
            long jdn = (dt.year + 4800 + a) * 1461L / 4L + (dt.month - 2 - a * 12L) * 367L / 12L
                    - (dt.year + 4900 + a) / 100L * 3L / 4L + dt.day - 32075L;

            double jd = (double) jdn - 0.5D;
            double n = ut / 24D + jd - 2451545D; // days since J2000.0
            double nn = 2.1429D - 0.0010394594D * n;
            double el = 4.895063D + 0.017202791698D * n;
            double ma = 6.24006D + 0.0172019699D * n;
            double lambda = el + 0.03341607D * Math.sin(ma) + 0.00034894D * Math.sin(2 * ma);
            lambda = lambda - 0.000113400 - 0.00002030 * Math.sin(nn);
            double epsi = 0.4090928D - 0.000000006214D * n + 0.0000396D * Math.cos(nn);
            double sp = Math.sin(lambda);
            double yRa = Math.cos(epsi) * sp;
            double xRa = Math.cos(lambda);
            double e = Math.atan2(yRa, xRa);

            if (e < 0) {
                e = e + (2.0D * Math.PI);
            }

            double d = Math.asin(Math.sin(epsi) * sp);
            double Tau = 15D * (6.6974243242D + .0657098283D * n + ut)
                    + obs.longitude;

            Tau = Tau * 0.017453292519943295D; // Converted to rad

            double H = Tau - e; // true Hour Angle
            double coslat = Math.cos(obs.latitude * 0.017453292519943295D);
            double sinlat = Math.sin(obs.latitude * 0.017453292519943295D);
            double y0 = Math.cos(H);
            double y1 = coslat * y0 * Math.cos(d) + sinlat * Math.sin(d);
            result.zenith = Math.acos(y1); // zenith (rad)
            result.azimuth = Math.atan2(-1D * Math.sin(H), Math.tan(d) * coslat - sinlat * y0);

            if (result.azimuth < 0) {
                result.azimuth = result.azimuth + (2.0D * Math.PI);
            }
            result.azimuth = result.azimuth * 57.29577951308232D; // degrees

            double d0 = 4.2587565907513806e-05D * Math.sin(result.zenith);
            result.zenith = result.zenith + d0;
            result.zenith = result.zenith * 57.29577951308232D; // degrees

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
