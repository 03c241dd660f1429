/*
 * Instrument handler variant whose getModel always returns InstrumentModel.Undefined.
 */
package app.store;

import app.instrument.InstrumentModel;

public class UndefinedMode extends InstrumentHandler {

	@Override
	public InstrumentModel getModel() {
		return InstrumentModel.Undefined;
	}
}
