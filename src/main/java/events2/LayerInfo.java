/*
 * Keeps a layer's id, level and label, which the only constructor always assigns, replacing the
 * defaults. format is not stored, and a null format throws NullPointerException.
 */
package events2;

public class LayerInfo {
    int id = -1;
    int level = 1;
    String label = "";

    public LayerInfo(int id, int level, String label, String format) {
        this.id = id;
        this.level = level;
        this.label = label;
        format.isEmpty();
    }

    public String getLabel() {
        return this.label;
    }
    public int getLevel() {return level; }

    public int getId() {
        return id;
    }
}
