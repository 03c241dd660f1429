/*
 * Choice between no dump and a dump of current values.
 */
package app.gnss.cube;

public enum DumpMode {
    None,
    DumpCurrValues
}
