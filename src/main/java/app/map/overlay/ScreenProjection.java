/*
 * Adds a lazily created shared instance with the id "Global" to ScreenMapProjector; the
 * constructor only forwards its id to the superclass.
 */
package app.map.overlay;

public class ScreenProjection extends ScreenMapProjector {

	// --------------------------------------------------------------------------
    //
    // Constructor & initializers
    //
	// --------------------------------------------------------------------------
	
	public ScreenProjection(String id) {
	
		super(id);
	}	
	
	// --------------------------------------------------------------------------
    //
    // Methods
    //
	// --------------------------------------------------------------------------
	
	// Gets single instance of ScreenProjection singleton.
	public static ScreenProjection getInstance() {
	
		// Built on the first call; every later call returns that same object, separate from any
		// instances made directly with the public constructor.
		if (instance == null) {
		
			instance = new ScreenProjection("Global");		
		}
		
		return instance;
	}
	
	// --------------------------------------------------------------------------
    //
    // Members
    //
	// --------------------------------------------------------------------------
	
	// Represents singleton instance of ScreenProjection class.
	private static ScreenProjection instance = null;
}
