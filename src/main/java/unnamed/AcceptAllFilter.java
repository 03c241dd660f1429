package unnamed;

import spatial.Ellipsoid;

// Filter that accepts every item.
public class AcceptAllFilter extends AbstractFilter {
	
	public AcceptAllFilter(){
		super(1);
	}

	@Override
	public boolean accept(Ellipsoid item) {
		return true;
	}

}
