package measure;

/**
 * Converts a distance between the display unit and metres.
 */
public interface DistanceConverter {
    double convert(double distance);
}
