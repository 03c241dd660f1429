package geodesy2;

/**
 * Datum transformer with a selectable current system.
 */
public interface ProjectionSource extends DatumTransformer {
    UtmZone getCurrentSystem();

    /**
     * Sets the current system.
     */
    boolean setSystem(UtmZone system);

    /**
     * How a longitude maps to an index is left to implementations.
     */
    int indexFor(double longitude);
}
