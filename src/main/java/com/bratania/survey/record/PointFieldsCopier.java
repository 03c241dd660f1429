/*
 * Copies the index, point name, point code and antenna height from the given RecordSettings into
 * the recordSettings of the current registry strategy, then starts that strategy with start(true,
 * true).
 */
package com.bratania.survey.record;

class PointFieldsCopier implements Runnable {
    final RecordSettings source;

    PointFieldsCopier(RecordPointActivityGPS gpsActivity, RecordSettings source) {
        this.source = source;
    }

    @Override
    public void run() {
        PointRecordBase current = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        RecordSettings target = current.recordSettings;
        target.index = source.index;
        target.pointName = source.pointName;
        target.pointCode = source.pointCode;
        target.antennaHeight = source.antennaHeight;
        current.start(true, true);
    }
}
