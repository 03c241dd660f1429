package gnss.receiver;

public enum RadioProtocol {
    SATEL(0),
    PCC_4FSK,
    PCC_GMSK,
    TRIMTALK_450ST,
    SOUTH,
    TRIMTALK_450SP,
    HITARGET_9600,
    HITARGET_19200,
    TRIMTALK_II,
    TRIMTALK_III,
    SOUTH_19200,
    PC5,
    TRIMTALK_1,
    UNKNOWN;
    
    private final int index;
    
    // Holds the running index, since enum constructors cannot use the enum's own static fields
    private static class OrdinalCounter {
    	private static int nextOrdinal = 0;
    }

    private RadioProtocol() {
    	index = OrdinalCounter.nextOrdinal++;
    }

    /**
     * An explicit index also moves the counter, so later constants continue from index+1: SATEL(0)
     * makes PCC_4FSK 1 and UNKNOWN 13.
     */
    private RadioProtocol(int index) {
    	this.index = index;
    	OrdinalCounter.nextOrdinal = index+1;
    }

    public int getIndex() {
        return index;
    }

}
