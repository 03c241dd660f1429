package geodesy2;

/**
 * Base of the correction grid files (app.grid.GridMap): a grid read from one file.
 */
public abstract class GridBase {
}
