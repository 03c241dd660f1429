/*
 * Builds, once at class load, a fixed table of fourteen named transformations. Each entry pairs a
 * display name with a SYSTEM.TRN identifier and is created with the Helmert type. Callers read the
 * public static array directly by index.
 */
package geodesy2;

import com.bratania.stxrefsys.TransformType;

public class TransformationCatalog {
    /**
     * Public and not final, so any code can replace the array or its entries; indexes 0 to 13 are
     * filled by the static block.
     */
    public static Transformation[] transformations;

    static {
        TransformType helmert = TransformType.rs_transf_Helmert;
        // Fourteen slots, each assigned below; adding an entry needs a larger array, or the new
        // index throws ArrayIndexOutOfBoundsException.
        Transformation[] trans = new Transformation[14];

        trans[0] = new Transformation(helmert, "Italy - Gauss-Boaga West Zone (average)", "SYSTEM.TRN.ITALY-GBAVG7PZONEW");
        trans[1] = new Transformation(helmert, "Italy - Gauss-Boaga East Zone (average)", "SYSTEM.TRN.ITALY-GBAVG7PZONEE");
        trans[2] = new Transformation(helmert, "Hungarian EOV-VITEL2009", "SYSTEM.TRN.HUNGARY-EOVVITEL2009");
        trans[3] = new Transformation(helmert, "Hungarian EOV-VITEL2014", "SYSTEM.TRN.HUNGARY-EOVVITEL2014");
        trans[4] = new Transformation(helmert, "MGI / Balkans zone 5", "SYSTEM.TRN.CROATIA-MGIBALCANZONE5");
        trans[5] = new Transformation(helmert, "MGI / Balkans zone 6", "SYSTEM.TRN.CROATIA-MGIBALCANZONE6");
        trans[6] = new Transformation(helmert, "MGI / Balkans zone 7", "SYSTEM.TRN.CROATIA-MGIBALCANZONE7");
        trans[7] = new Transformation(helmert, "GR_GGRS87 - Greek Geodetic Reference System (1987)", "SYSTEM.TRN.GREECE-GGRS1987");
        trans[8] = new Transformation(helmert, "GR_GGRS87/Kastellorizo - Greek Geodetic Reference System (1987)", "SYSTEM.TRN.GREECE-GGRS1987-KSTLLRZ");
        trans[9] = new Transformation(helmert, "Czech Republic - ETRF2000(05)/S-JTSK/05", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR");
        trans[10] = new Transformation(helmert, "Czech Republic - S-JTSK / Krovak East North EPSG:6156", "SYSTEM.TRN.CZECHREP-SJTSK-EPSG6156");
        trans[11] = new Transformation(helmert, "Lebanon / STEREA", "SYSTEM.TRN.LEBANON-STEREA");
        trans[12] = new Transformation(helmert, "Lebanon / STEREO", "SYSTEM.TRN.LEBANON-STEREO");
        trans[13] = new Transformation(helmert, "Slovakia - ETRF2000(05)/S-JTSK/03", "SYSTEM.TRN.SLOVAKIA-ETRF2000-SJTSK03-DIR");

        transformations = trans;
    }

    /**
     * Despite its name, epsgCode holds strings such as SYSTEM.TRN.GREECE-GGRS1987 rather than
     * numeric codes.
     */
    public static final class Transformation {
        public String name;
        public String epsgCode;

        public Transformation(TransformType type, String name, String epsgCode) {
            this.name = name;
            this.epsgCode = epsgCode;
        }
    }
}
