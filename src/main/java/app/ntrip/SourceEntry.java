/*
 * Holds one parsed source-table entry; only its name is kept.
 */
package app.ntrip;

public class SourceEntry {
    public String name = "";
}
