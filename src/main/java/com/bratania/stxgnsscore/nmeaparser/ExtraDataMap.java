/*
 * Keeps named Cursor2 items in a HashMap and brackets every access with BaseExtraData's begin and
 * end calls under a label. get, put, mergeFrom and resetItems catch and print exceptions instead
 * of propagating them.
 */
package com.bratania.stxgnsscore.nmeaparser;

import java.util.HashMap;
import base.BaseExtraData;

public class ExtraDataMap extends BaseExtraData {

    /**
     * Values may be null through put. mergeFrom and resetItems skip null values.
     */
    private final HashMap<String, ParserState.Cursor2> entries;

    public ExtraDataMap(int initialCapacity) {
        super("ExtraDataHashMap");
        entries = new HashMap<>(initialCapacity);
    }

    /**
     * Takes only non-null, valid entries of other. A new key gets src.copy(), and an
     * existing key is merged into the instance already held. Keys absent from other are left
     * alone.
     */
    public void mergeFrom(ExtraDataMap other) {
        try {
            // Both maps stay bracketed for the whole merge, and the finally block ends them in
            // reverse order, other first.
            begin("CopyExtraDataBaseItemsFromOther");
            other.begin("CopyExtraDataBaseItemsFromOther");
            for (String key : other.entries.keySet()) {
                ParserState.Cursor2 src = other.entries.get(key);
                if (src != null && src.isValid()) {
                    ParserState.Cursor2 dst = entries.get(key);
                    if (dst == null) {
                        entries.put(key, src.copy());
                    } else {
                        dst.copyFrom(src);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, so keys already visited stay merged and the rest stay
            // untouched.
            e.printStackTrace();
        } finally {
            other.end("CopyExtraDataBaseItemsFromOther");
            end("CopyExtraDataBaseItemsFromOther");
        }
    }

    public <T extends ParserState.Cursor2> T get(String key) {
        try {
            begin("get");
            // The cast is unchecked. A stored item of another type fails with ClassCastException
            // at the caller's assignment, outside this try.
            return (T) entries.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            end("get");
        }
    }

    public <T extends ParserState.Cursor2> void put(String key, T value) {
        try {
            begin("put");
            entries.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            end("put");
        }
    }

    public void resetItems(boolean onlyInvalid) {
        try {
            begin("reset");
            for (ParserState.Cursor2 item : entries.values()) {
                // With onlyInvalid true, only items whose isValid is false are reset. With false,
                // every non-null item is reset.
                if (item != null && (!onlyInvalid || !item.isValid())) {
                    item.reset();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            end("reset");
        }
    }
}
