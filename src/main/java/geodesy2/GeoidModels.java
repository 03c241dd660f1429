/*
 * Builds, in a static initializer, a two-entry table of geoid models, each pairing a display name
 * and code with a GeoidFileFormat and a file name.
 */
package geodesy2;

import com.bratania.stxrefsys.GeoidFileFormat;

public final class GeoidModels {
    public static GeoidModel[] geoids;

    static {
        String egm96Code = "SYSTEM.GMD.EGM96-WW015P";
        String greatBritainCode = "SYSTEM.GMD.GREATBRITAIN-OSGM15";

        // Array order gives each entry its index, and the public non-final field can be replaced
        // after the class loads.
        geoids = new GeoidModel[] {
            new GeoidModel("EGM96 15'x15' WorldWide", egm96Code, GeoidFileFormat.rs_gmdff_TrimbleGGF, "ww15mgh.ggf"),
            new GeoidModel("Great Britain OSGM15", greatBritainCode, GeoidFileFormat.rs_gmdff_UniStrongUGF, "osgm15_grb.ugf")
        };
    }
    //end static init

    public static final class GeoidModel {
        public String name;
        public String code;
        public GeoidFileFormat format;
        public String fileName;

        /**
         * Stores the four arguments as given, without checks.
         */
        public GeoidModel(String displayName, String resourceId, GeoidFileFormat fileFormat, String assetFile) {
            this.name = displayName;
            this.code = resourceId;
            this.format = fileFormat;
            this.fileName = assetFile;
        }
        //end constructor
    }
    //end GeoidModel
}
//end GeoidModels
