package layers;

/**
 * The layers of the project's drawing as the survey screens see them (RecordPointActivityGPS's
 * GIS step).
 */
public class LayerTable {
    /** One layer: mixedGeometry when it takes entities of every geometry type. */
    public static class LayerInfo {
        public final long id;
        public final String name;
        public final boolean mixedGeometry;

        public LayerInfo(long id, String name, boolean mixedGeometry) {
            this.id = id;
            this.name = name;
            this.mixedGeometry = mixedGeometry;
        }
    }
}
