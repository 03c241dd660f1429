package com.bratania.stxrefsys;

import app.files.CodedEnum;

public enum ProjectionType implements CodedEnum {
	/** Not valid.*/
	rs_proj_NotValid(0),

	/** Transverse Mercator.*/
	rs_proj_TM(1),

	rs_proj_TM_SO(2),

	/** Universal Transverse Mercator.*/
	rs_proj_UTM(3),

	/** Cassini-Soldner.*/
	rs_proj_CS(4),

	/** Gauss-Kruger.*/
	rs_proj_GK(5),

	rs_proj_HOM(6),

	/** Lambert Conformal Conic (2 SP).*/
	rs_proj_LCC2SP(7),

	/** Lambert Conformal Conic (1 SP).*/
	rs_proj_LCC1SP(8),

	/** Cassini-Soldner Italy.*/
	rs_proj_CS_Italy(9),

	rs_proj_StereoA(10),

	rs_proj_Stereo(11),

	/** Stereographic (EPSG 9809).*/
	rs_proj_Stereo_EPSG9809(12),

	/** Roussilhe Stereographic.*/
	rs_proj_RoussilheStereographic(13),

	/** EOV VITEL 2009.*/
	rs_proj_EOVVITEL2009(1000),

	/** Web Mercator.*/
	rs_proj_WM(1001),

	/** EOV VITEL 2014.*/
	rs_proj_EOVVITEL2014(1002),

	rs_proj_CZKROVAK_SO(1003),

	rs_proj_CZKROVAK_NO(1004),

	rs_proj_CZKROVAKMODIFIEDFERRO_SO(1005),

	rs_proj_CZKROVAKMODIFIEDFERRO_NO(1006),

	rs_proj_1SR(1500);

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final ProjectionType[] VALUES = ProjectionType.values();
	private final int code;
	ProjectionType(int code){ this.code=code;}

    /**
     * Codes are sparse (0 to 13, 1000 to 1006, 1500), so a linear scan is used. An unknown code
     * gives rs_proj_NotValid, never null.
     */
    public static ProjectionType fromCode(int code){
        for(ProjectionType e:VALUES){
            if(e.code==code)return e;
        }
        return rs_proj_NotValid;
    }

    @Override
    public int getCode() {
        return code;
    }


}
