package wms.capabilities;

import java.util.ArrayList;
import java.util.List;

import app.store2.StoreBase;

/**
 * One Layer of a WMS server, with its nested layers. Reference systems and the geographic extent
 * are inherited from the enclosing layers, as the WMS specification has it.
 */
public class JournalWriter extends StoreBase {

    protected String name = "";
    protected String title = "";
    protected final List<String> srsList = new ArrayList<>();
    protected final List<BoundingBox> boundingBoxes = new ArrayList<>();
    protected final List<WmsLayerTitle> styles = new ArrayList<>();
    protected final List<JournalWriter> children = new ArrayList<>();
    protected GeographicBoundingBox geographicBounds;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("Name")) {
            this.name = ((String) value).trim();
        } else if (tagName.equals("Title")) {
            this.title = ((String) value).trim();
        } else if (tagName.equals("CRS") || tagName.equals("SRS")) {
            // WMS 1.1 may list several codes in one SRS element, separated by spaces.
            for (String code : ((String) value).trim().split("\\s+")) {
                if (!code.isEmpty() && !srsList.contains(code.toUpperCase())) {
                    srsList.add(code.toUpperCase());
                }
            }
        } else if (tagName.equals("BoundingBox")) {
            boundingBoxes.add((BoundingBox) value);
        } else if (tagName.equals("EX_GeographicBoundingBox") || tagName.equals("LatLonBoundingBox")) {
            this.geographicBounds = (GeographicBoundingBox) value;
        } else if (tagName.equals("Style")) {
            styles.add((WmsLayerTitle) value);
        } else if (tagName.equals("Layer")) {
            children.add((JournalWriter) value);
        }
    }

    /** The name that GetMap's LAYERS takes; empty for a layer that only groups others. */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** The enclosing layer, or the Capability section for a top layer. */
    public StoreBase getStore() {
        return parent;
    }

    public List<JournalWriter> getChildren() {
        return children;
    }

    public List<WmsLayerTitle> getLayerTitles() {
        return styles;
    }

    public List<BoundingBox> getBoundingBoxes() {
        return boundingBoxes;
    }

    /** The layer's codes followed by those it inherits. */
    public List<String> getSrsList() {
        List<String> all = new ArrayList<>(srsList);
        if (parent instanceof JournalWriter) {
            for (String code : ((JournalWriter) parent).getSrsList()) {
                if (!all.contains(code)) all.add(code);
            }
        }
        return all;
    }

    /** The geographic extent (degrees), own or inherited; null when none is given. */
    public GeographicBoundingBox getBoundingBoxInfo() {
        if (geographicBounds == null && parent instanceof JournalWriter) {
            return ((JournalWriter) parent).getBoundingBoxInfo();
        }
        return geographicBounds;
    }
}
