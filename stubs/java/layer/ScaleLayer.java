package layer;

/** Stand-in for WorldWind Android (not served); it draws nothing. */
public class ScaleLayer extends Layer {
}
