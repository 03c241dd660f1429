package locator;

/**
 * Finds a data file by folder and name below the application's data directory.
 */
public interface FileLocator {
    String findFile(String dirName, String filename);
}
