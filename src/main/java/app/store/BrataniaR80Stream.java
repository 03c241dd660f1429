package app.store;

import app.instrument.InstrumentModel;

/**
 * This handler always reports the BrataniaR80 model.
 */
public class BrataniaR80Stream extends InstrumentHandler
{
	@Override
	public InstrumentModel getModel()
	{
		return InstrumentModel.BrataniaR80;
	}
}
