package dxfreader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.reader.Section;
import app.dxf.tabledata.Drawing;

/**
 * Reads a DXF text file (pairs of lines: group code, value) into a Drawing. Each SECTION is handed
 * to the Section registered under its name; sections without one are skipped.
 */
public class DxfReader {
    private final Map<String, Section> sections = new HashMap<>();
    private Drawing drawing;

    public void addSection(Section section) {
        sections.put(section.getName(), section);
    }

    /**
     * Parses the stream into a new Drawing (getDrawing). A charset the platform does not know
     * falls back to UTF-8. The stream is closed at the end.
     */
    public void parse(InputStream in, String charSet, DxfAttributes attributes) {
        drawing = new Drawing();
        Charset cs;
        try {
            cs = charSet != null ? Charset.forName(charSet) : Charset.forName("UTF-8");
        } catch (Exception e) {
            cs = Charset.forName("UTF-8");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, cs))) {
            Section current = null;
            boolean expectName = false;
            String codeLine;
            while ((codeLine = reader.readLine()) != null) {
                String value = reader.readLine();
                if (value == null) break;
                codeLine = codeLine.trim();
                if (codeLine.isEmpty()) continue;
                int code = Integer.parseInt(codeLine);
                String text = value.trim();
                if (code == 0 && "SECTION".equals(text)) {
                    expectName = true;
                    current = null;
                } else if (expectName && code == 2) {
                    expectName = false;
                    current = sections.get(text);
                    if (current != null) {
                        current.setContext(drawing);
                        current.reset();
                    }
                } else if (code == 0 && "ENDSEC".equals(text)) {
                    if (current != null) current.finish();
                    current = null;
                } else if (code == 0 && "EOF".equals(text)) {
                    break;
                } else if (current != null) {
                    current.onEntity(code, new DxfValue(value), attributes);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read DXF data", e);
        }
    }

    public Drawing getDrawing() {
        return drawing;
    }
}
