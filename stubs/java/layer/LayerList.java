package layer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WorldWind Android (not served): the layers of a globe, in drawing order. */
public class LayerList {
    private final List<Layer> layers = new ArrayList<>();

    /** addLayer. */
    public void a(Layer layer) {
        layers.add(layer);
    }

    public int count() {
        return layers.size();
    }

    public Layer get(int index) {
        return layers.get(index);
    }
}
