/*
 * Holds a fixed table of ellipsoid entries, each pairing a display name with a code string, and
 * callers index or scan the public static array to pick one. Ellipsoid only stores the two strings
 * its constructor receives.
 */
package geodesy2;

public class Ellipsoids {

    /**
     * Array order sets each entry's index, so inserting or reordering entries shifts every index
     * after the change. The array reference and its elements are publicly writable.
     */
    public static Ellipsoid[] ellipsoids = new Ellipsoid[]{
            new Ellipsoid("WGS 1966", "SYSTEM.ELL.WGS1966"),
            new Ellipsoid("WGS 1972", "SYSTEM.ELL.WGS1972"),
            new Ellipsoid("WGS 1984", "SYSTEM.ELL.WGS1984"),
            new Ellipsoid("INTERNATIONAL (1924) [HAYFORD]", "SYSTEM.ELL.INTERNATIONAL1924"),
            new Ellipsoid("BESSEL (1841)", "SYSTEM.ELL.BESSEL1841"),
            new Ellipsoid("EVEREST (1830)", "SYSTEM.ELL.EVEREST1830"),
            new Ellipsoid("EVEREST 1830 MODIFIED (1967)", "SYSTEM.ELL.EVEREST1830MOD1967"),
            new Ellipsoid("EVEREST 1830 (1967 DEFINITION)", "SYSTEM.ELL.EVEREST18301967DEF"),
            new Ellipsoid("AIRY (1830)", "SYSTEM.ELL.AIRY1830"),
            new Ellipsoid("AIRY MODIFIED (1830)", "SYSTEM.ELL.AIRY1830MOD"),
            new Ellipsoid("CLARKE (1866)", "SYSTEM.ELL.CLARKE1866"),
            new Ellipsoid("CLARKE (1878)", "SYSTEM.ELL.CLARKE1878"),
            new Ellipsoid("CLARKE (1880)", "SYSTEM.ELL.CLARKE1880"),
            new Ellipsoid("NAD 27 (1927)", "SYSTEM.ELL.NAD1927"),
            new Ellipsoid("KRASSOVSKY (1940)", "SYSTEM.ELL.KRASSOVSKY1940"),
            new Ellipsoid("AUSTRALIAN NATIONAL (1966)", "SYSTEM.ELL.AUSTRALIANNTNL1966"),
            new Ellipsoid("SOUTH AMERICAN (1969)", "SYSTEM.ELL.SOUTHAMERICAN1969"),
            new Ellipsoid("GRS 80 (1979)", "SYSTEM.ELL.GRS1980"),
            new Ellipsoid("GRS 67 (1967)", "SYSTEM.ELL.GRS1967"),
            new Ellipsoid("WebMercator (WGS84 Auxiliary Sphere)", "SYSTEM.ELL.WGS84WMAUXSPHERE")
    };

    public static final class Ellipsoid {
        public String name;
        public String code;

        /**
         * displayName becomes name and resourceId becomes code, with no check for null or
         * duplicate values.
         */
        public Ellipsoid(String displayName, String resourceId) {
            name = displayName;
            code = resourceId;
        }
        //end constructor
    }
    //end class Ellipsoid

}
