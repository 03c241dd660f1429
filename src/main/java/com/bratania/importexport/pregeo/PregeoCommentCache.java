/*
 * Reads fixed-width 68-byte records from the Pregeo_Comunt.bin asset, after a 128-byte header, and
 * keeps those whose two-character region field matches a requested code. The kept records are
 * returned as sorted "name (<code>)" strings. Unless the collective flag is set, search first
 * turns the caller's value into a region code through PregeoProsigleCache. It reloads only when
 * that code differs from the cached one. The record list, the loaded flag and the cached code are
 * static, so every instance shares one cached region.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.widget.Toast;

import app.activity.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PregeoCommentCache {

    public static PregeoCommentCache instance;
    /**
     * Replaced, not cleared, on each reload. It holds only the records of loadedCode, or every
     * record when that code was empty.
     */
    public static List<CommentEntry> entries;
    static boolean loaded;
    /**
     * Compared case-insensitively with the requested code. It is set before reading starts, so
     * after a failed load it names the code that failed while loaded stays false.
     */
    static String loadedCode = "";

    private PregeoCommentCache(Context appContext) {
    }

    public static void init(Context appContext) {
        instance = new PregeoCommentCache(appContext);
    }

    /**
     * Any exception while opening or reading shows a toast and leaves loaded false, so the next
     * search retries. In that case entries may hold the records read before the failure.
     */
    private void load(Context aContext, String aCode) {
        if (loaded && loadedCode.equalsIgnoreCase(aCode)) {
            return;
        }

        loaded = false;
        entries = new ArrayList<>();
        loadedCode = aCode;
        String ex = "";

        try {
            InputStream is = aContext.getAssets().open("Pregeo_Comunt.bin");
            // If fewer than 128 bytes can be skipped, no record is read and no exception is
            // raised, so loaded becomes true with an empty list.
            boolean res = is.skip(128) == 128;

            if (res) {
                // One-slot array used as an out-parameter, so readRecord can hand back the entry
                // alongside its status code.
                final CommentEntry[] refEce = new CommentEntry[1];
                for (;;) {
                    // A result of -1 ends the stream, 0 means the record belongs to another
                    // region, and 1 means refEce[0] holds a new entry.
                    int recorRes = readRecord(is, aCode, refEce);
                    if (recorRes < 0) {
                        break;
                    }
                    if (recorRes == 1) {
                        entries.add(refEce[0]);
                    }
                }
            }
            is.close();

        } catch (Exception e) {
            ex = e.toString();
        }

        if (!ex.isEmpty()) {
            Toast.makeText(aContext, "Could not load Pregeo_Comunt.bin\r\n" + ex, Toast.LENGTH_SHORT).show();
            return;
        }
        loaded = true;
    }

    /**
     * Maps each byte to the char of the same unsigned value (0..255), then trims. For example,
     * bytes 'A', 'B', ' ', ' ' with aLen 4 give "AB".
     */
    private String readString(byte[] aData, int aStart, int aLen) {
        String s = "";
        for (int i = aLen, j = aStart; i > 0; --i, ++j) {
            s = s + (char) (aData[j] & 0xFF);
        }
        return s.trim();
    }

    public static final class RawEntry {

        public String code;
        public String region;
        public String description;
    }

    /**
     * The entry and the byte buffer are reused by every readRecord call, so only one stream can be
     * read at a time.
     */
    private final RawEntry entry = new RawEntry();
    private final byte[] buffer = new byte[68];

    /**
     * A stream reporting fewer than 68 available bytes, or a short read, counts as the end, so a
     * trailing partial record is dropped. The region sits at offsets 28-29, the code at 2-6 and
     * the description at 30-63. An empty aCode accepts every record.
     */
    private int readRecord(InputStream aStream, String aCode, final CommentEntry[] aEntry) throws IOException {
        if (aStream.available() < buffer.length) {
            return -1;
        }
        if (aStream.read(buffer, 0, buffer.length) != buffer.length) {
            return -1;
        }

        entry.region = readString(buffer, 28, 2);
        if (!aCode.isEmpty()) {
            if (!entry.region.equalsIgnoreCase(aCode)) {
                return 0;
            }
        }

        entry.code = readString(buffer, 2, 5);
        readString(buffer, 7, 19);
        readString(buffer, 26, 2);
        entry.description = readString(buffer, 30, 34);
        readString(buffer, 64, 4);

        // A fresh CommentEntry is made per accepted record, because the shared RawEntry is
        // overwritten by the next read.
        aEntry[0] = new CommentEntry();
        CommentEntry result = aEntry[0];
        result.name = entry.description;
        result.code = entry.code;

        return 1;
    }

    /**
     * Returns an empty list when the Prosigle cache is missing, the lookup finds nothing, or
     * loading fails. Each entry becomes name plus code: name "X" and code "A1" give "X (<A1>)".
     * The list is sorted on the whole string, so by name first.
     */
    public ArrayList<String> search(Context aContext, String aRegion, boolean aCollectiveValue) {
        ArrayList<String> resultList = new ArrayList<>();
        PregeoProsigleCache cache = PregeoProsigleCache.getInstance();
        if (cache != null) {
            String region = aRegion;

            // With aCollectiveValue true, aRegion is used directly as the region code.
            if (!aCollectiveValue) {
                // Resolve the region code through the Prosigle table
                region = cache.lookup(aContext, aRegion);
                if (region.isEmpty()) {
                    return resultList;
                }
            }

            if (!loaded || !region.equalsIgnoreCase(loadedCode)) {
                load(aContext, region);
                if (!loaded) {
                    return resultList;
                }
            }

            for (CommentEntry comment : entries) {
                resultList.add(comment.name + " (<" + comment.code + ">)");
            }
            Collections.sort(resultList);
        }
        return resultList;
    }

    /**
     * Created lazily with the application context when init was not called first.
     */
    public static PregeoCommentCache getInstance() {
        if (instance == null) {
            Context ctx = AppHelper.getAppContext();
            instance = new PregeoCommentCache(ctx);
        }
        return instance;
    }

    public static final class CommentEntry {

        public String name;
        public String code;
    }

}
