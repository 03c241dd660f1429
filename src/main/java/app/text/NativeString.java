/*
 * Wraps a Java String value and gives it a serial number from SerialCounter. It converts to and
 * from bytes in Windows-1252 and offers lenient parsing with fallbacks, formatted appends and
 * comparisons. Most methods change value in place and return this. Instances can be reused through
 * NativeStringPool: recycle and release hand them back, and the pooled and finalized flags, which
 * the pool reads and sets, keep a string from being queued twice or after finalization.
 */
package app.text;

import java.nio.charset.Charset;
import java.util.Locale;

public class NativeString {

    /**
     * Used for byte conversion in both directions, so setBytes and toBytes work with one byte per
     * character.
     */
    public static final Charset CHARSET = Charset.forName("Windows-1252");
    /**
     * The serial is set only by the constructors, so a string reused from the pool keeps its
     * serial.
     */
    protected long serial;
    protected String value;
    /**
     * True while the instance sits in the pool's queue; only NativeStringPool sets and clears it.
     */
    protected boolean pooled;
    /**
     * Set by finalize; once set, recycle and release do nothing.
     */
    protected boolean finalized;


    public NativeString() {
        this.serial = SerialCounter.next();
        this.value = "";
        this.pooled = false;
        this.finalized = false;
    }

    public NativeString(int capacity) {
        this.serial = SerialCounter.next();
        this.value = "";
        this.pooled = false;
        this.finalized = false;
    }

    public NativeString(NativeString from) {
        this.serial = SerialCounter.next();
        this.value = from.value;
        this.pooled = false;
        this.finalized = false;
    }

    public NativeString(String from) {
        this.serial = SerialCounter.next();
        this.value = from == null ? "" : from;
        this.pooled = false;
        this.finalized = false;
    }

    public void setBytes(byte[] data, int start, int len) {
        this.value = new String(data, start, len, CHARSET);
    }

    public byte[] toBytes() {
        return value.getBytes(CHARSET);
    }

    public long getSerial() {
        return serial;
    }

    public int parseIntRange(int start, int end) {
        int result;
        try {
            // substring clamps the range before trimming. Any failure, such as an empty or
            // non-numeric slice, gives 0, so 0 also means the parse failed. For "  42 x" and the
            // range 0 to 4, "  42" parses to 42.
            String s = substring(start, end).value;
            s = s.trim();
            result = Integer.parseInt(s);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public double parseDoubleRange(int start, int end) {
        double result;
        try {
            String s = substring(start, end).value;
            s = s.trim();
            result = Double.parseDouble(s);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public double parseDouble() {
        return parseDoubleOr(0);
    }

    public double parseDoubleOr(double defval) {
        double data;
        try {
            data = Double.parseDouble(value);
        } catch (Exception e) {
            data = defval;
        }

        return data;
    }

    public float parseFloat() {
        float data;
        try {
            data = Float.parseFloat(value);
        } catch (Exception e) {
            data = 0;
        }

        return data;
    }

    /**
     * Unlike the other parsers, this logs the stack trace and rethrows, so text like "1G" raises
     * NumberFormatException to the caller. "ff" gives 255.
     */
    public int parseHex() {
        int result = -1;
        try {
            result = Integer.valueOf(value, 0x10);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public int toInt() {
        return toIntOr(0);
    }

    public int toIntOr(int defval) {
        int data = defval;
        try {
            // An empty value returns defval without parsing. " 12" also returns defval, because
            // Integer.parseInt does not trim.
            if (!value.isEmpty()) {
                data = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public short toShort() {
        short result;
        try {
            // Out-of-range text such as "40000" fails parsing and gives 0.
            result = Short.parseShort(value);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public short toShortOr(short orElse) {
        short result;
        try {
            result = Short.parseShort(value);
        } catch (Exception e) {
            result = orElse;
        }
        return result;
    }

    public void clear() {
        value = "";
    }

    public NativeString assign(NativeString other) {
        value = other.value;
        return this;
    }

    public NativeString set(String other) {
        // null is stored as is, unlike setText, which maps null to "".
        value = other;
        return this;
    }

    public int assignSubstring(NativeString other, int start, int end) {
        // Indices are not clamped here, unlike in substring. The returned length is end minus
        // start.
        value = other.value.substring(start, end);
        return value.length();
    }

    public NativeString append(char src) {
        value += src;
        return this;
    }

    public void appendDouble(double src, int decimals) {
        String data;
        // A negative decimals uses %f's default six places; larger counts are capped at 20. For
        // 3.14159 with 2 decimals, the format "%.2f" appends "3.14". Locale.ENGLISH keeps '.' as
        // the separator.
        if (decimals < 0) {
            data = String.format(Locale.ENGLISH, "%f", src);
        } else {
            if (decimals >= 20) {
                decimals = 20;
            }

            String fmt = String.format(Locale.ENGLISH, "%%.%df",
                    decimals);
            data = String.format(Locale.ENGLISH, fmt, src);
        }
        value += data;
    }

    public void appendInt(int src, int sz) {
        String data;
        // sz is a minimum width padded with zeros. For negatives the sign goes before the padding,
        // so the width covers digits only: -42 with sz 5 gives "-00042", and 42 gives "00042".
        if (sz <= 0) {
            data = String.valueOf(src);
        } else if (src >= 0) {
            if (sz >= 60) {
                sz = 60;
            }
            String fmt = String.format(Locale.ENGLISH, "%%0%dd", sz);
            data = String.format(fmt, src);
        } else {
            if (sz >= 60) {
                sz = 60;
            }
            String fmt = String.format(Locale.ENGLISH, "%%c%%0%dd", sz);
            data = String.format(fmt, '-', -src);
        }
        value += data;
    }

    public NativeString appendString(NativeString src) {
        // Concatenation calls src.toString(), which returns its value.
        value += src;
        return this;
    }

    public NativeString appendNullable(String s) {
        if (s != null) {
            value += s;
        }
        return this;
    }

    public int compareTo(NativeString other) {
        return value.compareTo(other.value);
    }

    public int compareToIgnoreCase(String other) {
        return value.compareToIgnoreCase(other);
    }

    @Override
    public boolean equals(Object src) {
        // Equality is by content with both String and NativeString. Other types fall back to
        // identity. hashCode uses value's hash to match.
        if (src instanceof String) {
            String comp = (String) src;
            return value.compareTo(comp) == 0;
        } else if (src instanceof NativeString) {
            NativeString comp = (NativeString) src;
            return value.compareTo(comp.value) == 0;
        }
        return super.equals(src);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public boolean contains(Object seq) {
        if (seq instanceof String) {
            return containsString((String) seq);
        } else if (seq instanceof NativeString) {
            return value.contains(((NativeString) seq).value);
        }
        return false;
    }

    public boolean contentEquals(String other) {
        return value.compareTo(other) == 0;
    }

    public char charAt(int pos) {
        return value.charAt(pos);
    }

    // Weighted character sum; a zero seed starts the weights at 1 instead of 2.
    public int hash(char seed) {
        int h = seed, mult = 2;
        if (seed == 0) {
            mult = 1;
        }
        int len = value.length();
        // With seed 'A' (65), "ab" gives 65 + 97*2 + 98*3 = 553; with seed 0 it gives 97*1 + 98*2
        // = 293. Long strings wrap around on int overflow.
        for (int c = 0; c < len; c++, mult++) {
            h += value.charAt(c) * mult;
        }
        return h;
    }

    public boolean isBlank() {
        // trim strips characters up to U+0020, so whitespace-only text counts as blank.
        return value.trim().isEmpty();
    }

    public boolean isEmpty2() {
        return value.isEmpty();
    }

    public int length2() {
        return value.length();
    }

    public String getValue() {
        return value;
    }

    public String asString() {
        return value;
    }

    public int getLength() {
        return value.length();
    }

    @Override
    public String toString() {
        return value;
    }

    public String[] split(String regex) {
        return value.split(regex);
    }

    public boolean containsString(String pattern) {
        return value.contains(pattern);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs its body once, clearing value and setting finalized so the pool refuses this string
        // afterwards.
        if (!finalized) {
            finalized = true;
            value = "";
        }
        super.finalize();
    }

    public boolean endsWith(String other) {
        return value.endsWith(other);
    }

    public boolean startsWith(String other) {
        return value.startsWith(other);
    }

    public void recycle() {
        if (!finalized) {
            // The origin label appears in the pool's log messages.
            NativeStringPool.getInstance().recycle(this, "NativeString.recycle()");
        }
    }

    public void release(String origin) {
        if (!finalized) {
            NativeStringPool.getInstance().recycle(this, origin);
        }
    }

    public int indexOf(String seq) {
        return value.indexOf(seq);
    }

    public int countChar(char chr) {
        int result = 0;
        int len = value.length();
        for (int i = 0; i < len; i++) {
            if (value.charAt(i) == chr) {
                result++;
            }
        }
        return result;
    }

    public NativeString substringFrom(int start) {
        // The result comes from the pool, unlike substring, which constructs a new instance. start
        // is not clamped. The caller can hand the result back with recycle.
        NativeString substring = NativeStringPool.getInstance().obtain();
        int end = getLength();
        substring.value = value.substring(start, end);
        return substring;
    }

    /**
     * This generates a substring as an new instance of NativeString
     */
    public NativeString substring(int start, int end) {
        // Out-of-range ends are clamped: "hello" with -2 and 10 gives "hello".
        int max = value.length();
        if (start < 0) {
            start = 0;
        }
        if (end > max) {
            end = max;
        }
        return new NativeString(value.substring(start, end));
    }

    /**
     * Trims in place and returns this, not a new instance.
     */
    public NativeString trim() {
        value = value.trim();
        return this;
    }

    /**
     * This makes the string to replace old by new
     */
    public void replaceAll(String old, String nw) {
        // old is a regular expression. A null nw leaves value unchanged.
        if (nw != null) {
            value = value.replaceAll(old, nw);
        }
    }


    /**
     * This makes the string to uppercase
     */
    public void toUpperCase() {
        // String.toUpperCase() follows the default locale's rules.
        value = value.toUpperCase();
    }

    // The text under the names some callers use.
    public String getText() { return value; }
    public String toText() { return value; }
    public void setText(String text) { this.value = text == null ? "" : text; }
    public boolean isEmpty() { return value.isEmpty(); }
    public boolean isEmptyValue() { return value.isEmpty(); }
}
