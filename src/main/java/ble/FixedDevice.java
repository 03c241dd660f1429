/*
 * Device whose name and address are fixed when it is built, with null arguments normalised so
 * neither getter returns null.
 */
package ble;

public class FixedDevice extends BaseDevice {

   // fields

	protected String  name;
	protected String  address;

	// public constructor

	public FixedDevice( String name, String address ) {
		super();

		if( name == null )
			name = "";

      this.name = name;

      // A null name was turned into an empty one above, so both cases end up with this
      // placeholder.
      if( this.name.isEmpty() )
      	this.name = "Unknown Device";

      if( address == null )
      	address = "";

      this.address = address;
	}

	// public overridden methods

	@Override
	public String getAddress()  {
		return address;
	}

	@Override
	public String getName()  {
		return name;
	}
}
// EOF
