/*
 * Turns the survey points stored in an open SQLite project into cross-section text files, one
 * section per distinct station. export loads each survey point, pairs it with its stake-out record
 * for station and offset and with its own height difference, then passes the list to one of four
 * writers chosen by the file type in the shared FieldSettings. Every writer groups points whose
 * stations lie within 0.0001 of each other, takes the point with the smallest absolute offset as
 * the section's centre, splits the rest into left (negative offset) and right, and writes an .hdm
 * file; two of them also write a .dmx centre-line file. saveConfig records the same settings and
 * the point filter as XML in Export.cfg.
 */
package export;

import project.store.SettingsHolder;
import project.store.FieldSettings;
import project.store.StepCounter;

import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointStatsList;
import com.bratania.survey.record.PointRecord;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import teltanex.TeltanexRecord;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import app.files.FileUtils;
import app.files.SqliteHelper;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import app.activity.AppHelper;
import text.StringFormat;
import util.StringUtils;

/**
 * Keeps no per-export state: each call to export rebuilds its point list, so the settings, the
 * filter and the config directory are the only state kept between calls.
 */
public class SurveyExporter {

    /**
     * Directory prefix that saveConfig joins directly with Export.cfg; only saveConfig reads it.
     */
    private String configDir;
    /**
     * Export options packed into the degree, minute and second fields. As saveConfig names them,
     * degrees is the file type (0 space, 1 comma, 2 BEGIN blocks, 3 offset pairs), minutes is the
     * sort mode and seconds is the height-difference (DH) mode. scale is only written out as
     * MaxMidOff.
     */
    private FieldSettings settings;
    /**
     * Point-type filter whose value saveConfig writes as the Survey entry; export always loads
     * survey points and does not consult it.
     */
    private StepCounter pointFilter;

    /**
     * Defaults are the space format, sorting on (SortMode 0), differences taken from the previous
     * point (DHMode 0), a MaxMidOff of 0.5 and a survey filter of 1.
     */
    public SurveyExporter() {
        this.settings = new FieldSettings();
        this.settings.setDegrees(0);
        this.settings.setMinutes(0);
        this.settings.setSeconds(0);
        this.settings.setScale(0.5d);
        this.pointFilter = new StepCounter();
        this.pointFilter.value = 1;
    }

    /**
     * Returns true only when a writer finishes. A blank name, a null or closed database, a failed
     * load, no points, a file type outside 0 to 3 or an IOException all give false. The writers
     * cut the last three characters of the name and append hdm or dmx, so "road.txt" becomes
     * road.hdm and road.dmx; a trimmed name shorter than three characters makes substring throw.
     */
    public boolean export(SqliteHelper sqlite, String fileName) {
        String trim = fileName.trim();
        if (trim.isEmpty()) {
            return false;
        }
        if (sqlite != null && sqlite.isOpen()) {
            PointStatsList list = new PointStatsList();
            // Loads survey-type points into list; a false return ends the export before any file
            // is opened.
            if (!PointQueries.loadAllPoints(sqlite, list, PointType.POINT_TYPE_SURVEY, null, 0, 100)) {
                return false;
            }
            ArrayList<SettingsHolder> arrayList = new ArrayList<>();
            // Builds one holder per point, in load order. That order decides the order of stations
            // in every file and the order of points on any side that is not sorted.
            for (int i = 0; i < list.size(); i++) {
                PointRecord pointRecord = list.get(i);
                TeltanexRecord teltanexRecord = new TeltanexRecord();
                SettingsHolder holder = new SettingsHolder();
                // Fills teltanexRecord from the stake-out table using the point's gpsId; the
                // call's result is not used.
                TeltanexTable.lookup(sqlite, pointRecord.gpsId, teltanexRecord);
                // GUESS: each survey point goes into the list with its height (the holder was made and dropped),
                // and with the station (mileage) and offset of its stake-out record.
                holder.getSettings().height = pointRecord.localOffset.getDh();
                holder.station = teltanexRecord.target.startNorth;
                holder.offset = teltanexRecord.target.startEast;
                arrayList.add(holder);
            }
            // With no points, no file is created and the result is false.
            if (arrayList.size() > 0) {
                try {
                    // The file type setting selects the output format
                    if (this.settings.getDegrees() == 0) {
                        return exportSpaceFormat(arrayList, trim);
                    }
                    if (this.settings.getDegrees() == 1) {
                        return exportCommaFormat(arrayList, trim);
                    }
                    if (this.settings.getDegrees() == 2) {
                        return exportBeginBlocks(arrayList, trim);
                    }
                    if (this.settings.getDegrees() == 3) {
                        return exportOffsetPairs(arrayList, trim);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleanup after a writer throws: the partial .hdm is removed, and the .dmx as
                    // well for the two formats that write one. The name is cut the same way the
                    // writers cut it, so the same paths are deleted.
                    String base = trim.substring(0, trim.length() - 3);
                    FileUtils.deleteFile(base + "hdm");
                    if (this.settings.getDegrees() == 0 || this.settings.getDegrees() == 1) {
                        FileUtils.deleteFile(base + "dmx");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes one block per station: a header numbered from 1, the left points farthest first with
     * signed offsets, a "0.000,height" line for the centre, then the right points nearest first
     * with absolute offsets, each line as offset,height. Side offsets are the raw stake-out
     * offsets, not measured from the centre. Example: at station 12.5, centre 0.1/10, left -2/9.5
     * and -5/9, and right 3/9.8 give the lines -5.000,9.000 then -2.000,9.500 then 0.000,10.000
     * then 3.000,9.800 after the header.
     */
    protected boolean exportBeginBlocks(ArrayList<SettingsHolder> points, String fileName) throws IOException {
        String hdmPath = fileName.substring(0, fileName.length() - 3) + "hdm";
        FileOutputStream stream;
        // Unlike the other writers, this one reports an output file that cannot be opened as false
        // instead of throwing, so export's delete-on-failure path does not run.
        try {
            stream = new FileOutputStream(hdmPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
        ArrayList centers = new ArrayList();
        centers.clear();
        SettingsHolder center = new SettingsHolder();
        ArrayList stations = new ArrayList();
        // Collects distinct stations in first-seen order. Two stations closer than 0.0001 count as
        // one, and the value seen first is kept.
        for (int i = 0; i < points.size(); i++) {
            boolean found = false;
            for (int j = 0; j < stations.size(); j++) {
                double station = (Double) stations.get(j);
                if (Math.abs(station - points.get(i).station) < 0.0001) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                stations.add(Double.valueOf(points.get(i).station));
            }
        }
        // Reached only with an empty points list. The empty .hdm is still closed and passed to
        // copyDatabase before false is returned.
        if (stations.size() == 0) {
            stream.close();
            AppHelper.copyDatabase(hdmPath);
            return false;
        }
        // One centre per station, in station order, so the blocks come out in first-seen station
        // order.
        for (int i = 0; i < stations.size(); i++) {
            double station = (Double) stations.get(i);
            boolean found = false;
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                // Of the points at that station, the one nearest the line (the first of equals)
                // becomes its center.
                if (!(Math.abs(holder.station - station) > 0.0001)) {
                    if (!found) {
                        center = holder;
                        found = true;
                    } else if (Math.abs(center.offset) - Math.abs(holder.offset) > 0.0001) {
                        center = holder;
                    }
                }
            }
            if (found) {
                centers.add(center);
            }
        }
        ArrayList left = new ArrayList();
        ArrayList right = new ArrayList();
        ArrayList matched = new ArrayList();
        int blockNumber = 1;
        for (int i = 0; i < centers.size(); i++) {
            SettingsHolder current = (SettingsHolder) centers.get(i);
            left.clear();
            right.clear();
            matched.clear();
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (Math.abs(holder.station - current.station) < 0.0001) {
                    // The centre is on neither side; a negative stake-out offset is left of it, any other right.
                    if (holder != current)
                        (holder.offset < 0 ? left : right).add(holder);
                    matched.add(holder);
                }
            }
            // matched includes the centre itself, so this holds for every centre and each centre
            // gets a block.
            if (matched.size() >= 1) {
                // Locale.ENGLISH keeps a dot as the decimal separator on devices whose locale uses
                // a comma, which matters because comma is the field separator here. The first
                // block header of station 12.5 reads "BEGIN,12.500:1".
                String text = StringFormat.formatWithLocale(Locale.ENGLISH, "BEGIN,%.3f:%d\r\n", current.station, blockNumber);
                // The number advances once per written block, giving 1, 2, 3 in station order.
                blockNumber++;
                if (left.size() > 0) {
                    // Exchange sort by absolute offset, descending, so the farthest left point
                    // comes first and the lines read inward toward the centre.
                    for (int j = 0; j < left.size() - 1; j++) {
                        for (int k = j + 1; k < left.size(); k++) {
                            if (Math.abs(((SettingsHolder) left.get(k)).offset) > Math.abs(((SettingsHolder) left.get(j)).offset)) {
                                SettingsHolder swap = (SettingsHolder) left.get(j);
                                left.set(j, (SettingsHolder) left.get(k));
                                left.set(k, swap);
                            }
                        }
                    }
                    for (int j = 0; j < left.size(); j++) {
                        text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f,%.3f\r\n", ((SettingsHolder) left.get(j)).offset, ((SettingsHolder) left.get(j)).getSettings().height));
                    }
                    // The header and all left lines go out in one write; with no left points, only
                    // the header is written.
                    stream.write(text.getBytes());
                } else {
                    stream.write(text.getBytes());
                }
                // The centre is always written with offset 0.000 and its own height, whatever its
                // stake-out offset is.
                stream.write(StringFormat.formatWithLocale(Locale.ENGLISH, "0.000,%.3f\r\n", Double.valueOf(current.getSettings().height)).getBytes());
                if (right.size() > 0) {
                    // Ascending sort, so the right points run outward from the centre line.
                    for (int j = 0; j < right.size() - 1; j++) {
                        for (int k = j + 1; k < right.size(); k++) {
                            if (Math.abs(((SettingsHolder) right.get(k)).offset) < Math.abs(((SettingsHolder) right.get(j)).offset)) {
                                SettingsHolder swap = (SettingsHolder) right.get(j);
                                right.set(j, (SettingsHolder) right.get(k));
                                right.set(k, swap);
                            }
                        }
                    }
                    String str = "";
                    for (int j = 0; j < right.size(); j++) {
                        // Right offsets pass through Math.abs, so they are written without a sign.
                        str = StringUtils.concat(str, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f,%.3f\r\n", Math.abs(((SettingsHolder) right.get(j)).offset), ((SettingsHolder) right.get(j)).getSettings().height));
                    }
                    stream.write(str.getBytes());
                } else {
                    // With no right points, the block ends with an empty line.
                    stream.write("\r\n".getBytes());
                }
            }
        }
        } finally {
            stream.close();
        }
        // copyDatabase gets the path only after the stream has been closed.
        AppHelper.copyDatabase(hdmPath);
        return true;
    }

    /**
     * Writes three lines per station: the station, then a left line and a right line. Each side
     * line is a space-separated run of "offset dh" pairs, nearest point first. The first pair is
     * always measured from the centre. Later pairs follow DHMode (the seconds field): 1 measures
     * each point from the centre, and 0 measures it from the previous point. An empty side gives a
     * blank line, and each non-empty side line ends with a space before CRLF.
     */
    protected boolean exportOffsetPairs(ArrayList<SettingsHolder> points, String fileName) throws IOException {
        int cut = fileName.length() - 3;
        String hdmPath = fileName.substring(0, cut) + "hdm";
        // A file that cannot be opened is thrown to export as an IOException.
        FileOutputStream stream = new FileOutputStream(hdmPath);
        try {
        ArrayList centers = new ArrayList();
        SettingsHolder center = new SettingsHolder();
        ArrayList stations = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            boolean found = false;
            for (int j = 0; j < stations.size(); j++) {
                double station = (Double) stations.get(j);
                if (Math.abs(station - points.get(i).station) < 0.0001) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                stations.add(Double.valueOf(points.get(i).station));
            }
        }
        if (stations.size() == 0) {
            stream.close();
            AppHelper.copyDatabase(hdmPath);
            return false;
        }
        // The centre is chosen as in exportBeginBlocks: the smallest absolute offset per station,
        // with the earlier point kept on near-ties.
        for (int i = 0; i < stations.size(); i++) {
            double station = (Double) stations.get(i);
            boolean found = false;
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (!(Math.abs(holder.station - station) > 0.0001)) {
                    if (!found) {
                        center = holder;
                        found = true;
                    } else if (Math.abs(center.offset) - Math.abs(holder.offset) > 0.0001) {
                        center = holder;
                    }
                }
            }
            if (found) {
                centers.add(center);
            }
        }
        ArrayList left = new ArrayList();
        ArrayList right = new ArrayList();
        for (int i = 0; i < centers.size(); i++) {
            SettingsHolder current = (SettingsHolder) centers.get(i);
            left.clear();
            right.clear();
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (Math.abs(holder.station - current.station) < 0.0001) {
                    // The centre is on neither side; a negative stake-out offset is left of it, any other right.
                    if (holder != current)
                        (holder.offset < 0 ? left : right).add(holder);
                }
            }
            stream.write(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f\r\n", current.station).getBytes());
            String line;
            double offset;
            double dh;
            if (left.size() > 0) {
                // Both sides sort ascending by absolute offset, so each run starts next to the
                // centre.
                for (int j = 0; j < left.size() - 1; j++) {
                    for (int k = j + 1; k < left.size(); k++) {
                        if (Math.abs(((SettingsHolder) left.get(k)).offset) < Math.abs(((SettingsHolder) left.get(j)).offset)) {
                            SettingsHolder swap = (SettingsHolder) left.get(j);
                            left.set(j, (SettingsHolder) left.get(k));
                            left.set(k, swap);
                        }
                    }
                }
                // Example with centre 0.1/10 and sorted left points -2/9.5 then -5/9: the first
                // pair is |-2 - 0.1| = 2.1 and 9.5 - 10 = -0.5, written as "2.100 -0.500 ".
                String text = StringUtils.concat("", StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", Math.abs(((SettingsHolder) left.get(0)).offset - current.offset), ((SettingsHolder) left.get(0)).getSettings().height - current.getSettings().height));
                offset = 0.0;
                dh = 0.0;
                // Continuing the example, DHMode 0 gives |-5 - -2| = 3 and 9 - 9.5 = -0.5, and
                // DHMode 1 gives |-5 - 0.1| = 5.1 and 9 - 10 = -1. Any other DHMode never sets
                // offset or dh, so later pairs on both sides are written as 0.000 0.000.
                for (int j = 1; j < left.size(); j++) {
                    if (this.settings.getSeconds() == 1) {
                        dh = ((SettingsHolder) left.get(j)).getSettings().height - current.getSettings().height;
                        offset = Math.abs(((SettingsHolder) left.get(j)).offset - current.offset);
                    } else if (this.settings.getSeconds() == 0) {
                        dh = ((SettingsHolder) left.get(j)).getSettings().height - ((SettingsHolder) left.get(j - 1)).getSettings().height;
                        offset = Math.abs(((SettingsHolder) left.get(j)).offset - ((SettingsHolder) left.get(j - 1)).offset);
                    }
                    text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", Math.abs(offset), dh));
                }
                line = StringUtils.concat(text, "\r\n");
                stream.write(line.getBytes());
            } else {
                stream.write("\r\n".getBytes());
                offset = 0.0;
                dh = 0.0;
                line = "\r\n";
            }
            if (right.size() > 0) {
                for (int j = 0; j < right.size() - 1; j++) {
                    for (int k = j + 1; k < right.size(); k++) {
                        if (Math.abs(((SettingsHolder) right.get(k)).offset) < Math.abs(((SettingsHolder) right.get(j)).offset)) {
                            SettingsHolder swap = (SettingsHolder) right.get(j);
                            right.set(j, (SettingsHolder) right.get(k));
                            right.set(k, swap);
                        }
                    }
                }
                // The right side uses the same pairing as the left, with its first pair measured
                // from the centre.
                String text = StringUtils.concat("", StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", Math.abs(((SettingsHolder) right.get(0)).offset - current.offset), ((SettingsHolder) right.get(0)).getSettings().height - current.getSettings().height));
                for (int j = 1; j < right.size(); j++) {
                    if (this.settings.getSeconds() == 1) {
                        dh = ((SettingsHolder) right.get(j)).getSettings().height - current.getSettings().height;
                        offset = Math.abs(((SettingsHolder) right.get(j)).offset - current.offset);
                    } else if (this.settings.getSeconds() == 0) {
                        dh = ((SettingsHolder) right.get(j)).getSettings().height - ((SettingsHolder) right.get(j - 1)).getSettings().height;
                        offset = Math.abs(((SettingsHolder) right.get(j)).offset - ((SettingsHolder) right.get(j - 1)).offset);
                    }
                    text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", offset, dh));
                }
                stream.write(StringUtils.concat(text, "\r\n").getBytes());
            } else {
                stream.write("\r\n".getBytes());
            }
        }
        } finally {
            stream.close();
        }
        AppHelper.copyDatabase(hdmPath);
        return true;
    }

    /**
     * Writes the centre line to .dmx as one "station height" line per station. It then writes two
     * lines per station to .hdm: the station followed by the left "offset,height," pairs, and a
     * line that starts with a comma followed by the right pairs. Neither side is sorted, so points
     * keep their load order, and all offsets are absolute. Example: station 12.5 with left -2/9.5
     * and right 3/9.8 gives "12.500,2.000,9.500," and ",3.000,9.800,".
     */
    protected boolean exportCommaFormat(ArrayList<SettingsHolder> points, String fileName) throws IOException {
        String hdmPath = fileName.substring(0, fileName.length() - 3) + "hdm";
        String dmxPath = fileName.substring(0, fileName.length() - 3) + "dmx";
        FileOutputStream stream = new FileOutputStream(hdmPath);
        FileOutputStream dmxStream = null;
        try {
        // The .dmx is opened inside the try, so if it cannot be opened, finally still closes the
        // .hdm stream; dmxStream starts as null for that case.
        dmxStream = new FileOutputStream(dmxPath);
        ArrayList centers = new ArrayList();
        centers.clear();
        SettingsHolder center = new SettingsHolder();
        ArrayList stations = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            boolean found = false;
            for (int j = 0; j < stations.size(); j++) {
                double station = (Double) stations.get(j);
                if (Math.abs(station - points.get(i).station) < 0.0001) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                stations.add(Double.valueOf(points.get(i).station));
            }
        }
        // Reached only with an empty points list. Both empty files are closed and handed to
        // copyDatabase, and a failure while closing is printed rather than thrown.
        if (stations.size() == 0) {
            try {
                dmxStream.close();
                stream.close();
                AppHelper.copyDatabase(hdmPath);
                AppHelper.copyDatabase(dmxPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        for (int i = 0; i < stations.size(); i++) {
            double station = (Double) stations.get(i);
            boolean found = false;
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (!(Math.abs(holder.station - station) > 0.0001)) {
                    if (!found) {
                        center = holder;
                        found = true;
                    } else if (Math.abs(center.offset) - Math.abs(holder.offset) > 0.0001) {
                        center = holder;
                    }
                }
            }
            if (found) {
                centers.add(center);
                // Each .dmx line is written as soon as its centre is known, with a space separator
                // even in this comma format.
                dmxStream.write(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f\r\n", center.station, center.getSettings().height).getBytes());
            }
        }
        // Closed before the .hdm pass; the second close in finally has no effect on an already
        // closed FileOutputStream.
        dmxStream.close();
        ArrayList left = new ArrayList();
        ArrayList right = new ArrayList();
        ArrayList matched = new ArrayList();
        for (int i = 0; i < centers.size(); i++) {
            SettingsHolder current = (SettingsHolder) centers.get(i);
            left.clear();
            right.clear();
            matched.clear();
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (Math.abs(holder.station - current.station) < 0.0001) {
                    // The centre is on neither side; a negative stake-out offset is left of it, any other right.
                    if (holder != current)
                        (holder.offset < 0 ? left : right).add(holder);
                    matched.add(holder);
                }
            }
            if (matched.size() >= 1) {
                String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f,", current.station);
                if (left.size() > 0) {
                    for (int j = 0; j < left.size(); j++) {
                        text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f,%.3f,", Math.abs(((SettingsHolder) left.get(j)).offset), ((SettingsHolder) left.get(j)).getSettings().height));
                    }
                    // Each side line keeps its trailing comma before CRLF; a station with no left
                    // points gives just "12.500,".
                    stream.write((text + "\r\n").getBytes());
                } else {
                    stream.write((text + "\r\n").getBytes());
                }
                if (right.size() > 0) {
                    String rightText = ",";
                    for (int j = 0; j < right.size(); j++) {
                        rightText = StringUtils.concat(rightText, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f,%.3f,", Math.abs(((SettingsHolder) right.get(j)).offset), ((SettingsHolder) right.get(j)).getSettings().height));
                    }
                    stream.write((rightText + "\r\n").getBytes());
                } else {
                    // An empty right side is written as a lone comma.
                    stream.write(",\r\n".getBytes());
                }
            }
        }
        } finally {
            if (dmxStream != null) {
                dmxStream.close();
            }
            stream.close();
        }
        // Both paths reach copyDatabase only after both streams are closed.
        AppHelper.copyDatabase(hdmPath);
        AppHelper.copyDatabase(dmxPath);
        return true;
    }

    /**
     * Writes the .dmx centre line as exportCommaFormat does. In the .hdm it writes three lines per
     * station: the station, then a left and a right line, each made of a point count followed by
     * space-separated offset and dh pairs. SortMode (the minutes field) 0 sorts each side nearest
     * first; any other value keeps load order. The first pair is measured from the centre. Later
     * pairs follow DHMode as in exportOffsetPairs, except that for any DHMode other than 1 the
     * offset is taken from the previous point.
     */
    protected boolean exportSpaceFormat(ArrayList<SettingsHolder> points, String fileName) throws IOException {
        String hdmPath = fileName.substring(0, fileName.length() - 3) + "hdm";
        String dmxPath = fileName.substring(0, fileName.length() - 3) + "dmx";
        FileOutputStream stream = new FileOutputStream(hdmPath);
        FileOutputStream dmxStream = null;
        try {
        dmxStream = new FileOutputStream(dmxPath);
        ArrayList centers = new ArrayList();
        SettingsHolder center = new SettingsHolder();
        ArrayList stations = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            boolean found = false;
            for (int j = 0; j < stations.size(); j++) {
                double station = (Double) stations.get(j);
                if (Math.abs(station - points.get(i).station) < 0.0001) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                stations.add(Double.valueOf(points.get(i).station));
            }
        }
        // Reached only with an empty points list; both empty files are closed and passed to
        // copyDatabase.
        if (stations.size() == 0) {
            dmxStream.close();
            stream.close();
            AppHelper.copyDatabase(hdmPath);
            AppHelper.copyDatabase(dmxPath);
            return false;
        }
        for (int i = 0; i < stations.size(); i++) {
            double station = (Double) stations.get(i);
            boolean found = false;
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (!(Math.abs(holder.station - station) > 0.0001)) {
                    if (!found) {
                        center = holder;
                        found = true;
                    } else if (Math.abs(center.offset) - Math.abs(holder.offset) > 0.0001) {
                        center = holder;
                    }
                }
            }
            if (found) {
                centers.add(center);
                dmxStream.write(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f\r\n", center.station, center.getSettings().height).getBytes());
            }
        }
        dmxStream.close();
        ArrayList left = new ArrayList();
        ArrayList right = new ArrayList();
        ArrayList matched = new ArrayList();
        for (int i = 0; i < centers.size(); i++) {
            SettingsHolder current = (SettingsHolder) centers.get(i);
            left.clear();
            right.clear();
            matched.clear();
            for (int j = 0; j < points.size(); j++) {
                SettingsHolder holder = points.get(j);
                if (Math.abs(holder.station - current.station) < 0.0001) {
                    // The centre is on neither side; a negative stake-out offset is left of it, any other right.
                    if (holder != current)
                        (holder.offset < 0 ? left : right).add(holder);
                    matched.add(holder);
                }
            }
            // A station line is written for every centre, even when both sides are empty.
            stream.write(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f\r\n", current.station).getBytes());
            double dh;
            if (left.size() > 0) {
                // SortMode 0 sorts by absolute offset, ascending; any other value leaves the side
                // in the order the points were loaded.
                if (this.settings.getMinutes() == 0) {
                    for (int j = 0; j < left.size() - 1; j++) {
                        for (int k = j + 1; k < left.size(); k++) {
                            if (Math.abs(((SettingsHolder) left.get(k)).offset) < Math.abs(((SettingsHolder) left.get(j)).offset)) {
                                SettingsHolder swap = (SettingsHolder) left.get(j);
                                left.set(j, (SettingsHolder) left.get(k));
                                left.set(k, swap);
                            }
                        }
                    }
                }
                // The count covers every point on the side. Example: centre 0.1/10 with sorted
                // left points -2/9.5 and -5/9 gives "2 2.100 -0.500 3.000 -0.500 " in DHMode 0.
                int size = left.size();
                String count = StringFormat.formatWithLocale(Locale.ENGLISH, "%d ", size);
                String text = StringUtils.concat(count, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", Math.abs(((SettingsHolder) left.get(0)).offset - current.offset), ((SettingsHolder) left.get(0)).getSettings().height - current.getSettings().height));
                dh = 0.0;
                // With a DHMode other than 0 or 1, dh is never set and stays 0.0 on both sides,
                // while the offset is still taken from the previous point.
                for (int j = 1; j < left.size(); j++) {
                    if (this.settings.getSeconds() == 1) {
                        dh = ((SettingsHolder) left.get(j)).getSettings().height - current.getSettings().height;
                    } else if (this.settings.getSeconds() == 0) {
                        dh = ((SettingsHolder) left.get(j)).getSettings().height - ((SettingsHolder) left.get(j - 1)).getSettings().height;
                    }
                    text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ",
                            Math.abs(((SettingsHolder) left.get(j)).offset - (this.settings.getSeconds() == 1 ? current : (SettingsHolder) left.get(j - 1)).offset), dh));
                }
                stream.write((text + "\r\n").getBytes());
            } else {
                stream.write("\r\n".getBytes());
                dh = 0.0;
            }
            // The right side follows the same rules as the left: optional sort, count, first pair
            // from the centre, then DHMode pairs.
            if (right.size() > 0) {
                if (this.settings.getMinutes() == 0) {
                    for (int j = 0; j < right.size() - 1; j++) {
                        for (int k = j + 1; k < right.size(); k++) {
                            if (Math.abs(((SettingsHolder) right.get(k)).offset) < Math.abs(((SettingsHolder) right.get(j)).offset)) {
                                SettingsHolder swap = (SettingsHolder) right.get(j);
                                right.set(j, (SettingsHolder) right.get(k));
                                right.set(k, swap);
                            }
                        }
                    }
                }
                int size = right.size();
                String count = StringFormat.formatWithLocale(Locale.ENGLISH, "%d ", size);
                String text = StringUtils.concat(count, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ", Math.abs(((SettingsHolder) right.get(0)).offset - current.offset), ((SettingsHolder) right.get(0)).getSettings().height - current.getSettings().height));
                for (int j = 1; j < right.size(); j++) {
                    if (this.settings.getSeconds() == 1) {
                        dh = ((SettingsHolder) right.get(j)).getSettings().height - current.getSettings().height;
                    } else if (this.settings.getSeconds() == 0) {
                        dh = ((SettingsHolder) right.get(j)).getSettings().height - ((SettingsHolder) right.get(j - 1)).getSettings().height;
                    }
                    text = StringUtils.concat(text, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f %.3f ",
                            Math.abs(((SettingsHolder) right.get(j)).offset - (this.settings.getSeconds() == 1 ? current : (SettingsHolder) right.get(j - 1)).offset), dh));
                }
                stream.write((text + "\r\n").getBytes());
            } else {
                stream.write("\r\n".getBytes());
            }
        }
        } finally {
            if (dmxStream != null) {
                dmxStream.close();
            }
            stream.close();
        }
        // Both files reach copyDatabase only after they are fully written and closed.
        AppHelper.copyDatabase(hdmPath);
        AppHelper.copyDatabase(dmxPath);
        return true;
    }

    /**
     * The given filter is stored by reference, so later changes the caller makes to it show up in
     * getPointFilter and in later saves. Any exception, such as an unwritable Export.cfg, is
     * swallowed and gives false.
     */
    public boolean saveConfig(StepCounter stepCounter) {
        // The filter is stored before the write, so it is kept even when saving fails.
        this.pointFilter = stepCounter;
        // configDir is joined without a separator, so it must end with one.
        String str = this.configDir + "Export.cfg";
        boolean saved = false;
        try {
            // A new document each time: the file is written whether it exists or not.
            Document document = DocumentHelper.createDocument();
            // Layout: HEAD holds DefineFileFormat, which holds Ver, PointTypeFilterPar and
            // Point_Export_TransectPar.
            Branch head = document.addElement("HEAD");
            Branch fileFormat = head.addElement("DefineFileFormat");
            fileFormat.addElement("Ver").addText("1.0.1.1");
            Branch filterPar = fileFormat.addElement("PointTypeFilterPar");
            // Every point type except Survey is written as 0; Survey carries the filter's value.
            filterPar.addElement("Assistant").setText("0");
            filterPar.addElement("Calculate").setText("0");
            filterPar.addElement("Control").setText("0");
            filterPar.addElement("Input").setText("0");
            filterPar.addElement("Teltanex").setText("0");
            filterPar.addElement("Survey").setText("" + this.pointFilter.value);
            Branch transectPar = fileFormat.addElement("Point_Export_TransectPar");
            // FileType, SortMode and DHMode come from the degree, minute and second fields, the
            // same integers that export and the writers branch on.
            transectPar.addElement("FileType").setText("" + this.settings.getDegrees());
            transectPar.addElement("SortMode").setText("" + this.settings.getMinutes());
            transectPar.addElement("DHMode").setText("" + this.settings.getSeconds());
            // Written with three decimals and a dot, so the default scale is saved as 0.500.
            transectPar.addElement("MaxMidOff").setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", this.settings.getScale()));
            FileWriter fileWriter = new FileWriter(str);
            try {
                // The writer is built on System.out, but setWriter redirects it to the file before
                // anything is written, so the pretty-printed XML goes to Export.cfg.
                XMLWriter xmlWriter = new XMLWriter(System.out, OutputFormat.createPrettyPrint());
                xmlWriter.setWriter(fileWriter);
                xmlWriter.write(document);
                // Closing the XMLWriter flushes it; if writing throws, finally still closes
                // fileWriter.
                xmlWriter.close();
            } finally {
                fileWriter.close();
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns the object saveConfig last stored, or the constructor's filter with value 1 if
     * saveConfig has not run.
     */
    public StepCounter getPointFilter() {
        return this.pointFilter;
    }

    /**
     * Must be set before saveConfig, with a trailing separator.
     */
    public void setConfigDir(String dir) {
        this.configDir = dir;
    }

    /**
     * Held by reference, so later changes the caller makes affect the next export and the next
     * saveConfig; file type, sort mode and DH mode are read from it on every export.
     */
    public void setSettings(FieldSettings settings) {
        this.settings = settings;
    }
}
