/*
 * Pairs an id and a name with a GpsPosData record. All three fields are final, set once in the
 * constructor and read through getters.
 */
package events2;

import com.bratania.survey.record.GpsPosData;

public class RecordEntry {
    private final int id;
    private final String name;
    private final GpsPosData record;

    public RecordEntry(int _id, String _name, GpsPosData _record) {
        id = _id;
        name = _name;
        record = _record;
    }

    public String getName() {
        return name;
    }

    public GpsPosData getRecord() {
        return record;
    }

    public int getId() {
        return id;
    }
}
