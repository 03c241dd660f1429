/*
 * Holds a list of APN operator entries (server, user, password, with id, group and region) behind
 * a singleton created on first use. It reads the list from delimited text files and writes it back
 * in a pipe-separated form. load picks the config file, falls back to an older comma file and then
 * to a bundled asset, and saves to the config path so later loads read the pipe form. getEntries
 * calls load every time, so edits made through addEntry, setEntry or removeEntry are replaced by
 * the file contents unless saveEntries ran first. It also maps antenna records to and from
 * PointList points.
 */
package com.bratania.device.rtk_setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import app.activity.AppHelper;
import com.bratania.cube.config.PointList;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

public class OperatorStore {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static OperatorStore instance;
    /**
     * Sorted by region, then operator name, then server after each successful loadEntries; later
     * adds and sets are not re-sorted.
     */
    private List<ApnEntry> entries = new ArrayList<>();

    public static OperatorStore getInstance() {
        if (instance == null) {
            instance = new OperatorStore();
        }
        return instance;
    }

    public static class ApnEntry {
        public String id = "";
        public String group = "";
        public String region = "";
        public String operatorName = "";
        public String server = "";
        public String user = "";
        public String password = "";

        public ApnEntry(String id) {
            this.id = id;
        }
    }

    /**
     * Reads one of two line formats. With foifaFormat, lines are split on '|' and need at least 7
     * fields: id, group, region, operator, server, user and password. Otherwise lines are split on
     * ',' into at most 4 fields and get a random UUID id with empty group and region. Lines with
     * too few fields are skipped silently; returns false only when the file could not be read.
     */
    public boolean loadEntries(boolean foifaFormat, String fileName, boolean append) {
        // Without append the list is cleared first, even if reading then fails, which leaves it
        // empty.
        if (!append) {
            this.entries.clear();
        }
        ArrayList<String> strList = FileUtils.readLines(AppHelper.getAppContext(), fileName, ';', null);
        boolean successful = strList != null;
        if (successful) {
            int tokenCount = foifaFormat ? 7 : 4;
            for (String strLine : strList) {
                String[] strSplit;
                if (!foifaFormat) {
                    // Limit 4 keeps any further commas in the last field; "Op,srv,u,p,w" yields
                    // password "p,w".
                    strSplit = strLine.split(",", 4);
                } else {
                    // Limit -1 keeps empty fields. Lines written by saveEntries end with '|' and
                    // split into 8 fields with an empty last one, which still passes the 7-field
                    // check.
                    strSplit = strLine.split("\\|", -1);
                }
                if (strSplit != null && strSplit.length >= tokenCount) {
                    ApnEntry entry;
                    if (!foifaFormat) {
                        entry = new ApnEntry(UUID.randomUUID().toString());
                        entry.group = "";
                        entry.region = "";
                        entry.operatorName = strSplit[0];
                        entry.server = strSplit[1];
                        entry.user = strSplit[2];
                        entry.password = strSplit[3];
                    } else {
                        entry = new ApnEntry(strSplit[0]);
                        entry.group = strSplit[1];
                        entry.region = strSplit[2];
                        entry.operatorName = strSplit[3];
                        entry.server = strSplit[4];
                        entry.user = strSplit[5];
                        entry.password = strSplit[6];
                    }
                    this.entries.add(entry);
                }
            }
            // Sorts the whole list, including entries kept from before when appending; each
            // comparison ignores case.
            Collections.sort(this.entries, new Comparator<ApnEntry>() {
                public int compare(ApnEntry lhs, ApnEntry rhs) {
                    int result = lhs.region.compareToIgnoreCase(rhs.region);
                    if (result == 0) {
                        result = lhs.operatorName.compareToIgnoreCase(rhs.operatorName);
                        if (result == 0) {
                            return lhs.server.compareToIgnoreCase(rhs.server);
                        }
                    }
                    return result;
                }
            });
        }
        return successful;
    }

    /**
     * Writes one line per entry in the 7-field pipe form ending in '|', which loadEntries reads
     * back with foifaFormat true; returns what FileUtils.writeLines reports.
     */
    public boolean saveEntries(String fileName) {
        ArrayList<String> resultLines = new ArrayList<>(size());
        for (int i = 0; i < size(); i++) {
            ApnEntry entry = this.entries.get(i);
            resultLines.add(StringFormat.format("%s|%s|%s|%s|%s|%s|%s|",
                    entry.id,
                    entry.group,
                    entry.region,
                    entry.operatorName,
                    entry.server,
                    entry.user,
                    entry.password
            ));
        }
        return FileUtils.writeLines(AppHelper.getAppContext(), resultLines, fileName, null);
    }

    public void addEntry(ApnEntry entry) {
        this.entries.add(entry);
    }

    /**
     * Always returns true.
     */
    public boolean clearEntries() {
        this.entries.clear();
        return true;
    }

    /**
     * Always returns true when it returns; an index outside the list makes List.remove throw.
     */
    public boolean removeEntry(int index) {
        this.entries.remove(index);
        return true;
    }

    /**
     * Reloads from disk first, then returns a new list holding the same entry objects. Changing an
     * entry's fields changes the store's entry, but adding to or removing from the result does
     * not.
     */
    public ArrayList<ApnEntry> getEntries() {
        load();
        ArrayList<ApnEntry> result = new ArrayList<>();
        for (ApnEntry entry : this.entries) {
            result.add(entry);
        }
        return result;
    }

    public String getConfigFilePath() {
        return PathManager.getInstance().resolvePath(PathKey.Folder_Config, "APNConfigOTHER.dat");
    }

    /**
     * Returns null for idx at or past the size; a negative idx still reaches List.get and throws.
     */
    public ApnEntry getEntry(int idx) {
        return idx < this.entries.size() ? this.entries.get(idx) : null;
    }

    /**
     * Finds the first entry whose server, user and password all match exactly and
     * case-sensitively; operator name and id play no part. Returns -1 when none matches.
     */
    public int indexOfEntry(String server, String user, String password) {
        int listCount = size();
        for (int i = 0; i < listCount; i++) {
            ApnEntry entry = this.entries.get(i);
            if (entry.server.equals(server) && entry.user.equals(user) && entry.password.equals(password)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return this.entries.size();
    }

    /**
     * Uses APNConfigOTHER.dat in the config folder, read in pipe form, when it exists; otherwise
     * it reads ApnConfigArray.dat in comma form.
     */
    public void load() {
        boolean foifaFormat;
        String strOperetorList = getConfigFilePath();
        if (ch.qos.logback.core.rolling.PathCheck.exists(strOperetorList)) {
            foifaFormat = true;
        } else {
            strOperetorList = PathManager.getInstance().resolvePath(PathKey.Folder_Config, "ApnConfigArray.dat");
            foifaFormat = false;
        }
        loadEntries(foifaFormat, strOperetorList, false);
        // After a comma-form read, or when the pipe file gave no entries, the list is emptied and
        // refilled from the bundled asset if present. So entries read from ApnConfigArray.dat are
        // dropped. The save to APNConfigOTHER.dat runs even when the asset is missing.
        if (!foifaFormat || size() == 0) {
            this.entries.clear();
            if (FileUtils.assetExists(AppHelper.getAppContext(), "file:///android_asset/apn_list_other.dat")) {
                loadEntries(true, "file:///android_asset/apn_list_other.dat", true);
            }
            saveEntries(getConfigFilePath());
        }
    }

    /**
     * Replaces the entry at index; an index outside the list makes List.set throw.
     */
    public void setEntry(int index, ApnEntry entry) {
        this.entries.set(index, entry);
    }

    /**
     * An entry of the external antenna database (ExtAntennaManager): offsets in metres from the
     * mount point (SHMP) to the antenna's reference and its L1/L2 phase centres.
     */
    public static class Antenna {
        public String uid = "";
        public boolean editable;
        public String model = "";
        public String brand = "";
        public float ofsShmp;
        public float ofsL1FromShmp;
        public float ofsL2FromShmp;
        public float radius;
    }

    /**
     * The antenna database is PointList (filled by AppHelper.initAntennaDatabase, edited on the
     * external antenna screen): uid = name, editable = fixed, brand = code, model = remark, offsets
     * = easting/northing/elevation, radius = height. Returns a copy of the entry with this uid, or
     * null when there is none (copy: the caller may change it without touching the database).
     */
    public Antenna findAntenna(String uid, boolean copy) {
        PointList.Point2 p = PointList.getInstance().findByName(uid, false);
        if (p == null) {
            return null;
        }
        Antenna a = new Antenna();
        a.uid = p.name;
        a.editable = p.fixed;
        a.brand = p.code;
        a.model = p.remark;
        a.ofsShmp = p.easting;
        a.ofsL1FromShmp = p.northing;
        a.ofsL2FromShmp = p.elevation;
        a.radius = p.height;
        return a;
    }

    /** Stores the antenna into the database entry of the same uid (PointList.updatePoint). */
    public void updateAntenna(Antenna a, boolean copy) {
        PointList.Point2 p = new PointList.Point2();
        p.name = a.uid;
        p.fixed = a.editable;
        p.code = a.brand;
        p.remark = a.model;
        p.easting = a.ofsShmp;
        p.northing = a.ofsL1FromShmp;
        p.elevation = a.ofsL2FromShmp;
        p.height = a.radius;
        PointList.getInstance().updatePoint(p, copy);
    }
}
