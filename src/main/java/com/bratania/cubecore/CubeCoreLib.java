/*
 * Exposes a native library to Java as static native methods that pass objects around as long
 * handles. The library is loaded once, in the static initializer, when the class is first
 * initialized, so loading always comes before any native call. Creator methods such as the
 * allocators and the add methods return a long, and the other methods take those longs back, most
 * with the fieldbook handle first. Whatever state the handles refer to lives in the native library
 * between calls. Values are read and written by integer attribute index, and double[] parameters
 * carry several numbers in one call.
 */
package com.bratania.cubecore;

public class CubeCoreLib {
  static {
    try {
      // The name is given without prefix or suffix; the runtime maps it to the platform file name,
      // which on Android and Linux is libcubeacore-lib.so.
      System.loadLibrary("cubeacore-lib");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each native method binds to a C symbol built from the package, class and method name. An
   * underscore in a name is escaped as "_1", so fbts_addmeasure binds to
   * Java_com_bratania_cubecore_CubeCoreLib_fbts_1addmeasure. Renaming or moving any of these breaks
   * the link, unless the library registers them with RegisterNatives.
   */
  public static final native long fbts_addmeasure(long fieldbook);

  /**
   * The add methods take only the fieldbook handle and return a new long handle, so the caller
   * keeps that long to reach the new point, station or measure in later calls.
   */
  public static final native long fbts_addpoint(long fieldbook);

  public static final native long fbts_addstation(long fieldbook);

  /**
   * JNI hands the double[] to native code as a Java array, so the native side can read it and can
   * also write results into the same array for the caller to see.
   */
  public static final native boolean fbts_adjustmeasureattribute(long fieldbook, long measure, int targettype, double[] targetvalues);

  /**
   * Each allocator takes no argument and returns a long. By name each one pairs with a delete
   * method that takes that long back: fbts_deletebook, fbts_deletefbpointdata,
   * fbts_deletetsstationdata and fbts_deletefbsolverparams.
   */
  public static final native long fbts_allocatefbook();

  public static final native long fbts_allocatefbpointdata();

  public static final native long fbts_allocatetsstationdata();

  public static final native long fbts_allocfbsolverparams();

  public static final native boolean fbts_applysolutiontopoint(long point);

  /**
   * The two point handles name the pair whose shots are averaged; the double return carries the
   * value itself, with no separate success flag.
   */
  public static final native double fbts_calcavgdislofbsshots(long fieldbook, long point1, long point2);

  public static final native double fbts_calcavghdistofbsshots(long fieldbook, long point1, long point2);

  /**
   * targettype selects what is computed and targetvalue receives it, while the boolean return
   * reports whether the computation succeeded.
   */
  public static final native boolean fbts_calcmeasureattribute(long measure, int targettype, double[] targetvalue, boolean pointcoordsfromptmeasure);

  public static final native boolean fbts_calcpolarmeasure(long fieldbook, long measure, long orientpoint, double targetdis, boolean recalccoordinates);

  /**
   * Takes a Java array of measure handles, so one call covers many measures instead of one
   * fbts_calcpolarmeasure call for each.
   */
  public static final native boolean fbts_calcpolarmeasures(long fieldbook, long[] measures, long orientpoint, double targetdis);

  /**
   * flags is an int, so several flag bits can go in one call; set decides whether they are
   * switched on or off. fbts_checkpointflags tests one flag and returns the answer as a boolean.
   */
  public static final native void fbts_changepointflags(long point, int flags, boolean set);

  /**
   * bypass is passed through unchanged as an int; the method returns a long handle instead of a
   * boolean.
   */
  public static final native long fbts_checkanymsonpoint(long fieldbook, long point, long station, int bypass);

  public static final native long fbts_checkanystbsptonpoint(long fieldbook, long pt);

  public static final native boolean fbts_checkanystmsonpoint(long fieldbook, long stpoint, int bypass);

  public static final native long fbts_checkanystonpoint(long fieldbook, long point);

  public static final native boolean fbts_checkanystonpt2hasbstopt1(long fieldbook, long pt1, long pt2);

  public static final native boolean fbts_checkpointflags(long point, int flag);

  public static final native boolean fbts_deletebook(long fieldbook);

  /**
   * The void delete methods return no status, so Java cannot tell from the call whether the handle
   * was accepted.
   */
  public static final native void fbts_deletefbpointdata(long pointdata);

  public static final native void fbts_deletefbsolverparams(long sparams);

  public static final native boolean fbts_deletemeasure(long fieldbook, long measure);

  public static final native boolean fbts_deletemsbypt(long fieldbook, long point, long station);

  public static final native boolean fbts_deletestation(long fieldbook, long station);

  public static final native boolean fbts_deletestbypt(long fieldbook, long point);

  public static final native boolean fbts_deletestmeasures(long fieldbook, long station);

  public static final native void fbts_deletetsstationdata(long tsdata);

  public static final native boolean fbts_delptbyindex(long fieldbook, int pointindex);

  public static final native boolean fbts_delptbyptr(long fieldbook, long point);

  /**
   * outresult is an array the native code can fill with extra numbers, while the long return is a
   * handle.
   */
  public static final native long fbts_fbfindnearestpt2d(long fieldbook, double north, double east, long measure, double height, double[] outresult);

  /**
   * The Java String is converted by JNI for the native side; the match comes back as a long
   * handle.
   */
  public static final native long fbts_fbfindptbyname(long fieldbook, String ptname);

  public static final native boolean fbts_fieldbookclear(long fieldbook);

  /**
   * The first, next, previous and last getters take a handle and return another, so a walk starts
   * with a first call and passes each result back into the next call.
   */
  public static final native long fbts_getfirstms(long fieldbook);

  public static final native long fbts_getfirstmsbyst(long fieldbook, long point);

  public static final native long fbts_getfirstpoint(long fieldbook);

  public static final native long fbts_getfirststation(long fieldbook);

  /**
   * Fieldbook attributes are addressed by an integer index, with separate getters and setters for
   * double, int and String values; the point, station and measure families follow the same scheme.
   */
  public static final native double fbts_getfloatattribute(long fieldbook, int attrindex);

  public static final native int fbts_getintegerattribute(long fieldbook, int attrindex);

  public static final native long fbts_getlastms(long fieldbook);

  public static final native long fbts_getlastmsbyst(long point, long stationid);

  public static final native long fbts_getlastpoint(long point);

  public static final native long fbts_getlaststation(long fieldbook);

  /**
   * Index-based access sits beside the handle walk: the count methods give how many items exist,
   * and the index getters turn a handle back into its position.
   */
  public static final native long fbts_getmeasurebyindex(long fieldbook, int measureindex);

  public static final native double fbts_getmeasurefloatattribute(long measure, int attributeindex);

  public static final native int fbts_getmeasureindex(long fieldbook, long measure);

  public static final native int fbts_getmeasureintegerattribute(long measure, int attributeindex);

  public static final native long fbts_getmeasurepointptr(long measure);

  public static final native long fbts_getmeasuresqlid(long measure);

  public static final native long fbts_getmeasurestation(long measure);

  public static final native int fbts_getmscount(long fieldbook);

  public static final native int fbts_getmscountbyst(long point, long stationid);

  public static final native long fbts_getnextms(long fieldbook, long measure);

  public static final native long fbts_getnextmsbyst(long point, long stationid, long current);

  public static final native long fbts_getnextpoint(long fieldbook, long current);

  public static final native long fbts_getnextstation(long fieldbook, long station);

  public static final native long fbts_getpointbyhandle(long fieldbook, long pointhandle);

  /**
   * Returns a long handle to point data rather than a Java object; fbts_setpointdatafromcopy takes
   * such a handle back and writes it onto a point.
   */
  public static final native long fbts_getpointdatacopy(long point, boolean isinstakeoutpoint);

  public static final native long fbts_getpointdatanopostelab(long point);

  public static final native double fbts_getpointfloatattribute(long point, int attrindex);

  public static final native int fbts_getpointindex(long fieldbook, long point);

  public static final native int fbts_getpointintegerattribute(long point, int attrindex);

  public static final native long fbts_getpointsqlid(long point);

  /**
   * The String is created by native code and returned through JNI as an ordinary Java String.
   */
  public static final native String fbts_getpointtextattribute(long point, int attrindex);

  public static final native long fbts_getprevms(long fieldbook, long measure);

  public static final native long fbts_getprevmsbyst(long p, long station, long measure);

  public static final native long fbts_getprevpoint(long fieldbook, long current);

  public static final native long fbts_getprevstation(long fieldbook, long station);

  public static final native long fbts_getptbyindex(long fieldbook, int pointindex);

  public static final native int fbts_getptcount(long fieldbook);

  public static final native long fbts_getstationbyindex(long fieldbook, int stationindex);

  public static final native int fbts_getstationcount(long fieldbook);

  public static final native long fbts_getstationdata(long station);

  public static final native double fbts_getstationfloatattribute(long fieldbook, int attr);

  public static final native int fbts_getstationindex(long fieldbook, long point);

  public static final native int fbts_getstationintegerattribute(long fieldbook, int attr);

  public static final native long fbts_getstationpointptr(long station);

  public static final native long fbts_getstationsqlid(long fieldbook);

  public static final native int fbts_getstindexbystpt(long fieldbook, long point);

  public static final native String fbts_gettextattribute(long fieldbook, int attr);

  /**
   * whichsolution is an int passed as is; the boolean reports the outcome.
   */
  public static final native boolean fbts_initpointsolution(long fieldbook, int whichsolution);

  public static final native boolean fbts_ispointmarkedasdtmstation(long point);

  public static final native boolean fbts_isvalidbspt(long fieldbook, long point, long station);

  public static final native void fbts_markpointasdtmstation(long point, boolean markaanswer);

  public static final native void fbts_markptsusedasdtmstations(long fieldbook);

  /**
   * Every setter with a boolean return reports success of the write; the void setters for SQL ids
   * and linked points give no result.
   */
  public static final native boolean fbts_setfloatattribute(long fieldbook, int attrindex, double value);

  /**
   * The setters ending in ex take an index plus a double[], so one call can write several values.
   */
  public static final native boolean fbts_setfloatattributeex(long point, int targetidx, double[] targetvalues);

  public static final native boolean fbts_setintegerattribute(long fieldbook, int attrindex, int value);

  public static final native boolean fbts_setmeasurefloatattribute(long measure, int attrindex, double attrvalue);

  public static final native boolean fbts_setmeasurefloatattributeex(long measure, int targetidx, double[] targetvalues);

  public static final native boolean fbts_setmeasureintegerattribute(long measure, int attrindex, int attrvalue);

  public static final native void fbts_setmeasurepointptr(long measure, long pt);

  public static final native void fbts_setmeasuresqlid(long measure, long value);

  public static final native boolean fbts_setmeasurestation(long measure, long whichstation);

  /**
   * isinstakeoutpoint must match the flag used when the copy was taken with fbts_getpointdatacopy,
   * since both calls take the same boolean.
   */
  public static final native boolean fbts_setpointdatafromcopy(long point, long pdata, boolean isinstakeoutpoint);

  public static final native boolean fbts_setpointfloatattribute(long point, int attrindex, double value);

  public static final native boolean fbts_setpointfloatattributeex(long point, int targetidx, double[] targetvalues);

  public static final native boolean fbts_setpointintegerattribute(long point, int attrindex, int value);

  public static final native void fbts_setpointsqlid(long point, long sqlid);

  public static final native boolean fbts_setpointtextattribute(long point, int attrindex, String text);

  public static final native boolean fbts_setstationdatafromcopy(long station, long sdata);

  public static final native boolean fbts_setstationfloatattribute(long point, int attrindex, double value);

  public static final native boolean fbts_setstationfloatattributeex(long point, int targetidx, double[] targetvalues);

  public static final native boolean fbts_setstationintegerattribute(long station, int attrindex, int value);

  public static final native void fbts_setstationpointptr(long station, long point);

  public static final native void fbts_setstationsqlid(long station, long id);

  public static final native boolean fbts_settextattribute(long param1, int param2, String param3);

  /**
   * Takes the fieldbook handle together with a solver-parameter handle such as one from
   * fbts_allocfbsolverparams.
   */
  public static final native boolean fbts_solvesurvey(long fieldbook, long params);

  /**
   * The station methods work from a station handle alone, with no fieldbook argument, and mirror
   * the fieldbook-level measure add, walk, count and index calls.
   */
  public static final native long fbts_stationaddmeasure(long station);

  public static final native boolean fbts_stationdeletemsbypt(long station, long point);

  public static final native long fbts_stationgetfirstms(long station);

  public static final native long fbts_stationgetlastms(long station);

  /**
   * index is a plain int position within the station, and fbts_stationgetmsindex maps a measure
   * handle back to it.
   */
  public static final native long fbts_stationgetmsbyindex(long station, int index);

  public static final native int fbts_stationgetmscount(long station);

  public static final native int fbts_stationgetmsindex(long station, long measure);

  public static final native long fbts_stationgetnextms(long station, long measure);

  public static final native long fbts_stationgetprevms(long station, long measure);
}
