package layer;

/** Stand-in for WorldWind Android (not served); it draws nothing. */
public class CompassLayer extends Layer {
}
