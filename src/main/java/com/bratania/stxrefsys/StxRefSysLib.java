/*
 * Native bindings into stxrefsys-lib, which the static initializer loads when the class is first
 * used. Geoid and NTv2 grids are identified by long handles that are allocated, loaded from a file
 * and freed. Geoid handles can also be queried for validity, data and undulation at a latitude and
 * longitude. The Belgian grid calls fill an output double array and report success.
 */
package com.bratania.stxrefsys;

public class StxRefSysLib {

	static {
		try {
			System.loadLibrary("stxrefsys-lib"); // N.B.: qui omettere lib
													// iniziale e .so
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static native boolean belgium_xygrid72_directcorrect(double[] astrm_inport,
			double[] astrm_outport);

	public static native void belgium_xygrid72_initialize(String lszMutationFolder,
			String lszGridFolder);

	public static native boolean belgium_xygrid72_inversecorrect(double[] astrm_inport,
			double[] astrm_outport);

	public static native long refsys_allocategeoid();

	public static native void refsys_freegeoid(long ghGeoid);

	public static native long refsys_geoidgetdata(long ghGeoid);

	public static native double refsys_geoidgridgetundulation(long ghGeoid, int aeUndulationMode,
			double alfLatitude, double alfLongitude);

	public static native boolean refsys_geoidgridisvalid(long ghGeoid);

	public static native int refsys_geoidloadgrid(long ghGeoid, String alszGeoidFile);

	public static native long refsys_ntv2allocategrid();

	public static native long refsys_ntv2freegrid(long ghNTv2Grid);

	public static native int refsys_ntv2loadgrid(long ghNTv2Grid, String alszFilePath);

}
