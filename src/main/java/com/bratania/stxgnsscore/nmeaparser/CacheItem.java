/*
 * Base for cached values that hold a code and a millisecond timestamp. Subclasses provide
 * createCopy, copyFrom copies the two base fields, and tryCopyFrom turns any Exception from
 * copyFrom into false.
 */
package com.bratania.stxgnsscore.nmeaparser;

public abstract class CacheItem {

    protected long timestamp;
    public int code;

    public <T extends CacheItem> void copyFrom(T other) {
        this.code = other.code;
        this.timestamp = other.timestamp;
    }

    public abstract <T extends CacheItem> T createCopy();

    public void reset() {
        code = 0;
        // -1 marks a reset item. isExpired then reports true for any maxAgeMillis not above the
        // current epoch milliseconds.
        timestamp = -1;
    }

    public <T extends CacheItem> boolean tryCopyFrom(T other) {
        try {
            copyFrom(other);
            return true;
        } catch (Exception e) {
            // copy failed
        }
        return false;
    }

    /**
     * Throws a checked Exception without declaring it, through sneakyThrow's unchecked cast.
     * tryCopyFrom catches it as an Exception and returns false.
     */
    protected void throwNotCompatible() {
        try {
            throw new Exception("Copy from not compatible class");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The comparison is strict. With maxAgeMillis 5000, an item stamped exactly 5000 ms ago is not
     * expired, and one stamped 5001 ms ago is.
     */
    public boolean isExpired(long maxAgeMillis) {
        return System.currentTimeMillis() - timestamp > maxAgeMillis;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
