/*
 * Describes one export file format: the field order as comma-separated integer codes, the list
 * separator, angle format, file extension and whether to write a header. getDefineValues and
 * formatDefine both turn the code string into field values, and toString gives a display name with
 * a dotted extension.
 */
package project.store;

import com.bratania.base.UnitUtils;
import com.bratania.project.dataexport.ExportFormatField;

import angle.AngleConverter;
import strings.StringUtils;
import text.StringFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class ExportFormat implements Serializable {

    public String tableName = "";
    public String defineFormat = "";
    public String listSeparator = "";
    public AngleConverter.AngleFormat angleFormat = AngleConverter.AngleFormat.DMS;
    public String extension = "dat";
    public boolean writeHead = false;
    public String uid;

    /**
     * A null uid is replaced with a random UUID string; any other value, even an empty one, is
     * kept.
     */
    public ExportFormat(String uid) {
        this.uid = uid;
        if (uid == null) {
            this.uid = UUID.randomUUID().toString();
        }
    }
    
    public ArrayList<ExportFormatField> getDefineValues() {
        ArrayList<ExportFormatField> values = new ArrayList<ExportFormatField>();
        String[] fi = defineFormat.split(",");
        for (int s = 0; s < fi.length; s++) {
            // Empty pieces from doubled or leading commas are skipped, so "3,,5" yields two
            // fields.
            if (fi[s] == null || fi[s].length() <= 0) {
                continue;
            }
            int v = UnitUtils.parseInt(fi[s]);
            ExportFormatField field = ExportFormatField.fromValue(v);
            values.add(field);
        }
        return values;
    }

    public String formatDefine() {
        // With no separator the raw code string is returned unchanged, e.g. "3,5".
        if (listSeparator.isEmpty()) {
            return defineFormat;
        }
        ArrayList<ExportFormatField> values = new ArrayList<ExportFormatField>();
        String[] fi = defineFormat.split(",");
        for (int s = 0; s < fi.length; s++) {
            if (fi[s] == null || fi[s].length() <= 0) {
                continue;
            }
            int v = UnitUtils.parseInt(fi[s]);
            ExportFormatField field = ExportFormatField.fromValue(v);
            values.add(field);
        }
        StringBuilder fmt = new StringBuilder();
        for (int s = 0; s < values.size(); s++) {
            // The first field is bracketed alone and each later one gets the separator in front,
            // so two fields with ";" give "[A];[B]".
            if (s == 0) {
                fmt.append(StringFormat.formatWithLocale(Locale.ENGLISH, "[%s]", values.get(s).toString()));
            } else {
                fmt.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%s[%s]", listSeparator, values.get(s).toString()));
            }
        }
        return fmt.toString();
    }

    @Override
    public String toString() {
        String ext = extension;
        if (!ext.startsWith(".")) {
            ext = StringUtils.concat(".", ext);
        }
        return tableName + " (" + ext + ")";
    }

}
