/*
 * Looks up names and projection models, and reports the current one.
 */
package geodesy2;

public interface MappingRegistry {
    String lookupName(String name);
    ProjectionModel findMapping(String name);
    ProjectionModel currentMapping();
    boolean hasMapping(String name);
}
