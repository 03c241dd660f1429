/*
 * Splits a string on one delimiter character into trimmed NativeString items and reads them back
 * by index as numbers, booleans or strings. Each accessor returns the caller's default for an
 * index out of range, and the numeric ones also return it when parsing throws. Items come from
 * NativeStringPool or are copies; clear releases every stored item before emptying the list, and
 * splitting always clears first. All public methods are synchronized on the instance, so one list
 * can be shared between threads.
 */
package app.activity;

import app.text.NativeString;
import app.text.NativeStringPool;
import angle.AngleConverter;
import angle.LengthUnit;
import angle.UnitConverter;

import java.util.ArrayList;

public class ParseStringList
{
    private final ParseList<NativeString> parsedStrings = new ParseList<>();
    private boolean finalized = false;

    private static class ParseList<T> extends ArrayList<T>
    {
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    public ParseStringList() {
    }

    /**
     * Splits at once; size() then gives the number of fields.
     */
    public ParseStringList(String string, char delimeter) {
        split2(string, delimeter);
    }

    /**
     * Releases each stored item before dropping it, so none of them may be used after this call.
     */
    public synchronized void clear()
    {
        for (NativeString s : parsedStrings) {
            s.release("CParseString.clear()");
        }
        parsedStrings.clear();
    }

    /**
     * A value ending in "dms" has the suffix removed and is parsed as a degrees-minutes-seconds
     * angle; any other value is read as a plain double.
     */
    public synchronized double getDouble(int index, double defaultValue)
    {
        if (index >= 0 && index < parsedStrings.size()) {
            try {
                NativeString s = parsedStrings.get(index);
                if (s.endsWith("dms")) {
                    s.replaceAll("dms", "");
                    return AngleConverter.parseAngle(s.getValue(), AngleConverter.AngleFormat.DMS);
                } else {
                    return s.parseDoubleOr(defaultValue);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Only the exact text "1" gives true; "0", "true" or an empty field give false, and only an
     * index out of range returns the default.
     */
    public synchronized boolean getBoolean(int index, boolean defaultValue)
    {
        if (index >= 0 && index < parsedStrings.size()) {
            return parsedStrings.get(index).contentEquals("1");
        }
        return defaultValue;
    }

    /**
     * Distances are returned in metres: an "usf" suffix converts from US survey feet and "ift"
     * from international feet; example: "10ift" gives 3.048.
     */
    public synchronized double getDistance(int index, double defaultValue)
    {
        if (index >= 0 && index < parsedStrings.size()) {
            try {
                NativeString s = parsedStrings.get(index);
                if (s.endsWith("usf")) {
                    s.replaceAll("usf", "");
                    return UnitConverter.parseAndConvert(s.getValue(), LengthUnit.USFoot, LengthUnit.Meter);
                } else if (s.endsWith("ift")) {
                    s.replaceAll("ift", "");
                    return UnitConverter.parseAndConvert(s.getValue(), LengthUnit.IntFoot, LengthUnit.Meter);
                } else {
                    return s.parseDoubleOr(defaultValue);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return defaultValue;
    }

    public synchronized int size() {
        return parsedStrings.size();
    }

    public synchronized NativeString getParseString(int index, boolean isDebug) {
        return getItem(index, isDebug);
    }

    /**
     * Never returns null: an index out of range gives an object obtained from the pool, and
     * isDebug returns a copy so changes do not reach the stored item.
     */
    public synchronized NativeString getItem(int index, boolean isDebug)
    {
        NativeString result = null;
        if (index >= 0 && index < parsedStrings.size()) {
            result = parsedStrings.get(index);
            if (isDebug && result != null) {
                result = new NativeString(result);
            }
        }
        if (result == null) {
            result = NativeStringPool.getInstance().obtain();
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // The flag keeps the release in reset from running twice for this object.
        if (!finalized) {
            finalized = true;
            reset();
        }
        super.finalize();
    }

    public synchronized int getInt(int index, int defaultValue)
    {
        if (index >= 0 && index < parsedStrings.size()) {
            try {
                return parsedStrings.get(index).toIntOr(defaultValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return defaultValue;
    }

    public synchronized void reset() {
        clear();
    }

    /**
     * Each delimiter closes the current field; the text after the last delimiter is always added,
     * so "a, b,,c" with ',' gives "a", "b", "", "c" (4 fields) and "a," gives 2; an empty input
     * gives 0.
     */
    public synchronized int splitInto(NativeString s, char delimeter)
    {
        clear();
        int nChars = s.getLength();
        if (nChars > 0)
        {
            NativeStringPool pool = NativeStringPool.getInstance();
            NativeString item = pool.obtain();
            int x = 0;
            while (x < nChars)
            {
                char c = s.charAt(x);
                if (c == delimeter) {
                    // The field is copied before item is cleared, so the list keeps its own object
                    // for each field.
                    NativeString copy = new NativeString(item);
                    copy.trim();
                    parsedStrings.add(copy);
                    item.clear();
                } else {
                    item.append(c);
                }
                x++;
            }
            item.trim();
            // The pooled item itself becomes the last field and is released later by clear.
            parsedStrings.add(item);
        }
        return parsedStrings.size();
    }

    public synchronized int split2(String string, char delimeter)
    {
        NativeStringPool pool = NativeStringPool.getInstance();
        // The temporary source is released once splitting is done; the stored fields are separate
        // objects and remain valid.
        NativeString source = pool.obtainFromString(string, "split()");
        int result = splitInto(source, delimeter);
        source.release("split()");
        return result;
    }
}
