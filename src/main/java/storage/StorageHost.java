package storage;

/**
 * The application's data storage: its data directory (ending in "/") and the folder setup.
 */
public interface StorageHost {
    String getDataDirectory();

    void initStorage();
}
