package app.model2;

/**
 * One line family of a DXF hatch pattern, as HatchPattern.addPatternLine collects them. No code
 * reads a line's values yet, so it holds none.
 */
public class HatchPatternLine {
}
