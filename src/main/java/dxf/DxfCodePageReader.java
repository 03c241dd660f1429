/*
 * Scans DXF group-code/value line pairs from the reader for the $DWGCODEPAGE entry and turns its
 * value into a Java charset name. It returns an empty string when no entry appears before ENDSEC,
 * a CLASSES, BLOCKS or ENTITIES value, or the end of input. The reader is consumed up to where the
 * scan stops.
 */
package dxf;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

public class DxfCodePageReader {
    /**
     * Prefixes of DXF code page names that are replaced by "Cp" to form a Java charset name.
     */
    private static final String[] codePagePrefixes = {"ansi_", "dos"};

    public String readCodePage(BufferedReader dxfFile) {
        boolean geti = true;
        String groupCode = null;
        String line;
        boolean getCodePage = false;
        String charPage = "";

        int i;
        try {
            while ((line = dxfFile.readLine()) != null) {
                line = line.trim();
                // Lines alternate between a group code and its value, and geti marks that the next
                // line is a code.
                if (geti) {
                    groupCode = line;
                    geti = false;

                    continue;
                }

                if ("ENDSEC".equals(line)) {
                    break;
                }

                // Resetting geti here makes the following line read as the group code of the
                // variable's value.
                if("$DWGCODEPAGE".equals(line)) {
                    getCodePage = true;
                    geti = true;
                    continue;
                }
                if(getCodePage && groupCode.equals("3")) {
                    String lowerLine = line.toLowerCase(Locale.ROOT);
                    // For example "ANSI_1252" matches "ansi_" and becomes "Cp1252", and "DOS850"
                    // becomes "Cp850"; a name with neither prefix is returned unchanged.
                    for(i = 0; i < codePagePrefixes.length; i++) {
                        if (lowerLine.startsWith(codePagePrefixes[i])) {
                            charPage = "Cp" + line.substring(codePagePrefixes[i].length());
                            break;
                        }
                    }
                    if(charPage.isEmpty())
                        charPage = line;
                    break;
                }

                    if ("CLASSES".equals(line) || "BLOCKS".equals(line) || "ENTITIES".equals(line)) {
                        break;
                    }

                geti = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return charPage;
    }
}
