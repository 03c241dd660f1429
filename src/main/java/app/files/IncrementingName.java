package app.files;

import java.util.Collection;

/**
 * A name split into a text part and a trailing number ("PT007" is "PT" and 7, written with at least
 * three digits), so that the number can be stepped while the text and zero padding stay.
 * A name without a trailing number has number -1 and is written as its text alone.
 */
public class IncrementingName {

    private String prefix = "";
    private long number = -1;
    private int width = 0;

    /** Splits name into its text and trailing number. */
    public IncrementingName parse(String name) {
        if (name == null) name = "";
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i - 1))) i--;
        String digits = name.substring(i);
        // Very long digit runs stay text, as they do not fit a long.
        if (digits.isEmpty() || digits.length() > 18) {
            prefix = name;
            number = -1;
            width = 0;
        } else {
            prefix = name.substring(0, i);
            number = Long.parseLong(digits);
            width = digits.length();
        }
        return this;
    }

    public void set(String name) { parse(name); }
    public void setBase(String name) { parse(name); }
    public void setBaseName(String name) { parse(name); }
    public void setText(String name) { parse(name); }
    public void setKey(String name) { parse(name); }
    public void setPattern(String name) { parse(name); }
    public void setPrefix(String name) { parse(name); }

    public long getNumber() {
        return number;
    }

    /** Sets the trailing number, keeping the text. */
    public void setNumber(long value) {
        number = value;
    }

    public void setIndex(long value) {
        setNumber(value);
    }

    /** Gives a name without a number the number 1. */
    public void appendNumber() {
        if (number < 0) number = 1;
    }

    public void increment() {
        incrementBy(1);
    }

    public void advance(int step) {
        incrementBy(step);
    }

    /** Adds step to the number; a name without one gets step as its number. */
    public void incrementBy(int step) {
        if (number < 0) number = step;
        else number += step;
    }

    /** Takes one from the number; it stops at 0. */
    public void decrement() {
        if (number > 0) number--;
    }

    /** Orders by text (ignoring case), then by number; a name without a number comes first. */
    public int compareKeys(IncrementingName other) {
        int c = prefix.compareToIgnoreCase(other.prefix);
        if (c != 0) return c;
        return Long.compare(number, other.number);
    }

    @Override
    public String toString() {
        if (number < 0) return prefix;
        String digits = Long.toString(number);
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = digits.length(); i < width; i++) sb.append('0');
        return sb.append(digits).toString();
    }

    /** The name, numbered up until it differs (ignoring case) from every name in used. */
    public static IncrementingName makeUnique(String name, Collection<?> used) {
        IncrementingName result = new IncrementingName();
        result.parse(name);
        while (contains(used, result.toString())) result.increment();
        return result;
    }

    public static IncrementingName uniqueName(String name, Collection<?> used) {
        return makeUnique(name, used);
    }

    private static boolean contains(Collection<?> used, String name) {
        for (Object o : used)
            if (o != null && name.equalsIgnoreCase(o.toString())) return true;
        return false;
    }
}
