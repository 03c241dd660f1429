package loader;

/** Loads a native library by name; driver names the caller's device driver (may be ignored). */
public interface LibraryLoader {

    boolean loadLibrary(String name, int driver);
}
