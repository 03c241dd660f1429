/*
 * Receiver status values (a count, speed, heading, mode, and synced and valid flags) kept in
 * public fields with reset, copy and copyFrom.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class ReceiverStatus implements Cursor2 {
	public int count;
	public boolean synced;
	public boolean valid;
	
	/**
	 * These initializers run before the constructor body, which then calls reset and assigns the
	 * same zeros again.
	 */
	public double speed = 0;
	public double heading = 0;
	public int mode = 0;
	
	public ReceiverStatus() {
		reset();
	}
	
	@Override
	public void reset() {
		valid = false;
		count = 0;	
		speed = 0;
		heading = 0;
		mode = 0;
		synced = false;
	}

	@Override
	public Cursor2 copy() {
		ReceiverStatus result = new ReceiverStatus();
		result.copyFrom(this);
		return result;
	}

	@Override
	public boolean copyFrom(Cursor2 newData) {
		ReceiverStatus data = (ReceiverStatus)newData;
		valid = data.valid;
		count = data.count;
		speed = data.speed;
		heading = data.heading;
		mode = data.mode;
		synced = data.synced;
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}


}
