/*
 * Keeps two parallel slots, index 0 printed as a and 1 as b, each read as an int array in which -1
 * marks an entry with no value yet. Constructors seed one or both slots, merge fills gaps from
 * another instance, and the other methods read, test or overwrite entries of the slot chosen by
 * which, which must be 0 or 1.
 */
package unnamed;

public class DualTrack {

	public Slot [] slots;

	public DualTrack(int length) {
		slots = new Slot [2];
		slots[0] = new Slot(length);
		slots[1] = new Slot(length);
	}

	/**
	 * Only the slot selected by which receives the three values; the other keeps the entries it
	 * was built with.
	 */
	public DualTrack(int which, int val0, int val1, int val2) {
		slots = new Slot [2];
		slots[0] = new Slot(-1,-1,-1);
		slots[1] = new Slot(-1,-1,-1);
		int[] values = (int[]) slots[which].values;
		values[0] = val0;
		values[1] = val1;
		values[2] = val2;
	}

	public DualTrack(int val0, int val1, int val2) {
		// adds a new slot for both values
		slots = new Slot [2];
		slots[0] = new Slot(val0, val1, val2);
		slots[1] = new Slot(val0, val1, val2);
	}

	public DualTrack(int which, int val) {
		slots = new Slot [2];
		slots[0] = new Slot(-1);
		slots[1] = new Slot(-1);
		slots[which].set(0,val);
	}

	public DualTrack(DualTrack other) {
		slots = new Slot[2];
		slots[0] = new Slot(other.slots[0]);
		slots[1] = new Slot(other.slots[1]);

	}

	/**
	 * Returns -1 when the slot's array is empty, the same marker used for unset entries.
	 */
	public int firstOf(int which) {
		int[] values = (int[]) slots[which].values;
		return values.length > 0 ? values[0] : -1;
	}

	public void setValue(int which, int index, int value) {
		((int[]) slots[which].values)[index] = value;
	}

	public void reset() {
		slots[0].clear();
		slots[1].clear();
	}

	/**
	 * For each slot, a null slot here is replaced by one built from other. Otherwise every -1
	 * entry takes the value at the same index in other, so [4, -1, -1] merged with [4, 7, 9]
	 * becomes [4, 7, 9], and entries already set are never overwritten.
	 */
	public void merge(DualTrack other) {
		for (int i = 0; i < 2; i++) { // for a,b
			if (slots[i]==null && other.slots[i] !=null) {
				slots[i] = new Slot(other.slots[i]);
			}
			else {
				// fills the unset (-1) entries of this slot from the other slot
				Slot slot = slots[i];
				int[] otherValues = (int[]) other.slots[i].values;
				int[] values = (int[]) slot.values;
				// When other is longer, this slot is widened to three entries that keep its first
				// value. values is read again below because the array may have been replaced.
				if (otherValues.length > values.length) {
					slot.values = new int[]{values[0], -1, -1};
				}
				values = (int[]) slot.values;
				for (int j = 0; j < values.length; j++) {
					if (values[j] == -1 && j < otherValues.length) {
						values[j] = otherValues[j];
					}
				}
			}
		}
	}
	
	/**
	 * An empty array counts as a match, since the loop finds nothing to disagree with.
	 */
	public boolean allMatch(int which, int value) {
		boolean match = true;
		int[] values = (int[]) slots[which].values;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != value) {
				match = false;
				break;
			}
		}
		return match;
	}
	
	/**
	 * Counts how many of the two slots report not filled, so the result is 0, 1 or 2.
	 */
	public int countUnfilled() {
		int total = 0;
		if (!slots[0].isFilled()) total++;
		if (!slots[1].isFilled()) total++;
		return total;
	}
	
	public int valueAt(int which, int index) {
		int[] values = (int[]) slots[which].values;
		// An index past the end gives -1 rather than an exception, but a negative index still
		// fails.
		return index < values.length ? values[index] : -1;
	}
	
	public void fillAll(int which, int value) {
		int[] values = (int[]) slots[which].values;
		for (int i = 0; i < values.length; i++) {
			values[i] = value;
		}
	}
	
	public boolean hasAny() {
		return slots[0].hasValue() || slots[1].hasValue(); 
	}
	public boolean isResolved(int which) {
		return slots[which].hasValue();
	}
	
	public void fillMissing(int which, int value) {
		int[] values = (int[]) slots[which].values;
		for (int i = 0; i < values.length; i++) {
			if (values[i]==-1) values[i] = value;
		}
	}
	public boolean isSingle(int which) {
		return ((int[]) slots[which].values).length == 1;
	}
	public void setSlotZero(int which, int value) {
	  slots[which].set(0, value);
	  
	}
	/**
	 * whether or not the slot was properly filled
	 */
	public boolean isComplete(int which) {
		return slots[which].isFilled();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (slots[0]!=null) {
			sb.append("a:");
			sb.append(slots[0].toString());
		}
		if (slots[1]!=null) {
			sb.append(" b:");
			sb.append(slots[1].toString());
		}
		return sb.toString();
	}
}
