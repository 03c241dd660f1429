/*
 * Lists fixed reference system setups, each a display name plus six string keys for its datum,
 * transformation, ellipsoid, projection, geoid and coordinate system. The keys share one
 * dot-separated shape, with a prefix per kind such as SYSTEM.DTM., SYSTEM.TRN., SYSTEM.ELL.,
 * SYSTEM.PROJ., SYSTEM.GMD. and SYSTEM.CSC. The value SYSTEM.NONE fills the geoid or coordinate
 * system slot in many entries and the transformation slot once. The class holds the keys only and
 * resolves none of them.
 */
package geodesy2;

public final class ReferenceSystemCatalog
{
	/**
	 * Holds twenty-two entries grouped by region, and many of them reuse keys. The six Czech
	 * entries share one transformation and ellipsoid and differ in datum, SO or NO projection, and
	 * the version suffix of the coordinate system key. The two Lithuanian entries share a
	 * projection and differ in datum and geoid. Every name and every datum key is distinct. The
	 * array and its entries are public and mutable, so a change by any caller is seen by every
	 * reader of this shared static.
	 */
	public static ReferenceSystemDefinition[] definitions = new ReferenceSystemDefinition[]
	{
		new ReferenceSystemDefinition("Hungarian EOV-VITEL2009", "SYSTEM.DTM.HUNGARY-EOVVITEL2009", "SYSTEM.TRN.HUNGARY-EOVVITEL2009", "SYSTEM.ELL.GRS1967", "SYSTEM.PROJ.HUNGARY-EOVVITEL2009", "SYSTEM.NONE", "SYSTEM.CSC.HUNGARY-EOVVITEL2009"),
		new ReferenceSystemDefinition("Hungarian EOV-VITEL2014", "SYSTEM.DTM.HUNGARY-EOVVITEL2014", "SYSTEM.TRN.HUNGARY-EOVVITEL2014", "SYSTEM.ELL.GRS1967", "SYSTEM.PROJ.HUNGARY-EOVVITEL2014", "SYSTEM.NONE", "SYSTEM.CSC.HUNGARY-EOVVITEL2014"),

		new ReferenceSystemDefinition("Lithuanian LKS94/BAS77", "SYSTEM.DTM.LITHUANIA-LKS94-BAS77", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.LITHUANIA-LKS94", "SYSTEM.GMD.LITHUANIA-KVAZIGEO", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("Lithuanian LKS94/LAS07", "SYSTEM.DTM.LITHUANIA-LKS94-LAS07", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.LITHUANIA-LKS94", "SYSTEM.GMD.LITHUANIA-LAS07", "SYSTEM.NONE"),

		new ReferenceSystemDefinition("GR_HTRS07 - Hellenic Terrestrial Reference System (2007)", "SYSTEM.DTM.GREECE-HTRS2007", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.GREECE-HTRS2007", "SYSTEM.GMD.EGM96-WW015P", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("GR_HTRS07/Kastellorizo - Hellenic Terrestrial Reference System (2007)", "SYSTEM.DTM.GREECE-HTRS2007-KSTLLRZ", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.GREECE-HTRS2007-KSTLLRZ", "SYSTEM.GMD.EGM96-WW015P", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("Greece/GGRS87 - Greek Geodetic Reference System (1987) (grid)", "SYSTEM.DTM.GREECE-GGRS1987", "SYSTEM.TRN.GREECE-GGRS1987", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.GREECE-GGRS1987", "SYSTEM.GMD.EGM96-WW015P", "SYSTEM.CSC.GREECE-GGRS1987"),
		new ReferenceSystemDefinition("GR_GGRS87/Kastellorizo - Greek Geodetic Reference System (1987)", "SYSTEM.DTM.GREECE-GGRS1987-KSTLLRZ", "SYSTEM.TRN.GREECE-GGRS1987-KSTLLRZ", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.GREECE-GGRS1987-KSTLLRZ", "SYSTEM.GMD.EGM96-WW015P", "SYSTEM.NONE"),

		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - SO - v1005", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1005", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1005"),
		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - NO - v1005", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1005", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1005"),

		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - SO - v1202", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1202", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1202"),
		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - NO - v1202", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1202", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1202"),

		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - SO - v1710", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-SO-V1710", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1710"),
		new ReferenceSystemDefinition("Czech Republic/ETRF2000-S-JTSK (Ferro) - Krovak Modified - NO - v1710", "SYSTEM.DTM.CZECHREP-ETRF2000-JTSTK-KROVAKMOD-NO-V1710", "SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO", "SYSTEM.NONE", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1710"),

		new ReferenceSystemDefinition("Lebanon/STEREA", "SYSTEM.DTM.LEBANON-STEREA", "SYSTEM.TRN.LEBANON-STEREA", "SYSTEM.ELL.CLARKE1880", "SYSTEM.PROJ.LEBANON-STEREA", "SYSTEM.NONE", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("Lebanon/STEREO", "SYSTEM.DTM.LEBANON-STEREO", "SYSTEM.TRN.LEBANON-STEREO", "SYSTEM.ELL.CLARKE1880", "SYSTEM.PROJ.LEBANON-STEREO", "SYSTEM.NONE", "SYSTEM.NONE"),

		new ReferenceSystemDefinition("Slovakia/ETRF2000-S-JTSK (JTSK03)", "SYSTEM.DTM.SLOVAKIA-ETRF2000-JTSTK03", "SYSTEM.TRN.SLOVAKIA-ETRF2000-SJTSK03-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAK-SO", "SYSTEM.NONE", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("Slovakia/ETRF2000-S-JTSK SO (grid)", "SYSTEM.DTM.SLOVAKIA-ETRF2000-JTSTK-SO", "SYSTEM.TRN.SLOVAKIA-ETRF2000-SJTSK03-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAK-SO", "SYSTEM.NONE", "SYSTEM.CSC.SLOVAKIA-SJTSK03-SJTSK"),
		new ReferenceSystemDefinition("Slovakia/ETRF2000-S-JTSK NO (grid)", "SYSTEM.DTM.SLOVAKIA-ETRF2000-JTSTK-NO", "SYSTEM.TRN.SLOVAKIA-ETRF2000-SJTSK03-DIR", "SYSTEM.ELL.BESSEL1841", "SYSTEM.PROJ.CZECHREP-KROVAK-NO", "SYSTEM.NONE", "SYSTEM.CSC.SLOVAKIA-SJTSK03-SJTSK"),

		new ReferenceSystemDefinition("Great Britain/ETRF89-OSGB36 OSTN15-OSGM15 (grid)", "SYSTEM.DTM.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID", "SYSTEM.NONE", "SYSTEM.ELL.AIRY1830", "SYSTEM.PROJ.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID", "SYSTEM.GMD.GREATBRITAIN-OSGM15", "SYSTEM.CSC.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID"),

		new ReferenceSystemDefinition("WebMercator", "SYSTEM.DTM.WEBMERCATOR", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.WGS84WMAUXSPHERE", "SYSTEM.PROJ.WEBMERCATOR", "SYSTEM.GMD.EGM96-WW015P", "SYSTEM.NONE"),
		new ReferenceSystemDefinition("Generic-LCC2SP-GRS80", "SYSTEM.DTM.GENERIC-LCC2SP-GRS80", "TEMPORARY.TRN.IDENTITY", "SYSTEM.ELL.GRS1980", "SYSTEM.PROJ.GENERIC-LCC2SP", "SYSTEM.NONE", "SYSTEM.NONE"),
	};

	/**
	 * One catalog entry; it only bundles seven strings and has no behavior.
	 */
	public static final class ReferenceSystemDefinition
	{
		/**
		 * Human-readable label such as "Lebanon/STEREA", distinct across the catalog.
		 */
		public String name;
		/**
		 * Datum key, distinct for each catalog entry.
		 */
		public String datum;
		/**
		 * Transformation key; many entries use TEMPORARY.TRN.IDENTITY, and the Great Britain entry
		 * uses SYSTEM.NONE.
		 */
		public String transformation;
		/**
		 * Ellipsoid key; for example, SYSTEM.ELL.BESSEL1841 serves nine entries and
		 * SYSTEM.ELL.GRS1980 serves seven.
		 */
		public String ellipsoid;
		/**
		 * Projection key; one key may serve several entries, as SYSTEM.PROJ.CZECHREP-KROVAK-SO
		 * does for two Slovak entries.
		 */
		public String projection;
		/**
		 * Geoid key, or SYSTEM.NONE.
		 */
		public String geoid;
		/**
		 * Coordinate system key, or SYSTEM.NONE.
		 */
		public String coordinateSystem;

		/**
		 * Arguments bind by position in the order shown. All seven are String, so swapping two of
		 * them in an array entry still compiles. Values are stored as given with no checks, null
		 * included.
		 */
		public ReferenceSystemDefinition(String name, String datum, String transformation, String ellipsoid, String projection, String geoid, String coordinateSystem)
		{
			this.name = name;
			this.datum = datum;
			this.transformation = transformation;
			this.ellipsoid = ellipsoid;
			this.projection = projection;
			this.geoid = geoid;
			this.coordinateSystem = coordinateSystem;
		}
	}
}
