package app.store;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import app.files.Point3D;
import app.instrument.TargetType;
import unnamed.AntennaCodes;

/**
 * Class used to store a set of measured and derived values.<br/>
 *
 * It can be serialized and copied, and is used to pass values around as a transfer object.<br/>
 * Values can be stored (e.g. putInt) or retrieved (e.g. getInt).<br/>
 * Values are stored in several HashMap objects, which are addressed by keys containing strings.<br/>
 * Each set/get operation looks at the key prefix ("bln.", "int.", "dbl.", "str.", "lng.") to
 * decide which map should be used. If no map can be selected, no value is stored.<br/>
 * When retrieving a value, the value found is converted into the requested type.<br/>
 */
public class DataStore implements Serializable
    {

    /**
     * Map of boolean values.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("BooleanDataMap")
    private HashMap<String, Boolean> booleans = null;

    /**
     * Map of integer values.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("IntegerDataMap")
    private HashMap<String, Integer> integers = null;

    /**
     * Map of double values.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("DoubleDataMap")
    private HashMap<String, Double> doubles = null;
    /**
     * Map of string values.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("StringDataMap")
    private HashMap<String, String> strings = null;

    /**
     * Map of long (date/time) values.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("LongDataMap")
    private HashMap<String, Long> longs = null;

    static final private String TAG = DataStore.class.getSimpleName ();

    /**
     * Returns the code of the map responsible for the given key, based on its prefix.
     *
     * @param id The key
     * @return 2 boolean, 3 integer, 4 double, 5 string, 6 long, 1 if no map matches
     */
    @SuppressWarnings ("ConstantConditions")
    synchronized private int typeOf(String id)
        {
        // 1 means "no map". mapFor logs the key and returns null for it, so puts report false and
        // gets return the default.
        int typ = 1;// Default value: no map

        // Null keys and keys of 4 characters or fewer get no map, so a bare prefix such as "dbl."
        // is never stored. "dbl.x" (5 characters) is the shortest accepted key.
        if (!(id == null || id.length ()<=4))
            {
            // The first character picks the only prefix worth testing. A key like "sxx.a" still
            // ends up as 1.
            switch (id.charAt (0))
                {
                case 's':// string
                    if (id.startsWith ("str."))
                        typ = 5;
                    break;

                case 'i':// integer
                    if (id.startsWith ("int."))
                        typ = 3;
                    break;

                case 'd':// double
                    if (id.startsWith ("dbl."))
                        typ = 4;
                    break;

                case 'b':// boolean
                    if (id.startsWith ("bln."))
                        typ = 2;
                    break;

                case 'l':// long
                    if (id.startsWith ("lng."))
                        typ = 6;
                    break;
                }
            }
        return typ;
        }

    /**
     * Empty hook for subclasses. It runs after every successful put, while the store's lock is
     * held.
     */
    synchronized protected void onKeySet (String key)
        {
        }

    /**
     * Empty hook for subclasses. It is fired by reset, clear and mergeFrom, but not by single
     * puts.
     */
    protected synchronized void onDataChanged ()
        {
        }

    /**
     * Returns the HashMap object inside this DataStore that hosts the values of the given type code.
     *
     * @param id The type code, as returned by typeOf
     * @param forceCreation If true, the map is created when missing
     * @return The map, or null
     */
    private HashMap mapFor (int id, boolean forceCreation)
        {
        HashMap retVal=null;
        synchronized (this)
            {
            // The codes passed in are those produced by typeOf, e.g. 2 for "bln." and 6 for
            // "lng.", not the case labels below.
            switch (AntennaCodes.indexOf (id))
                {
                case 1:// boolean
                    // Maps start small because a store usually holds only a handful of keys per
                    // type.
                    if (booleans==null && forceCreation) booleans=new HashMap<> (4);
                    retVal=booleans;
                    break;
                case 2:// integer
                    if (integers==null && forceCreation) integers=new HashMap<> (4);
                    retVal=integers;
                    break;
                case 3:// double
                    if (doubles==null && forceCreation) doubles=new HashMap<> (4);
                    retVal=doubles;
                    break;
                case 4:// string
                    if (strings==null && forceCreation) strings=new HashMap<> (4);
                    retVal= strings;
                    break;
                case 5:// long
                    if (longs==null && forceCreation) longs=new HashMap<> (4);
                    retVal= longs;
                    break;

                case 0:// no map
                    Log.e (TAG, "Trying to access an hash map with id = "+AntennaCodes.nameOf (id));
                    // Other unmatched codes fall out of the switch and also return null, but
                    // without a log line.
                    return null;
                }
            }
        return retVal;
        }

    /**
     * Creates an empty data store object.
     * The data sets will be created on demand.
     */
    public DataStore () {}

    /**
     * Transforms a long into a string, and stores it under the given key.
     * Note that the value is not mapped into any numeric type, and will remain a string, leaving to
     * the getLong method the responsibility to parse it.
     * @param key The key where the string will be mapped
     * @param val The value to be stored
     * @return True if the value was stored correctly, false otherwise
     */
    public boolean putLong (String key, long val)
        {
        return putString (key, String.valueOf (val));
        }

    /**
     * Stores the given value (String) under the given key in the current set of data. The set of
     * data is chosen through the key prefix. If the set does not exist, it is
     * created on the fly.
     * If a value is already present at the given key, it is replaced.
     *
     * @param key   The key of the data stored item
     * @param value The String value stored in the data structure
     * @return True if the value was stored correctly, false otherwise
     */
    public boolean putString (String key, String value)
        {
        boolean retVal=false;

        synchronized (this)
            {
            try
                {
                // Every put is routed through here, and the map is created on first use. So a map
                // can exist and stay empty when the conversion below throws.
                HashMap map = mapFor (this.typeOf (key), true);
                if (map != null)
                    {
                    synchronized (this)
                        {
                        // Converts the string into the type of the selected map; longs stay strings
                        switch (AntennaCodes.indexOf (this.typeOf (key)))
                            {
                            case 1:// boolean
                                // Only the exact string "0" gives false. "1", "true" and "0.0" all
                                // give true, so putDouble(key, 0.0) on a "bln." key stores true.
                                map.put (key, !value.equals ("0"));
                                break;

                            case 2:// integer
                                // Throws NumberFormatException for text that is not a whole
                                // number. For example, putDouble("int.x", 2.0) passes "2.0" and
                                // fails here, and the catch below then makes the put return false.
                                map.put (key, Integer.valueOf(value));
                                break;

                            case 3:// double
                                // "NaN" parses back to Double.NaN. reset and setTarget rely on
                                // this to mark values as unset.
                                map.put (key, Double.valueOf (value));
                                break;

                            case 4:// string
                                map.put (key, value);
                                break;

                            case 5:// long
                                // Long values are kept as the decimal text. getLong parses them
                                // back, and the other getters accept the String form.
                                map.put (key, value);
                                break;
                            }
                        }
                    onKeySet (key);

                    }

                // This is reached only if no conversion threw, so true means the value really was
                // stored.
                retVal= map!=null;
                }
            catch (Exception e)
                {
                // Any conversion failure is swallowed here. The caller only sees false, and the
                // previous value under the key stays in place.
                e.printStackTrace ();
                }
            return retVal;
            }
        }

    /**
     * Defines a target point into this structure, by copying values from the Point3D passed as a
     * parameter.
     *
     * @param target
     */

    public synchronized void setTarget (Point3D target)
        {
        // A null target writes NaN to all three coordinates, so getTarget then reports an unset
        // target instead of stale values.
        if (target != null)
            {
            this.putDouble ("dbl.tgt.e", target.xCoord);
            this.putDouble ("dbl.tgt.n", target.yCoord);
            this.putDouble ("dbl.tgt.z", target.zCoord);
            }
        else
            {
            this.putDouble ("dbl.tgt.e", Double.NaN);
            this.putDouble ("dbl.tgt.n", Double.NaN);
            this.putDouble ("dbl.tgt.z", Double.NaN);
            }
        }

    // Helper functions ---

    /**
     * Method called to reset the measured doubles, the timestamp and the target to defaults values.
     * NaN are used as defaults so that each getDouble operation will be able to tell if a double
     * was set or not.
     */

    public synchronized void reset ()
        {
        this.putDouble ("dbl.ha", Double.NaN);
        this.putDouble ("dbl.va", Double.NaN);
        this.putDouble ("dbl.sd.org", Double.NaN);
        this.putDouble ("dbl.sd.cor", Double.NaN);
        this.putDouble ("dbl.hd.scl", Double.NaN);
        this.putDouble ("dbl.hd.org", Double.NaN);

        // Long.MIN_VALUE marks the timestamp as unset for isReady and isCalibrated.
        this.putLong ("lng.datetime", Long.MIN_VALUE);
        this.setTarget (null);

        // The puts above do not fire onDataChanged, so it is fired once here for the whole reset.
        onDataChanged ();
        }

    /**
     * Returns a copy of this object.
     * @return
     */
    public synchronized DataStore copy ()
        {
        final DataStore retVal;
        retVal = new DataStore ();
        // The copy gets its own maps, so later puts on either store do not affect the other.
        retVal.mergeFrom (this);
        return retVal;
        }

    /**
     * Creates an exact copy of this object by calling its "copy" method, with the addition of
     * refreshing the timestamp key with the current system time, writing a long value under the
     * reference lng.
     *
     * @return The copied store object.
     */
    public DataStore copyWithTimestamp ()
        {
        final DataStore retVal;
        retVal=copy ();
        // Only the copy's timestamp changes, and this store keeps its own.
        retVal.updateTimestamp ();
        return retVal;
        }

    /**
     * Updates the measurement timestamp.
     */
    public void updateTimestamp ()
        {
        // Stored as text like all longs, so getLong parses it back.
        this.putLong ("lng.datetime", System.currentTimeMillis ());
        }

    /**
     * Removes all the values stored. The data sets are emptied and kept.
     */
    public void clear ()
        {
        synchronized (this)
            {
            // The maps are emptied but kept, so later puts reuse them.
            if (booleans!=null) booleans.clear ();

            if (integers!=null) integers.clear ();

            if (doubles!=null) doubles.clear ();

            if (strings!=null) strings.clear ();

            if (longs!=null) longs.clear ();
            }
        // This is called outside the lock, after all maps are emptied.
        onDataChanged ();
        }

    // utility methods for HashMap objects ---------------------------------

    /**
     * Returns the corresponding boolean value for the given key.
     * If no value could be retrieved, the value "def" is returned.
     * Possible map selection (key prefix) and value type:
     * <ul>
     * <li>bln: Boolean</li>
     * <li>int: Integer</li>
     * <li>dbl: Double</li>
     * <li>str: String</li>
     * <li>lng: Long</li>
     * </ul>
     *
     * @param key The key to search the value for
     * @param def Default value
     * @return The value found at the key given
     */
    public synchronized boolean getBoolean (String key, boolean def)
        {
        boolean retVal=def;
        try
            {
            HashMap map = mapFor (this.typeOf (key),false);
            if (map != null)
                {
                Object res = map.get (key);
                // Tries to parse the value to all possible types it could represent
                if (res instanceof Boolean) return (Boolean) res;
                else
                    {
                    // Conversion rule: any non-zero number is true. A String is true only if it is
                    // exactly "1".
                    if (res instanceof Integer) return (Integer) res != 0;
                    else
                        {
                        if (res instanceof Double) return (Double) res != 0.0;
                        else
                            {
                            // A long stored by putLong is a String here, so only the text "1"
                            // counts as true.
                            if (res instanceof String) return ((String) res).equals ("1");
                            else if (res instanceof Long) return ((long)res!=0);
                            }
                        }
                    }
                }
            Log.d (TAG, "Value not found ("+key+")");
            }
        catch (Exception e)
            {
            Log.d (TAG, "Exception while trying to retrieve a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Returns the corresponding double value for the given key.
     * If no value could be retrieved, the value "def" is returned.
     * Possible map selection (key prefix) and value type:
     * <ul>
     * <li>bln: Boolean</li>
     * <li>int: Integer</li>
     * <li>dbl: Double</li>
     * <li>str: String</li>
     * <li>lng: Long</li>
     * </ul>
     *
     * @param key The key to search the value for
     * @param def Default value
     * @return The value found at the key given
     */
    public synchronized double getDouble (String key, double def)
        {
        double retVal=def;
        try
            {
            HashMap map = mapFor (this.typeOf (key), false);
            if (map != null)
                {
                Object res = map.get (key);
                // Tries to parse the value to all possible types it could represent
                if (res instanceof Double) return (Double) res;
                else
                    {
                    if (res instanceof Integer) return (Integer) res;
                    else
                        {
                        // Covers longs stored as text. Text that is not a number throws and yields
                        // def.
                        if (res instanceof String) return Double.parseDouble ((String) res);
                        else if (res instanceof Boolean) return (boolean) res ? 1:0;
                        else if (res instanceof Long) return (long)res;
                        }
                    }
                }
            Log.d (TAG, "Value not found ("+key+")");
            }
        catch (Exception e)
            {
            Log.d (TAG, "Exception while trying to retrieve a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Returns a computed double value for the given key.
     * Unlike the normal getDouble method that attemps to retrieve stored values, this method may
     * actually update some variables to return a calculated value. The fields this method will
     * compute (if stored as NaN) are "dbl.sd.cor" and "dbl.hd.org".<br/>
     * In this case the method calls the StationMath.updateDerivedValues method, which updates the
     * dependant fields, and tries to return the value again.<br/>
     *
     * @param key The key where the value will be stored, and retrieved.
     * @return The value stored at the given key, which might have been calculated and stored into
     * the map if needed (and possible).
     */
    public synchronized double getComputedDouble (String key)
        {
        double retVal=Double.NaN;
        try
            {
            // Missing, unparsable and explicitly stored NaN values all look the same here, and all
            // of them trigger the computation.
            retVal = getDouble (key, Double.NaN);
            if (Double.isNaN (retVal)) // if the value is empty, try calculating it
                {
                switch (key)
                    {
                    case "dbl.sd.cor":
                    case "dbl.hd.org":
                        // This is expected to fill in the derived keys on this same store. If the
                        // second read is still NaN, NaN is returned.
                        StationMath.updateDerivedValues (this);
                        retVal = getDouble (key, Double.NaN);
                        break;
                    // Other computed fields should be added below
                    }
                }
            }
        catch (Exception e)
            {
            // On failure the method returns whatever was read before the exception, normally NaN.
            Log.d (TAG, "Exception while trying to retrieve or calculate a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Retrieves the "heading" angle of the station. This is the "ha" field, except that it is
     * turned by 180 degrees when the vertical angle exceeds 180 degrees. The result is kept
     * within 360 degrees.
     *
     * @return An heading angle (or NaN).
     */

    public synchronized double getHeading ()
        {
        // Inverto la direzione dello stazionamento
        // se l'angolo verticale supera 180 gradi
        double retval = this.getDouble ("dbl.ha", Double.NaN);
        if (!Double.isNaN (retval))
            {
            double va = this.getDouble ("dbl.va", Double.NaN);
            if (!Double.isNaN (va))
                {
                // Angles are in radians, and a negative vertical angle is first brought into
                // 0..2π.
                if (va<0.0) va += Math.PI*2;
                if (va>Math.PI)// cannocchiale riferito al nadir
                    {
                    // Past π the telescope is reversed, so the heading is turned by half a turn.
                    // For example, ha=4.0 with va=4.5 gives 7.14, which wraps to 0.86.
                    retval += Math.PI;
                    if (retval>2*Math.PI) retval -= (2*Math.PI);
                    }
                }
            }

        return retval;
        }

    /**
     * Returns the corresponding integer value for the given key.
     * If no value could be retrieved, the value "def" is returned.
     * Possible map selection (key prefix) and value type:
     * <ul>
     * <li>bln: Boolean</li>
     * <li>int: Integer</li>
     * <li>dbl: Double</li>
     * <li>str: String</li>
     * <li>lng: Long</li>
     * </ul>
     *
     * @param key The key to search the value for
     * @param def Default value
     * @return The value found at the key given
     */
    public synchronized int getInt (String key, int def)
        {
        int retVal = def;
        try
            {
            HashMap map = mapFor (this.typeOf (key),false);
            if (map != null)
                {
                Object res = map.get (key);
                // Tries to parse the value to all possible types it could represent
                if (res instanceof Integer) return (Integer) res;
                else
                    {
                    // A String such as "2.5" throws here, and def is returned instead.
                    if (res instanceof String) return Integer.parseInt ((String) res);
                    else
                        {
                        if (res instanceof Boolean) return (Boolean) res ? 1 : 0;
                        else if (res instanceof Double) return (int)((double)res);
                        else if (res instanceof Long) return (int)((long) res);
                        }
                    }
                }
            Log.d (TAG, "Value not found ("+key+")");
            }
        catch (Exception e)
            {
            Log.d (TAG, "Exception while trying to retrieve a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Returns the corresponding long value for the given key.
     * If no value could be retrieved, the value "def" is returned.
     * Possible map selection (key prefix) and value type:
     * <ul>
     * <li>bln: Boolean</li>
     * <li>int: Integer</li>
     * <li>dbl: Double</li>
     * <li>str: String</li>
     * <li>lng: Long</li>
     * </ul>
     *
     * @param key The key to search the value for
     * @param def Default value
     * @return The value found at the key given
     */
    public synchronized long getLong (String key, long def)
        {
        long retVal = def;
        try
            {
            HashMap map = mapFor (this.typeOf (key),false);
            if (map != null)
                {
                Object res = map.get (key);
                // Tries to parse the value to all possible types it could represent
                if (res instanceof Long) return (Long) res;
                else
                    {
                    // This is the normal path for values written by putLong. A decimal string such
                    // as "1.5" throws and gives def.
                    if (res instanceof String) return Long.parseLong ((String) res);
                    else
                        {
                        if (res instanceof Boolean) return (Boolean) res ? 1 : 0;
                        else
                            {
                            if (res instanceof Integer) return (int)res;
                            else if (res instanceof Double) return (long) ((double) res);
                            }
                        }
                    }
                }
            Log.d (TAG, "Value not found ("+key+")");
            }
        catch (Exception e)
            {
            Log.d (TAG, "Exception while trying to retrieve a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Retrieves the station coordinates, grouped in a new Point3D object.
     *
     * @param retval Not used.
     * @return A new Point3D filled with the data.
     */
    public synchronized Point3D getStation (Point3D retval)
        {
        // The argument is ignored and a new Point3D is always returned.
        double e = this.getDouble ("dbl.stn.e", Double.NaN);
        double n = this.getDouble ("dbl.stn.n", Double.NaN);
        double z = this.getDouble ("dbl.stn.z", Double.NaN);

        return new Point3D (e, n, z);
        }

    /**
     * Returns the corresponding string value for the given key.
     * If no value could be retrieved, the value "def" is returned.
     * Possible map selection (key prefix) and value type:
     * <ul>
     * <li>bln: Boolean</li>
     * <li>int: Integer</li>
     * <li>dbl: Double</li>
     * <li>str: String</li>
     * <li>lng: Long</li>
     * </ul>
     *
     * @param key The key to search the value for
     * @param def Default value
     * @return The value found at the key given
     */
    public synchronized String getString (String key, String def)
        {
        String retVal=def;
        try
            {
            HashMap map = mapFor (this.typeOf (key), false);
            if (map != null)
                {
                Object res = map.get (key);
                // Tries to parse the value to all possible types it could represent
                if (res instanceof String) return (String) res;
                else
                    {
                    if (res instanceof Boolean) return (Boolean) res ? "1" : "0";
                    else {
                        if (res instanceof Integer) return ((Integer) res).toString ();
                        else {
                            // Double text keeps its fraction, so 2.0 reads back as "2.0", not "2".
                            if (res instanceof Double) return ((Double) res).toString ();
                            else if (res instanceof Long) return ((Long) res).toString ();
                        }
                    }
                }
                }
            Log.d (TAG, "Value not found ("+key+")");
            }
        catch (Exception e)
            {
            Log.d (TAG, "Exception while trying to retrieve a value ("+key+")");
            e.printStackTrace ();
            }
        return retVal;
        }

    /**
     * Retrieves the target point coordinates, grouped in a Point3D object.
     *
     * @param retval The Point 3D object that will be filled with the data requested. A new object
     *               is returned if this parameter was null.
     * @return The Point3D filled with the data. The same object as the parameter is returned, if
     * given.
     */
    public synchronized Point3D getTarget (Point3D retval)
        {
        double e = this.getDouble ("dbl.tgt.e", Double.NaN);
        double n = this.getDouble ("dbl.tgt.n", Double.NaN);
        double z = this.getDouble ("dbl.tgt.z", Double.NaN);

        Point3D pt;
        // The caller's object is filled in place, which lets one Point3D be reused across calls.
        if (retval != null)
            {
            retval.xCoord = e;
            retval.yCoord = n;
            retval.zCoord = z;
            pt = retval;
            }
        else pt = new Point3D (e, n, z);

        return pt;
        }

    public TargetType getTargetType ()
        {
        // When the key is missing, the default is Unknown's code, which fromCode then maps back.
        return TargetType.fromCode (this.getInt ("int.tgttype", TargetType.Unknown.getCode ()));
        }

    // Ottengo l'angolo verticale corretto, ridotto agli angoli a sinistra
    // del nadir

    /**
     * Returns the vertical angle, expressed in radians, and always included in the range
     * 0 to Pi radians.
     *
     * @return A vertical angle included between 0 and Pi radians (or NaN)
     */
    public synchronized double getVerticalAngle ()
        {
        // Correzione dell'angolo va:
        //      Ai valori negativi sono sommati 360 gradi
        //      I valori oltre 180 gradi sono sottratti da 360 gradi

        double retVal = getDouble ("dbl.va", Double.NaN);

        // This turns e.g. -0.5 into 5.78, which the next line folds back to 0.5. A NaN input
        // passes through unchanged, because comparisons with NaN are false.
        if (!Double.isNaN (retVal) && retVal<0.0) retVal = retVal+2.0*Math.PI;
        // This folds angles beyond π about π. For example, 4.0 becomes 2.28, so the result always
        // lies in 0..π.
        if (retVal>Math.PI) retVal = 2.0*Math.PI-retVal;
        return retVal;
        }

    /**
     * Returns the horizontal projection of the corrected slope distance.
     * If either one or both "dbl.va" and "dbl.sd.cor" are missing, this method
     * returns zero.

     * @return A positive or negative value, or zero.
     */
    public synchronized double getHorizontalOffset ()
        {
        double angle = this.getVerticalAngle ();
        double slope = this.getDouble ("dbl.sd.cor", Double.NaN);
        // Missing inputs give 0, not NaN, so callers cannot tell them apart from a level sight
        // with zero distance.
        double offset = 0;
        if (!(Double.isNaN (angle) || Double.isNaN (slope)))
                {
                // The angle is in 0..π, so cos is negative past π/2 and the offset then has the
                // opposite sign of the slope distance.
                offset = slope*Math.cos (angle);
                }

        return offset;
        }

    /**
     * Checks if the data stored inside the data store contains at least the necessary values to
     * store a calibration set.
     * In particular, the values vertical angle, horizontal angle, timestamp are checked.
     *
     * @param ignoreTimestamp If true, the missing of a timestamp is irrelevant
     * @return "True" if the container holds data that can be used to store angular calibration.
     */
    public synchronized boolean isReady (boolean ignoreTimestamp)
        {
        boolean retVal=false;
        // Long.MIN_VALUE is the "no timestamp" marker that reset writes.
        if ( (ignoreTimestamp||this.getLong ("lng.datetime", Long.MIN_VALUE)!=Long.MIN_VALUE))
            {
            if (!Double.isNaN (this.getDouble ("dbl.ha", Double.NaN)))
                retVal=!Double.isNaN (this.getDouble ("dbl.va", Double.NaN));
            }
        return retVal;
        }

    /**
     * Checks if the data stored into this store object contains the set necessary to actually store
     * a measurement (e.g. the result of a target measurement).
     * In particular, the heading angle, the vertical angle, and the slope distance must be accessible
     * from keys, beside the date/time value.
     *
     * @param ignoreTimestamp If true, the missing of a timestamp is irrelevant
     * @return "True" if the container holds data that can be used to store a target measurement, "false" otherwise
     */
    public boolean isCalibrated (boolean ignoreTimestamp)
        {
        // Check heading angle, vertical angle, and slope distance (e.g. measurement accuracy)
        synchronized (this)
            {
            boolean retVal=false;// check if all values were available

            if (( ignoreTimestamp||this.getLong ("lng.datetime", Long.MIN_VALUE)!=Long.MIN_VALUE))
                {
                if (!Double.isNaN (this.getDouble ("dbl.ha", Double.NaN)))
                    {
                    if (!Double.isNaN (this.getDouble ("dbl.va", Double.NaN)))
                        {
                        // Checking if accuracy was stored
                        double sd = this.getDouble ("dbl.sd.org", Double.NaN);
                        // The slope distance must be present and at least 0.001. For example,
                        // 0.0005 and any negative value both count as not calibrated.
                        retVal=(!Double.isNaN (sd)&&!(sd<0.001));
                        }
                    }
                }

            return retVal;
            }
        }

    /**
     * Duplicates the contents of the object "other" to this data store. The method attempts to merge
     * the content of "other" into this object, merging the data sets and obtaining a new set of
     * data.
     *
     * @param other The other data store, whose content will be copied.
     * @return True if the operation succeeded, false otherwise.
     */
    public synchronized boolean mergeFrom (DataStore other)
        {
        // other must not be null. Keys present in both stores take the value from other, and keys
        // only in this store are kept.
        if (other.booleans != null)
            {
            // The code passed is the one typeOf gives for the prefix, and the call creates the map
            // so that the putAll below has a target.
            this.mapFor (2, true);// forces map creation
            this.booleans.putAll (other.booleans);
            }

        if (other.integers != null)
            {
            this.mapFor (3, true);
            this.integers.putAll (other.integers);
            }

        if (other.doubles != null)
            {
            this.mapFor (4, true);
            this.doubles.putAll (other.doubles);
            }

        if (other.strings != null)
            {
            this.mapFor (5,true);
            this.strings.putAll (other.strings);
            }

        if (other.longs != null)
            {
            this.mapFor (6, true);
            this.longs.putAll (other.longs);
            }
        onDataChanged ();
        return true;
        }

    /**
     * Converts the double "value" into a string, and stores it through putString. The key is used
     * to indentify the map where the value will be stored, using its prefix.
     * @param key The key where the value will be stored.
     * @param value The value to be stored
     *
     * @return True if the value was stored successfully, false otherwise.
     */
    public boolean putDouble (String key, double value)
        {
        return this.putString (key, String.valueOf (value));
        }

    /**
     * Converts the integer "value" into a string, and stores it through putString. The key is used
     * to indentify the map where the value will be stored, using its prefix.
     * @param key The key where the value will be stored.
     * @param value The value to be stored
     *
     * @return True if the value was stored successfully, false otherwise.

     */
    public boolean putInt (String key, int value)
        {
        return this.putString (key, String.valueOf (value));
        }
    }
