package globe;

import layer.LayerList;

/** Stand-in for WorldWind Android (not served): the globe and the layers drawn around it. */
public class Globe {
    private final LayerList layers = new LayerList();

    /** The layers drawn with the globe. */
    public LayerList h() {
        return layers;
    }
}
