package app.dxf.reader;

/** What the reader knows of the drawing being read, handed with every group value. */
public interface DxfAttributes {
}
