package app.gnss.ubx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A generic value set configuration
 */
public class ValueSetConfig extends UbxCommand {

	/** The layers to write to (bit masks combined with | operator) */
	private final byte layer;
	
	/** The items to be included in the request */
	private final List<KeyValue> items = new ArrayList<ValueSetConfig.KeyValue>();
	
	/**
	 * Create a new value set command
	 * @param groupId The group that created this object
	 * @param layer Bit mask of the layers to write to
	 * @param messageType The description of that message
	 */
	public ValueSetConfig(int groupId, byte layer, String messageType) {
		super(groupId, 0x12, messageType);

		this.layer = layer;
		this.cmdCode = 5;
	}
	 
	@Override
	public byte[] toBytes() {
		return this.buildBytes();
	}

	/**
	 * Add a number of items to the setting
	 * @param items
	 */
	public void addItems(List<KeyValue> items) {
		
		// Make a copy of the original key/values so we don't modify them when we modify the copy
		for (KeyValue x : items) {
			// Stored items accumulate across calls, and the payload below is rebuilt from all of
			// them each time.
			this.items.add(x.copy());
		}

		this.message.msgClass = 0x06;
		this.message.msgId = (byte)0x8a;
		// The payload starts with a 4-byte header: 0x00, the layer mask, then two zero bytes.
		// Calling again replaces this payload rather than adding a second header.
		this.message.setPayload(new byte[] { 0x0, layer, 0x00, 0x00 }); // header with the layer mask
		
		for (KeyValue kv : this.items) {
			
			// add the key to the payload buffer
			byte[] bytes;
			
			// Each key is written as 4 little-endian bytes, followed by its value bytes. Example:
			// key 0x10730001 with true gives 01 00 73 10 01.
			bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(kv.key).array();
			this.message.appendPayload(bytes, 0, bytes.length);
			
			// add the value
			bytes = kv.value;
			this.message.appendPayload(bytes, 0, bytes.length);
		}
	}

	/**
	 * Holding a simple key/value pair, used temorarily until the data can be actually
	 * built into the binary representation for transmission
	 */
	public static final class KeyValue {
		public int key;
		public byte[] value = null;
		
		private KeyValue(KeyValue source) {
			// Make a copy of the array to make it immune to modifications
			this.key = source.key;
			// source.value must not be null; both public constructors set it.
			this.value = Arrays.copyOf(source.value, source.value.length);
		}
		
		/**
		 * Create a deep copy of this object for further use
		 * @return
		 */
		public KeyValue copy() {
			return new KeyValue(this);
		}
		
		/**
		 * @param key The configuration hex address
		 * @param on The value to be used as configuration data, stored as a single
		 *           byte of 0x01 or 0x00
		 */
		public KeyValue(int key, boolean on) {
			this.key = key;
			this.value = new byte[] {(on ? (byte) 0x01 : (byte) 0x00)};
		}
				
		/**
		 * @param key The configuration hex address
		 * @param value The value to be used as configuration data, stored as a single byte
		 */
		public KeyValue(int key, byte value) {
			this.key = key;
			this.value = new byte[] {value};
		}
	}
}
