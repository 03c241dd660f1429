/*
 * Records a file as a registered folder key plus a file name.
 */
package paths;

final class FileEntry {
    
    public PathKey folder;
    public String name;

    public FileEntry(PathKey aFolder, String aName) {
        this.folder = aFolder;
        this.name = aName;
    }
    
    
}
