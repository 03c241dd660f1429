package app.survey.device;

import app.instrument.InstrumentModel;
import device.queue.BrataniaR25Driver;

/**
 * Reuses the BrataniaR25Driver behaviour, but claims only the BrataniaR15 model.
 */
public class R15Profile extends BrataniaR25Driver {
    public R15Profile(InstrumentModel instrumentModel) {
        super(instrumentModel);
    }

    @Override
    public boolean supportsModel(InstrumentModel instrumentModel) {
        return instrumentModel == InstrumentModel.BrataniaR15;
    }
}
