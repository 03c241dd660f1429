package app.geoid;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the grid data packages (NADCON/VERTCON grids) the reference-system folder needs, from its
 * ncatassets.xml: one {@code <asset remoteFolder="..." fileName="..." localFolder="..."
 * localFileName="..."/>} element per file. No list file means no package.
 */
public class DataPackageScanner {
    /** One file: where it is on the data server and where it goes below the data folder. */
    public static class DataPackageEntry {
        public String remoteFolder = "";
        public String fileName = "";
        public String localFolder = "";
        public String localFileName = "";
    }

    private final String dataDir;
    private final List<DataPackageEntry> entries = new ArrayList<>();

    public DataPackageScanner(Context context, String dataDir) {
        this.dataDir = dataDir == null ? "" : dataDir;
    }

    public List<DataPackageEntry> getEntries() {
        return entries;
    }

    /** Reads the list; an unreadable list leaves what was read before the fault. */
    public void scan() {
        entries.clear();
        File list = new File(dataDir, "ncatassets.xml");
        if (!list.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(list)) {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, null);
            for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
                if (ev == XmlPullParser.START_TAG && "asset".equals(xpp.getName())) {
                    DataPackageEntry e = new DataPackageEntry();
                    e.remoteFolder = attr(xpp, "remoteFolder");
                    e.fileName = attr(xpp, "fileName");
                    e.localFolder = attr(xpp, "localFolder");
                    e.localFileName = attr(xpp, "localFileName");
                    if (!e.fileName.isEmpty()) {
                        entries.add(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String attr(XmlPullParser xpp, String name) {
        String v = xpp.getAttributeValue(null, name);
        return v == null ? "" : v;
    }
}
