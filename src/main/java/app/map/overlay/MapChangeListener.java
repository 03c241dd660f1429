package app.map.overlay;

/**
 * Listener interface to receive notifications about map changes.
 */
public interface MapChangeListener {
	
	/**
	 * Notifies map change
	 *  
	 * @param changeType kind of the map change
	 */
	public void onMapChanged(MapChangeType changeType);
}
