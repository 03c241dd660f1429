/*
 * Builds a list of source names and a text copy of a source table, and stores that text in
 * SourceTable.dat in the config folder. Input comes either from chunks passed through appendText,
 * which split them into lines for parseLine, or from a single record starting with @GNSS.
 * appendText normalises line breaks and can hold an incomplete last line until the next chunk
 * arrives. parseLine starts a new table at the header line, collects names from STR lines and
 * stops at ENDSOURCETABLE. One shared instance from getInstance keeps this state between calls.
 */
package app.ntrip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.activity.AppHelper;
import paths.PathKey;
import paths.PathManager;

public class SourceTableManager {
    private static SourceTableManager instance;
    /**
     * Unterminated tail of the previous chunk, prepended to the next chunk.
     */
    private String pendingLine = "";
    private final List<SourceEntry> sources = new ArrayList();
    private String sourceTableText = "";
    /**
     * True between the header and ENDSOURCETABLE; only then are STR names collected and lines
     * added to sourceTableText.
     */
    private boolean headerSeen = false;

    public static SourceTableManager getInstance() {
        if (instance == null) {
            instance = new SourceTableManager();
        }
        return instance;
    }

    /**
     * Leaves headerSeen unchanged.
     */
    public void clear() {
        pendingLine = "";
        sourceTableText = "";
        sources.clear();
    }

    /**
     * Rebuilds the table from SourceTable.dat. Returns false only when the file is missing, and
     * true even when reading fails.
     */
    public boolean load() {
        clear();
        File file = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "SourceTable.dat"));
        if (file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    int count = fis.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    baos.write(buffer, 0, count);
                }
                fis.close();
                baos.close();
                String fileData = baos.toString();
                // Content starting with @GNSS is one record. Anything else is replayed as lines
                // with pending-line handling off, so an unterminated final line is still parsed.
                if (fileData.indexOf("@GNSS") == 0) {
                    parseGnssTable(fileData);
                } else {
                    appendText(fileData, true);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        
		return false;
    }

    /**
     * Returns false only on an IOException.
     */
    public boolean save() {
        File file = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "SourceTable.dat"));
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(sourceTableText.getBytes());
            fos.close();
			AppHelper.copyDatabase(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null, not an empty array, when no sources are known. Names are sorted ignoring case,
     * and duplicates are kept.
     */
    public String[] getSourceNames() {
        if (sources.size() <= 0) {
            return null;
        }
        String[] names = new String[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            names[i] = sources.get(i).name;
        }
        Arrays.sort(names, new Comparator() {
			@SuppressWarnings("all")
            @Override
            public int compare(Object s1, Object s2) {
                return ((String) s1).compareToIgnoreCase((String) s2);
            }
        });
        return names;
    }

    public int getSourceCount() {
        return sources.size();
    }

    public void parseGnssTable(String sourceTableRaw) {
        String stag;
        String table;
        int cpos = sourceTableRaw.indexOf("*");
        if (cpos != -1) {
            table = sourceTableRaw.substring(0, cpos);
        } else {
            table = sourceTableRaw;
        }
        clear();
        String[] sa = table.split(",");
        if (sa.length > 4 && (stag = sa[4]) != null) {
            String[] names = stag.split("\\|");
            for (String name : names) {
                SourceEntry se = new SourceEntry();
                se.name = name;
                sources.add(se);
            }
            sourceTableText = table;
        }
    }

    /**
     * Example: after the header, "STR;M1;x" adds source M1 and is kept in the text, while "STR;M1"
     * has only two fields and adds no source. Text grows only while under 128000 characters, so
     * the last appended line can push it past that.
     */
    public void parseLine(String line) {
        boolean appendTable = headerSeen;
        String[] sa;
        // Both header forms reset the table and are stored as SOURCETABLE 200 OK.
        if (line.contains("SOURCETABLE 200 OK") || line.contains("SOURCETABLE ICY 200 OK")) {
            clear();
            headerSeen = true;
            line = "SOURCETABLE 200 OK";
            appendTable = true;
        } else if (line.contains("ENDSOURCETABLE")) {
            headerSeen = false;
            appendTable = true;
        } else if (headerSeen && line.startsWith("STR;") && (sa = line.split(";")) != null && sa.length > 2) {
            SourceEntry se = new SourceEntry();
            se.name = sa[1];
            sources.add(se);
        }
        if (appendTable && sourceTableText.length() < 128000) {
            sourceTableText = sourceTableText + line + "\r\n";
        }
    }

    /**
     * When deprecatedPendingLine is true, the chunk is treated as complete and no pending line is
     * used or kept.
     */
    public void appendText(String sourceTableRaw, boolean deprecatedPendingLine) {
        if (!deprecatedPendingLine && !pendingLine.isEmpty()) {
            sourceTableRaw = pendingLine + sourceTableRaw;
            pendingLine = "";
        }
        String table = sourceTableRaw.replaceAll("\r", "\n");
        // Example: "a\rb\r\n" becomes "a\nb\n\n", then "a\nb\n", then "a\r\nb\r\n", so a CR LF
        // pair ends up as one line break.
        String table2 = table.replaceAll("\n\n", "\n").replaceAll("\n", "\r\n");
        boolean lastLineIncomplete = false;
        // Example: chunks "STR;M" and then "1;x\r\n" are parsed as the single line STR;M1;x.
        if (!deprecatedPendingLine && !table2.endsWith("\r\n")) {
            lastLineIncomplete = true;
        }
        String[] lines = table2.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            if (deprecatedPendingLine || !lastLineIncomplete || i != lines.length - 1) {
                if (!lines[i].isEmpty()) {
                    parseLine(lines[i]);
                }
            } else {
                pendingLine = lines[i];
            }
        }
    }

    /**
     * Unlike clear, this keeps the source list but resets headerSeen.
     */
    public void reset() {
        sourceTableText = "";
        pendingLine = "";
        headerSeen = false;
    }
}
