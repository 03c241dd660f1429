package app.tiles;

/**
 * Supplies a map source of a specific type.
 */
public interface TileSupplier<T extends MapSource>
{
    T get();
}
