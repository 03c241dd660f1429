/*
 * Mutable set of task settings held in public fields with defaults: id, index, position and time
 * -1, count 1, timeout 500, booleans false, strings empty, and arrays, parent and owner null.
 */
package worker;

public class TaskConfig {
    public String title = "";
    public String description = "";
    public int id = -1;
    public int index = -1;
    public String[] values = null;
    public String text = "";
    public int[] indices = null;
    public boolean flag = false;
    public int count = 1;
    public int timeout = 500;
    public long time = -1;
    public boolean active = false;
    public boolean visible = false;
    public int position = -1;
    public TaskConfig parent = null;
    public Worker owner = null;
}
