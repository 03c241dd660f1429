/*
 * Instrument handler variant whose getModel always returns the GEOCOM model constant.
 */
package app.store;

import app.instrument.InstrumentModel;

public class GeocomMode  extends InstrumentHandler{

	@Override
	public InstrumentModel getModel() {
		return InstrumentModel.GeoMax_GEOCOM;
	}

}
