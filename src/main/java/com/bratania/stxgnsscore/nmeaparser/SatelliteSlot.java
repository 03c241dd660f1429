package com.bratania.stxgnsscore.nmeaparser;

import app.nmea2.SvId;

/**
 * One satellite entry in an ItemList, matched by details.number in findById.
 */
public class SatelliteSlot {

	public SvId details;

	public boolean active;

	public int countA;

	public int countB;

	public int countG;

	public int countF;

	public int countE;

	public SatelliteSlot() {
        // Each slot gets its own SvId, so details is never null and never shared between slots.
        details=new SvId();
		details.number = 0;
		details.system = 0;
		active = false;

		countA = 0;
		countB = 0;
		countG = 0;
		countF = 0;
		countE = 0;
	}

	/** @return true if any of counters <em>E</em>, <em>F</em> or <em>G</em> is greater than zero. */
	public boolean hasAnyCount() {
		// countA and countB play no part in this test.
		return (countE > 0 || countF > 0 || countG > 0);
	}

}
