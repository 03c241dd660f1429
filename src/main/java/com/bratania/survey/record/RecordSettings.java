/*
 * Holds the settings for a point record. reset sets the defaults (index 1, disabled, empty
 * strings, zero height, no listener), and the copy constructor copies every field, sharing the
 * listener and string references.
 */
package com.bratania.survey.record;

public class RecordSettings {
    public int index;
    public boolean enabled;

    public String label;
    /** Name, code and antenna height of the point the record stores (PointFieldsCopier hands them on). */
    public String pointName;
    public String pointCode;
    public double antennaHeight;

    /**
     * Copied by reference, so a copy notifies the same listener as the original.
     */
    public PointRecordBase.RecordListener listener;

    public RecordSettings() {
        reset();
    }

    public void reset() {
        this.index = 1;
        this.enabled = false;
        this.label = "";
        this.pointName = "";
        this.pointCode = "";
        this.antennaHeight = 0.0;
        this.listener = null;
    }

    public RecordSettings(RecordSettings other) {
        reset();
        this.index = other.index;
        this.enabled = other.enabled;
        this.label = other.label;
        this.pointName = other.pointName;
        this.pointCode = other.pointCode;
        this.antennaHeight = other.antennaHeight;
        this.listener = other.listener;
    }
}
