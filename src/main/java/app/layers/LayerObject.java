package app.layers;

/**
 * An object of a DXF file's OBJECTS section (Drawing.addLayerObject): its handle (name) and the
 * name of the dictionary group it belongs to (parent name, the object type when no dictionary
 * holds it).
 */
public class LayerObject {
    private String name = "";
    private String parentName = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
