/*
 * Resolves the app's folder and file paths from keys registered at run time. A folder is stored as
 * a path segment plus a parent key and is resolved by walking the parent chain on each lookup. A
 * file is stored as a folder key plus a name, so re-registering a folder moves every file and
 * sub-folder beneath it. createFolders does nothing until registerFolder has run, so call it after
 * registration. Many public methods are alternate names that forward to the core lookups or to
 * registerFolder.
 */
package paths;

import android.content.Context;

import app.files.FileUtils;
import util.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;

public final class PathManager extends base.BaseExtraData {
    
    // data -------------------------------------------------------------------
    private static PathManager instance;
    
    private final LinkedHashMap<PathKey, FolderEntry> folderEntries;
    /**
     * Set by registerFolder and cleared after a createFolders pass with no failures, so
     * createFolders only does work after folders change or after a failed pass.
     */
    private boolean folderInitialized;
    
    private final LinkedHashMap<PathKey, FileEntry> fileEntries;
    
    // constructors -----------------------------------------------------------
    public static synchronized PathManager getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new PathManager();
        }
        return instance;
    }
    
    private PathManager() {
        super("GlobalPathMgr");
        
        folderEntries = new LinkedHashMap<PathKey, FolderEntry>(64);
        folderInitialized = false;
        
        fileEntries = new LinkedHashMap<PathKey, FileEntry>(64);
    }
    
    @Override
    public void begin(String profileName) {
        super.begin(profileName);
    }
    
    @Override
    public void end(String profileName) {
        super.end(profileName);
    }
    
    // public interface -------------------------------------------------------
    public boolean createFolders(Context context) {
        boolean isOK = true;
        
        try {
            super.begin("CreateFolders");
            
            if (!folderInitialized) {
                return isOK;
            }
            
            String fullPath;
            
            // Walks every folder key strictly between the two markers by ordinal;
            // Folder_MediaStorageRoot is skipped, so FileUtils.createFile is never called for it.
            for (PathKey curKey = PathKey._Folder_First.next(); curKey.compareTo(PathKey._Folder_Last) < 0; curKey = curKey.next()) {
                if (curKey.compareTo(PathKey.Folder_MediaStorageRoot) == 0) {
                    continue;
                }
                
                fullPath = getFolderPath(curKey);
                // Unregistered keys resolve to an empty string and are skipped without counting as
                // a failure.
                if (!fullPath.isEmpty()) {
                    if (!FileUtils.createFile(context, fullPath, ".cubeafolder", false)) {
                        isOK = false;
                    }
                }
            }
            
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // A pass with no failures clears the flag; any failed createFile leaves it set, so the
            // next call retries every folder.
            folderInitialized = !isOK;
            super.end("CreateFolders");
        }
        return isOK;
    }
    
    public String getFile(PathKey id) {
        try {
            super.begin("GetFile");
            
            // Unknown ids and caught exceptions both yield an empty string, so callers must treat
            // an empty result as not found.
            FileEntry entry = fileEntries.get(id);
            if (entry == null) {
                return "";
            }
            else {
                return getFilePath(entry.folder, entry.name);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        finally {
            // The finally block closes the section on every return path, including the early
            // returns.
            super.end("GetFile");
        }
    }
    
    public String getFilePath(PathKey folder, String name) {
        String folderPath = getFolderPath(folder);
        return StringUtils.join(folderPath, name);
    }
    
    public String getFolderPath(PathKey id) {
        try {
            super.begin("GetFolderPath");
            
            FolderEntry entry = folderEntries.get(id);
            if (entry == null) {
                return "";
            }
            else {
                // Resolution recurses up to a folder whose parent is Invalid. For example, AppData
                // "/data/" under Invalid and Log "log/" under AppData give "/data/log/". An
                // unregistered parent contributes an empty string, and a cycle in the parent chain
                // recurses without end.
                if (entry.parent == PathKey.Invalid) {
                    return entry.path;
                }
                String parentPath = getFolderPath(entry.parent);
                return parentPath + entry.path;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        finally {
            super.end("GetFolderPath");
        }
    }
    
    public String joinPath(PathKey id, String suffix) {
        // For example, "/data/" with "maps" gives "/data/maps/"; a suffix that already ends in the
        // separator gets no extra separator.
        return getFolderPath(id) + suffix + (suffix.endsWith(File.separator) ? "" : File.separator);
    }
    
    public void registerFile(PathKey id, PathKey folder, String name) {
        try {
            super.begin("RegisterFile");
            
            FileEntry entry = new FileEntry(folder, name);
            // The folder key is not checked here but only resolved when getFile runs; registering
            // the same id again replaces this entry.
            fileEntries.put(id, entry);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            super.end("RegisterFile");
        }
    }
    
    public void registerFolder(PathKey id, PathKey parent, String path) {
        try {
            super.begin("RegisterFolder");
            
            // Every folder path stored through here ends with the separator, so getFolderPath can
            // concatenate segments directly; "log" becomes "log/" where the separator is '/'.
            path += (path.endsWith(File.separator)) ? "" : File.separator;
            
            FolderEntry entry = new FolderEntry(parent, path);
            // Re-registering an id replaces its entry, which changes the resolved path of every
            // folder and file beneath it.
            folderEntries.put(id, entry);
            
            // Marks the folder set as changed, so the next createFolders call runs.
            folderInitialized = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            super.end("RegisterFolder");
        }
    }

    // the same lookups under the names their callers use ---------------------

    /** The path of a registered file, or else of a registered folder. */
    public String getPath(PathKey id) {
        // Files take precedence: an id registered in both maps resolves as a file.
        return fileEntries.containsKey(id) ? getFile(id) : getFolderPath(id);
    }

    public String getFolder(PathKey id) {
        return getFolderPath(id);
    }

    /** A sub-folder of a registered folder, with a trailing separator. */
    public String resolveFolder(PathKey folder, String name) {
        return joinPath(folder, name);
    }

    public String getSubFolderPath(PathKey folder, String name) {
        return joinPath(folder, name);
    }

    public String getPathFor(PathKey folder, String name) {
        return joinPath(folder, name);
    }

    /** A file in a registered folder. */
    public String getFullPath(PathKey folder, String name) {
        return getFilePath(folder, name);
    }

    public String resolvePath(PathKey folder, String name) {
        return getFilePath(folder, name);
    }

    public String resolveFile(PathKey folder, String name) {
        return getFilePath(folder, name);
    }

    public String resolve(PathKey folder, String name) {
        return getFilePath(folder, name);
    }

    /** Registers (or moves) a folder. */
    public void setPath(PathKey id, PathKey parent, String path) {
        registerFolder(id, parent, path);
    }

    public void setFolderPath(PathKey id, PathKey parent, String path) {
        registerFolder(id, parent, path);
    }

    public void setFolderEntry(PathKey id, PathKey parent, String path) {
        registerFolder(id, parent, path);
    }

    public void setOverride(PathKey id, PathKey parent, String path) {
        registerFolder(id, parent, path);
    }

    public void beginSection(String profileName) {
        begin(profileName);
    }

    public void endSection(String profileName) {
        end(profileName);
    }

    public String getFileInFolder(PathKey folder, String name) {
        return getFilePath(folder, name);
    }

    /** The path of a registered file (getFile under the name some callers use). */
    public String getFilePath(PathKey fileId) {
        return getFile(fileId);
    }
}
