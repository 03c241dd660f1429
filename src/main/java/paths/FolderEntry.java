/*
 * Records a folder path segment and the key of its parent folder.
 */
package paths;

final class FolderEntry {
    
    public PathKey parent;
    public String path;

    public FolderEntry(PathKey aParent, String aPath) {
        this.parent = aParent;
        this.path = aPath;
    }
    
    
}
