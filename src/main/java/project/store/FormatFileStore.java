/*
 * Loads and saves a list of export formats in an XML file at a fixed path. load streams the file
 * with a pull parser and builds one format per EXPORT_FILE_FORMAT block from its child element
 * texts. save writes the same element names back with dom4j, so the two must agree on names and on
 * the placeholder spelling of separators. After the store is created and after each save, the
 * file's path is passed to AppHelper.copyDatabase. The list is shared: getFormats hands it out
 * directly, and load clears and refills it.
 */
package project.store;

import android.util.Xml;

import app.activity.AppHelper;
import app.files.FileUtils;
import angle.AngleConverter;
import com.bratania.base.UnitUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xmlpull.v1.XmlPullParser;

public class FormatFileStore {

    private String path;
    private ArrayList<ExportFormat> formats;

    /**
     * createNewFile may throw IOException, which propagates; the list stays empty until load runs.
     */
    public FormatFileStore(String path) throws IOException {
        this.path = path;
        File f = new File(this.path);
        if (!f.exists()) {
            f.createNewFile();
        }
        AppHelper.copyDatabase(f.getAbsolutePath());
        formats = new ArrayList<ExportFormat>();
    }

    public boolean load() {

        InputStream inxml = null;
        try {

            inxml = new FileInputStream(path);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inxml, "UTF-8");

            // The list is cleared only once the file is open, so a missing file leaves the old
            // formats; a parse error later leaves it partly refilled.
            formats.clear();

            String tagName = "";
            ExportFormat format = null;
            int evtType = xmlPullParser.getEventType();
            // Read the export formats in a loop
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The current tag name tells the next TEXT event which field it fills; it
                        // resets to empty at every end tag, so text between elements is ignored.
                        tagName = xmlPullParser.getName();
                        if (tagName.equals("EXPORT_FILE_FORMAT")) {
                            format = null;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("EXPORT_FILE_FORMAT")) {
                            // Blocks without a UID never created a format and are dropped.
                            if (format != null) {
                                formats.add(format);
                                format = null;
                            }
                        }
                        tagName = "";
                        break;
                    case XmlPullParser.TEXT:
                        String value = "";
                        // Text containing a newline is treated as layout whitespace and read as
                        // empty.
                        if (!xmlPullParser.getText().contains("\n")) {
                            value = xmlPullParser.getText();
                        }

                        if (!tagName.isEmpty()) {
                            if (tagName.equals("UID")) {
                                // UID creates the format, so it must come before the other fields
                                // of its block; fields read before it are skipped because format
                                // is still null.
                                format = new ExportFormat(value);
                            } else if (format != null) {
                                if (tagName.equals("TableName")) {
                                    format.tableName = value;
                                } else if (tagName.equals("DefineFormat")) {
                                    format.defineFormat = value;
                                } else if (tagName.equals("ListSeparator")) {
                                    // These undo the placeholders written by save, e.g. "(tab)"
                                    // becomes a tab; other values are used as read.
                                    if (value.equals("(quote)")) {
                                        value = "\"";
                                    } else if (value.equals("(spc)")) {
                                        value = " ";
                                    } else if (value.equals("(tab)")) {
                                        value = "\t";
                                    }
                                    format.listSeparator = value;
                                } else if (tagName.equals("AngleFormat")) {
                                    format.angleFormat = AngleConverter.AngleFormat.fromCode(UnitUtils.parseInt(value));
                                } else if (tagName.equals("ExtendName")) {
                                    format.extension = value;
                                } else if (tagName.equals("WriteHead")) {
                                    // Any number above 0, e.g. "1", means write the header.
                                    format.writeHead = (UnitUtils.parseInt(value) > 0);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                evtType = xmlPullParser.next();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(inxml);
        }
        return true;
    }

    public boolean save() {

        Document doc = DocumentFactory.getInstance().createDocument();

        // Layout: HEAD, then DefineFileFormat holding a Ver element and one EXPORT_FILE_FORMAT per
        // format.
        Branch root = doc.addElement("HEAD").addElement("DefineFileFormat");
        root.addElement("Ver").addText("1.0.2.0");

        boolean ok = false;

        for (int i = 0; i < formats.size(); i++) {
            ExportFormat format = formats.get(i);
            Branch d = root.addElement("EXPORT_FILE_FORMAT");
            d.addElement("UID").setText(format.uid);
            d.addElement("TableName").setText(format.tableName);
            d.addElement("DefineFormat").setText(format.defineFormat);
            String separator = format.listSeparator;
            // Quote, space and tab are written as placeholders that load maps back; pretty
            // printing trims text, so a bare space or tab would be lost.
            if (separator.equals("\"")) {
                separator = "(quote)";
            } else if (separator.equals(" ")) {
                separator = "(spc)";
            } else if (separator.equals("\t")) {
                separator = "(tab)";
            }
            d.addElement("ListSeparator").setText(separator);
            d.addElement("AngleFormat").setText(format.angleFormat.getCode() + "");
            d.addElement("ExtendName").setText(format.extension);
            d.addElement("WriteHead").setText(format.writeHead ? "1" : "0");
        }

        // lo scrive
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // Any IOException from writing leaves ok false; the old file has already been deleted
            // by then.
            FileWriter out = new FileWriter(file);
            OutputFormat of = OutputFormat.createPrettyPrint();
            XMLWriter xout = new XMLWriter(System.out, of);
            xout.setWriter(out);
            xout.write(doc);
            xout.flush();
            xout.close();
            AppHelper.copyDatabase(file.getAbsolutePath());
            ok = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ok;
    }

    public ArrayList<ExportFormat> getFormats() {
        return formats;
    }

    /**
     * The given list is kept, not copied, so a later load clears and refills the caller's list.
     */
    public void setFormats(ArrayList<ExportFormat> formats) {
        this.formats = formats;
    }

}
