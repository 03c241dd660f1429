package com.bratania.stxrefsys;

/**
 * No explicit codes, so ordinal() follows declaration order; reordering or inserting changes every
 * later ordinal.
 */
public enum GeoidFileFormat {

	/**Not valid.*/
	rs_gmdff_NotValid,

	/**Auto-detect the file format.*/
	rs_gmdff_Auto,

	/**Trimble GGF format.*/
	rs_gmdff_TrimbleGGF,

	/**Carlson GSF format.*/
	rs_gmdff_CarlsonGSF,

	/**Unistrong UGF format.*/
	rs_gmdff_UniStrongUGF,

	rs_gmdff_FranceMNT,

	rs_gmdff_LLU,

	rs_gmdff_BYN,

	/**ASC format.*/
	rs_gmdff_ASC,

	/**ISG format.*/
	rs_gmdff_ISG,

	/**GTX format.*/
	rs_gmdff_GTX,

	rs_gmdff_HYPACKGEO,

	/**Topcon format.*/
	rs_gmdff_TopconGFF,

	/**In-memory grid.*/
	rs_gmdff_InMemory
}
