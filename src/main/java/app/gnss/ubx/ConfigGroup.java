package app.gnss.ubx;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of items which are used to configure the device into
 * whatever state the program needs so it is able to use the data from it
 */
public abstract class ConfigGroup {

	/** Port used by the configuration */
	private final PortId port;
	
	/** An incremental id used for all listen items */
	private final int groupId;
	
	/** The list of items inside this config */
	private final List<UbxPacket> itemList = new ArrayList<UbxPacket>();

	/**
	 * Create a new baseclass instance
	 * @param groupId the id for this group
	 * @param port The target port
	 * @param options Options describing the request; the class is up to you
	 */
	public ConfigGroup(int groupId, PortId port, Object options) {
		super();
		
		this.groupId = groupId;
		this.port = port;
		
		// This runs from the base constructor, before any subclass constructor body or subclass
		// field initializer. applyOptions may therefore rely only on its argument, groupId, port
		// and itemList, which are already set.
		this.applyOptions(options);
	}
	
	/**
	 * Add an item to the entire list and return it's index
	 * @param ubxPacket
	 */
	public synchronized int addItem(UbxPacket ubxPacket) {
		this.itemList.add(ubxPacket);
		
		// The returned index is the item's position in send order.
		return (this.itemList.size() - 1);
	}
	
	public synchronized void addItems(ConfigGroup items) {
		// Adds the same packet objects, not copies. The other group is locked only for each single
		// call.
		int count = items.getItemCount();
		
		for (int i = 0; i < count; i++) {
			this.addItem(items.getItem(i));
		}
	}

	/**
	 * Retrieve the item at the given index
	 * @param index
	 * @return
	 */
	public synchronized UbxPacket getItem(int index) {
		// An index outside 0 to count - 1 throws IndexOutOfBoundsException.
		return this.itemList.get(index);
	}
	
	/**
	 * Retrieve the number of items in the list
	 * @return
	 */
	public synchronized int getItemCount() {
		return this.itemList.size();
	}
	
	/**
	 * Create the different configuration messages for the given profile
	 * @apiNote Make sure to add listeners to the commands you don't know the
	 *          item index for in order to fill in the gaps yourself
	 * @param options Any object holding the options required for building the
	 *                config commands
	 */
	protected abstract void applyOptions(Object options);
	
	/** @return An incremental id used for all items inside this group */
	public int getGroupId() {
		return groupId;
	}
	
	/** @return the port this group is targeting */
	public PortId getPort() {
		return this.port;
	}
}
