/*
 * Holds one stake-slope entry: a type code, a name, and text, triangle, datum and offset fields
 * that the store fills according to the type.
 */
package survey.teltanex;

import com.geo.coordconvert.xyhCoord;
import com.geo.roadlib.tagDatumPalne;
import com.geo.roadlib.tagTriangleItem;

public class StakeSlopeRecord {
	public int type;
	public String name="";
	public String text="";
	public tagTriangleItem triangle=new tagTriangleItem();
	public tagDatumPalne datum=new tagDatumPalne();
	public xyhCoord xyh=new xyhCoord();
	public StakeSlopeRecord() {
		
	}
}
