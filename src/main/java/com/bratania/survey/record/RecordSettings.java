package com.bratania.survey.record;

public class RecordSettings {
    public int index;
    public boolean enabled;

    public String label;

    public PointRecordBase.RecordListener listener;

    public RecordSettings() {
        reset();
    }

    public void reset() {
        this.index = 1;
        this.enabled = false;
        this.label = "";
        this.listener = null;
    }

    /**
     * Copies every field after reset. The listener is shared by reference, and a null source
     * throws NullPointerException.
     */
    public RecordSettings(RecordSettings other) {
        reset();
        this.index = other.index;
        this.enabled = other.enabled;
        this.label = other.label;
        this.listener = other.listener;
    }
}
