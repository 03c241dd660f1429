package util;

/**
 * The state one DXF export hands from section to section: the export settings, the drawing and
 * its layer table, the point-symbol writer (null when symbols are not written) and the layer
 * names the point records and their name, code and height texts go on.
 */
public class ProjectionContext {
    /** The kind of export this context serves (1: the project DXF export). */
    public final int kind;
    public Object settings;
    public Object document;
    public Object layers;
    public Object symbolWriter;
    public String recordLayer;
    public String namesLayer;
    public String codesLayer;
    public String heightsLayer;

    public ProjectionContext(int kind) {
        this.kind = kind;
    }
}
