/*
 * Enumerates projection and transformation kinds, each carrying an integer code that fromCode maps
 * back to a constant. The codes fall into three groups: custom projections from 0, proj4-style
 * projections from 100, and transformers from 10000 to 15000. A constant with no explicit code
 * gets one more than the constant declared before it, through IdGenerator, so declaration order
 * fixes those values. fromCode builds its code-to-constant map on the first call and returns
 * ProjectType_NULL for any code it does not find.
 */
package coordsystem.type;

import app.files.CodedEnum;

import java.util.HashMap;

public enum ProjectionType implements CodedEnum {

	//#region Custom enum items
	ProjectType_NULL(-1),
	/**
	 * Gauss-Krueger projection
	 */
	ProjectType_GAUSS,
	/**
	 * Universal Transverse Mercator
	 */
	ProjectType_UTM,
	/**
	 * Transverse Mercator projection
	 */
	ProjectType_TM,
	/**
	 * ProjectType_NULL(-1) resets the counter to 0, so GAUSS is 0, UTM 1, TM 2 and this constant
	 * 3, up to ProjectType_Romania_70 at 9.
	 */
	ProjectType_STERE,
	ProjectType_STEREA,
	ProjectType_Mercator,
	ProjectType_Lambert_1,
	ProjectType_Lambert_2,
	ProjectType_Romania_30,
	ProjectType_Romania_70,
	//#endregion

	//#region Proj4 enum items
	PRJ_PRJ4_FIRST(100),
	/**
	 * Shares code 100 with PRJ_PRJ4_FIRST. fromCode fills its map in declaration order and a later
	 * put overwrites an earlier one, so fromCode(100) returns PRJ_ALBERS. PRJ_AZIMUTHAL then
	 * continues from 101.
	 */
	PRJ_ALBERS(100),
	PRJ_AZIMUTHAL,
	PRJ_AIRY,
	PRJ_AITOFF,
	PRJ_ALSK,
	PRJ_APIAN,
	PRJ_AUGUST,
	PRJ_BACON,
	PRJ_BIPC,
	PRJ_BOGGS,
	PRJ_BONNE,
	PRJ_CALCOFI,
	PRJ_CASSINI,
	PRJ_CENTRAL_CYLINDRICAL,
	PRJ_CYLINDRICAL_EQUAL_AREA,
	PRJ_CHAMB,
	PRJ_COLLIGNON,
	PRJ_COMPACT_MILLER,
	PRJ_CRASTER_PARABOLIC,
	PRJ_DENOYER,
	PRJ_ECKERT_I,
	PRJ_ECKERT_II,
	PRJ_ECKERT_III,
	PRJ_ECKERT_IV,
	PRJ_ECKERT_V,
	PRJ_ECKERT_VI,
	PRJ_EQUIDISTANT_CYLINDRICAL,
	PRJ_EQUIDISTANT_CONIC,
	PRJ_EULER,
	PRJ_ETMERC,
	PRJ_FAHEY,
	PRJ_FOUCAUT,
	PRJ_FOUCAUT_SINUSOIDAL,
	PRJ_GALL_STEREOGRAPHIC,
	PRJ_GEOCENTRIC,
	PRJ_GEOS,
	PRJ_GINS8,
	PRJ_GN_SINU,
	PRJ_GNOMONIC,
	PRJ_GOODE_HOMOLOSINE,
	PRJ_GS48,
	PRJ_GS50,
	PRJ_HAMMER,
	PRJ_HATANO,
	PRJ_HEALPIX,
	PRJ_RHEALPIX,
	PRJ_IGH,
	PRJ_IMW_P,
	PRJ_ISEA,
	PRJ_KAVRAISKY_V,
	PRJ_KAVRAISKY_VII,
	PRJ_KROVAK,
	PRJ_LABRODE,
	PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA,
	PRJ_LAGRANGE,
	PRJ_LARRIVEE,
	PRJ_LASKOWSKI,
	PRJ_LONLAT,
	PRJ_LATLON,
	PRJ_LATLONG,
	PRJ_LONGLAT,
	PRJ_LAMBERT_CONFORMAL_CONIC_1SP,
	PRJ_LAMBERT_CONFORMAL_CONIC_2SP,
	PRJ_LAMBERT_CONFORMAL_CONIC_ALTERNATIVE,
	PRJ_LAMBERT_EQUAL_AREA_CONIC,
	PRJ_LEE_OBLATED_STEREOGRAPHIC,
	PRJ_LOXIMUTHAL,
	PRJ_LSAT,
	PRJ_MBT_S,
	PRJ_MBT_FPS,
	PRJ_MBTFPP,
	PRJ_MBTFPQ,
	PRJ_MBTFPS,
	PRJ_MERCATOR,
	PRJ_MIL_OS,
	PRJ_MILLER_CYLINDRICAL,
	PRJ_MISRSOM,
	PRJ_MOLLWEIDE,
	PRJ_MURDOCH_I,
	PRJ_MURDOCH_II,
	PRJ_MURDOCH_III,
	PRJ_NATURAL_EARTH,
	PRJ_NATURAL_EARTH_II,
	PRJ_NELL,
	PRJ_NELL_HAMMER,
	PRJ_NICOL,
	PRJ_NSPER,
	PRJ_NZMG,
	PRJ_OB_TRAN,
	PRJ_OCEA,
	PRJ_OEA,
	PRJ_OMERC,
	PRJ_ORTEL,
	PRJ_ORTHO,
	PRJ_PCONIC,
	PRJ_PATTERSON,
	PRJ_POLY,
	PRJ_PUTNINS_P1,
	PRJ_PUTNINS_P2,
	PRJ_PUTNINS_P3,
	PRJ_PUTNINS_P3P,
	PRJ_PUTNINS_P4P,
	PRJ_PUTNINS_P5,
	PRJ_PUTNINS_P5P,
	PRJ_PUTNINS_P6,
	PRJ_PUTNINS_P6P,
	PRJ_QUA_AUT,
	PRJ_QSC,
	PRJ_ROBINSON,
	PRJ_ROUSS,
	PRJ_RPOLY,
	PRJ_SCH,
	PRJ_SINU,
	PRJ_SOMERC,
	PRJ_STERE,
	PRJ_STEREA,
	PRJ_GSTMERC,
	PRJ_TCC,
	PRJ_TCEA,
	PRJ_TIMES,
	PRJ_TISSOT,
	PRJ_TRANSVERSE_MERCATOR,
	PRJ_TRANSVERSE_MERCATOR_SOUTH,
	PRJ_TWO_POINT_EQUIDISTANT,
	PRJ_TILTED_PERSPECTIVE,
	PRJ_UPS,
	PRJ_URMAEV_V,
	PRJ_URMFPS,
	PRJ_UTM,
	PRJ_UTM_SOUTH,
	PRJ_VANDG,
	PRJ_VANDG_II,
	PRJ_VANDG_III,
	PRJ_VANDG_IV,
	PRJ_VITK_I,
	PRJ_WAGNER_I,
	PRJ_WAGNER_II,
	PRJ_WAGNER_III,
	PRJ_WAGNER_IV,
	PRJ_WAGNER_V,
	PRJ_WAGNER_VI,
	PRJ_WAGNER_VII,
	PRJ_WEREN,
	PRJ_WINKEL_I,
	PRJ_WINKEL_II,
	PRJ_WINKEL_TRIPEL,
	/**
	 * The implicit codes before this run from 101 (PRJ_AZIMUTHAL) to 245 (PRJ_WINKEL_TRIPEL), well
	 * below 9999.
	 */
	PRJ_PRJ4_LAST(9999),
	//#endregion

	//#region Transformer enum items
	hrsFirst(10000),
	/**
	 *Romania
	 */
	hrsROMANIA_ETRS89ToStereo1970AndMareaBeagra1975(10001),
	/**
	 * Codes continue from 10001: this is 10002, the Netherlands 2008 entry 10003, the Italian
	 * entries 10004 to 10019, Belgium 10020 and the Hungarian entries 10021 and 10022.
	 */
	hrsROMANIA_ETRS89ToStereo1930AndMereaNeagra1975,
	/**
	 * The Netherlands
	 */
	hrsNETHERLANDS_ETRS89ToRDNAPTRANS2008,
	/**
	 *Italy
	 */
	hrsITALY_ETRF89ToGaussBoagaEstByIGMGrid,
	hrsITALY_ETRF89ToGaussBoagaOvestByIGMGrid,
	hrsITALY_ETRF2000ToGaussBoagaEstByIGMGrid,
	hrsITALY_ETRF2000ToGaussBoagaOvestByIGMGrid,
	hrsITALY_ETRF89ToUTMED50Fuso32ByIGMGrid,
	hrsITALY_ETRF89ToUTMED50Fuso33ByIGMGrid,
	hrsITALY_ETRF89ToUTMED50Fuso34ByIGMGrid,
	hrsITALY_ETRF2000ToUTMED50Fuso32ByIGMGrid,
	hrsITALY_ETRF2000ToUTMED50Fuso33ByIGMGrid,
	hrsITALY_ETRF2000ToUTMED50Fuso34ByIGMGrid,
	hrsITALY_ETRF89ToUTMFuso32ByIGMGrid,
	hrsITALY_ETRF89ToUTMFuso33ByIGMGrid,
	hrsITALY_ETRF89ToUTMFuso34ByIGMGrid,
	hrsITALY_ETRF2000ToUTMFuso32ByIGMGrid,
	hrsITALY_ETRF2000ToUTMFuso33ByIGMGrid,
	hrsITALY_ETRF2000ToUTMFuso34ByIGMGrid,
	/**
	 * Belgium
	 */
	hrsBELGIUM_LAMBERT72_XYGRIDLB72,
	/**
	 *Hungary: Egységes Országos Vetület( Unified national Grid)
	 */
	hrsHUNGARY_EOV2009,
	/**
	 *Hungary: Egységes Országos Vetület( Unified national Grid)
	 */
	hrsHUNGARY_EOV2014,
	/**
	 * Czech Republic
	 */
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1005(10026),
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1005,
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1202,
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1202,
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_SO_V1710,
	hrsCZECHREP_ETRF2000_SJTSK_KROVAKMODIFIED_NO_V1710,
	/**
	 * The Czech entries end at 10031 and this one jumps to 10040. fromCode returns
	 * ProjectType_NULL for codes in such gaps.
	 */
	hrsSLOVAKIA_ETRF2000_SJTSK_KROVAK_SO(10040),
	hrsSLOVAKIA_ETRF2000_SJTSK_KROVAK_NO,
	/**
	 * Greece
	 */
	hrsGREECE_GGRS87(10080),
	/**
	 * Lebanon
	 */
	hrsLEBANON_STEREA(10090),
	hrsLEBANON_STEREO,
	/**
	 * United Kingdom National Grid
	 */
	hrsGREATBRITAIN_ETRS89_OSGB36_NATGRID(10200),
	/**
	 * Netherlands
	 */
	hrsNETHERLANDS_ETRS89ToRDNAPTRANS2018(10250),
	/**
	 * Explicit 10300; the four entries after it take 10301 to 10304.
	 */
	hrsUSANAD27NADCON_TM(10300),
	hrsUSANAD27NADCON_OM,
	hrsUSANAD27NADCON_LC,
	hrsUSANAD27NADCON_AE,
	hrsUSANAD27NADCON_LCS,

	/**
	 * This is the upper bound checked by isInRange. It is explicit, so it does not shift when
	 * transformer entries are added above it.
	 */
	hrsLast(15000);
	// #endregion


	private final int code;

	/**
	 * Takes the counter's current value, which is one more than the code of the constant declared
	 * just before.
	 */
	ProjectionType() {
		code = IdGenerator.nextId();
	}

	@Override
	public final int getCode() {
		return code;
	}

	/**
	 * True for codes 10000 to 15000 inclusive. That covers hrsFirst, hrsLast and every transformer
	 * constant, and excludes ProjectType_NULL and all projection constants.
	 */
	public boolean isInRange(){
		return (code >= ProjectionType.hrsFirst.getCode() && code <= ProjectionType.hrsLast.getCode());
	}

	/**
	 * Stores code_ and sets the counter to code_ + 1, so the no-code constants that follow count
	 * on from here. Enum constants are constructed in declaration order, and this scheme depends
	 * on that.
	 */
	ProjectionType(int code_) {
		IdGenerator.setNext(code_);
		this.code = code_;
	}

	/**
	 * Cannot be filled from the constructors, because an enum's static fields are initialized only
	 * after all constants exist. At construction time this field is still null, so it is filled
	 * lazily instead.
	 */
	private static final HashMap<Integer, ProjectionType> codeLookup = new HashMap<>(256);

	/**
	 * Synchronized so that the map is populated once on the first call and that filled map is seen
	 * by later callers. An unknown code, such as 10035, gives ProjectType_NULL, and so does -1.
	 */
	public static synchronized ProjectionType fromCode(int code) {
		if (codeLookup.isEmpty()) {
			for (final ProjectionType n : values())
				codeLookup.put(n.getCode(), n);
		}

		ProjectionType result = codeLookup.get(code);

		return result == null ? ProjectType_NULL : result;
	}

	/**
	 * Keeps the counter outside the enum because enum constructors may not read the enum's own
	 * non-constant static fields. A nested class's statics are initialized separately, on first
	 * use.
	 */
	private static final class IdGenerator {
		private static int nextValue;

		/**
		 * Set next generated value to the given id.
		 */
		public static int setNext(int id) {
			// Example: setNext(100) leaves nextValue at 101.
			nextValue = id + 1;
			return id;
		}

		/**
		 * Get next generated ID.
		 */
		public static int nextId() {
			// Returns the current value, then advances: with nextValue at 0 this returns 0 and
			// leaves 1.
			return ++nextValue - 1;
		}
	}
}
