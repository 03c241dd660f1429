package globe;

import layer.Layer;

/** Stand-in for WorldWind Android (not served); it draws nothing. */
public class AtmosphereLayer extends Layer {
}
