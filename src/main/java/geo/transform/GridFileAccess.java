package geo.transform;

import java.io.RandomAccessFile;

/**
 * Opens the Romanian grid files (the application's assets_romania folder) for the grid converters.
 */
public interface GridFileAccess {
    RandomAccessFile openRomaniaFile(String file, String mode);
}
