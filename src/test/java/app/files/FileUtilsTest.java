/*
 * Runs FileUtils' charset detection, line reading, extension handling and delete-renaming on byte
 * arrays, streams and files in a JUnit temporary folder.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file rules that project jobs rest on: reading import and code files in the charset their
 * byte order mark names, and the names given to exported and deleted files.
 */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes ints so byte values above 0x7F can be written as plain hex literals.
     */
    private static byte[] bytes(int... b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) out[i] = (byte) b[i];
        return out;
    }

    @Test
    public void byteOrderMarksNameTheirCharset() {
        Charset def = StandardCharsets.ISO_8859_1;
        assertEquals(StandardCharsets.UTF_16LE, FileUtils.detectBomCharset(bytes(0xFF, 0xFE, 0x41, 0x00), def));
        // FF FE 00 00 begins with the UTF-16LE mark yet is expected as UTF-32LE, so the two
        // following zero bytes decide between the two.
        assertEquals(Charset.forName("UTF-32LE"), FileUtils.detectBomCharset(bytes(0xFF, 0xFE, 0x00, 0x00), def));
        assertEquals(StandardCharsets.UTF_16BE, FileUtils.detectBomCharset(bytes(0xFE, 0xFF, 0x00, 0x41), def));
        assertEquals(StandardCharsets.UTF_8, FileUtils.detectBomCharset(bytes(0xEF, 0xBB, 0xBF, 0x41), def));
        // Bytes with no mark, and a single byte too short for any mark, both give the default
        // passed in.
        assertEquals(def, FileUtils.detectBomCharset(bytes(0x50, 0x31, 0x3B, 0x31), def));
        assertEquals(def, FileUtils.detectBomCharset(bytes(0xFF), def));
    }

    @Test
    public void utf16CodeFileIsReadWithoutItsCommentLines() throws IOException {
        File f = tmp.newFile("Codes.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The mark is written raw, then the text in UTF-16LE without a mark of its own.
            out.write(bytes(0xFF, 0xFE));
            out.write("#name;code\r\nTREE;Albero\r\n\r\nPOLE;Palo\r\n".getBytes(StandardCharsets.UTF_16LE));
        }
        // As the code library does: the charset comes from the file's mark.
        Charset cs = FileUtils.detectFileCharset(f, null);
        assertEquals(StandardCharsets.UTF_16LE, cs);
        // '#' marks comment lines, and the detected charset's name is passed as the encoding.
        LineReader lines = FileUtils.readLines(null, f.getPath(), '#', cs.name());
        // The mark is not part of the first line, so that comment is dropped like the empty line.
        assertEquals(2, lines.size());
        assertEquals("TREE;Albero", lines.get(0));
        assertEquals("POLE;Palo", lines.get(1));
    }

    @Test
    public void streamWithoutMarkKeepsEveryLineWhenNoCommentIsGiven() {
        byte[] csv = "P1,100.0,200.0,10.0\n\nP2,110.0,210.0,11.0\n".getBytes(StandardCharsets.UTF_8);
        // With '\0' and a null charset there is no comment character and no named charset, so all
        // three lines are kept, the empty one included.
        LineReader lines = FileUtils.readLinesFromStream(new ByteArrayInputStream(csv), '\0', null);
        assertEquals(3, lines.size());
        // With both flags true, nextLine passes over the empty line and gives null after the last
        // line.
        assertEquals("P1,100.0,200.0,10.0", lines.nextLine(true, true));
        assertEquals("P2,110.0,210.0,11.0", lines.nextLine(true, true));
        assertNull(lines.nextLine(true, true));
    }

    @Test
    public void exportNamesGetTheFormatsExtension() {
        String sep = File.separator;
        // The old extension is replaced, and a dot is added when the extension lacks one.
        assertEquals("Export" + sep + "job1.csv", FileUtils.changeExtension("Export" + sep + "job1.PD", "csv"));
        assertEquals("Export" + sep + "job1.gpx", FileUtils.changeExtension("Export" + sep + "job1", ".gpx"));
        // The dot in the folder name is not an extension, so nothing is cut, and an empty
        // extension adds nothing.
        assertEquals("dir.v2" + sep + "job", FileUtils.changeExtension("dir.v2" + sep + "job", ""));
        // The trailing space is dropped and the extension comes back in lower case.
        assertEquals("txt", FileUtils.getFileExtension("a" + sep + "b.TXT ", false));
        assertEquals("", FileUtils.getFileExtension("dir.v2" + sep + "file", true));
    }

    @Test
    public void deletedFilesAreRenamedToTheNextFreeDelSuffix() throws IOException {
        File a = tmp.newFile("site.PD");
        // del000 is taken, so the file becomes site.PD.del001 and that suffix is returned.
        assertTrue(new File(tmp.getRoot(), "site.PD.del000").createNewFile());
        assertEquals(".del001", FileUtils.renameAsDeleted(a.getPath()));
        assertFalse(a.exists());
        assertTrue(new File(tmp.getRoot(), "site.PD.del001").exists());
        // An already deleted file, and a missing one, are left alone.
        assertNull(FileUtils.renameAsDeleted(new File(tmp.getRoot(), "site.PD.del001").getPath()));
        assertNull(FileUtils.renameAsDeleted(a.getPath()));
    }
}
