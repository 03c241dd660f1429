/*
 * Holds two untyped slots filled by kind: 2 gives two LatLon, 1 gives SelectionType.None and null,
 * and any other kind gives two empty strings.
 */
package app.gnss2;

import app.files.LatLon;
import com.bratania.survey.SelectionType;

public class DualSlot {
	public Object first;
	public Object second;

	public DualSlot(int kind){
		switch(kind){
			case 2: first = new LatLon();		second = new LatLon();	break;
			case 1: first = SelectionType.None;	second = null;		break;
			default:first = "";					second = "";		break;
		}
	}
}
