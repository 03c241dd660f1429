/*
 * Collects header variables: each code 9 starts an AppData added to the drawing's header, and
 * later codes are stored in it keyed by their code number.
 */
package app.dxf.reader;

import app.dxf.tabledata.AppData;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.StyleRegistry;

public class HeaderSection implements Section {

	private Drawing context;
	private AppData header = null;
  
	public HeaderSection() {
	}
	
	public void setContext(Drawing d) {
		this.context=d;
	}
	
	public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
		if (code==9) {
			header = new AppData(value.getString());
			context.getHeader().addStyle(header);
		} else {
			// Relies on a code 9 coming first, since header is null until then.
			header.put(String.valueOf(code), value.getString());
		}
	}

	public void finish() {}

	public void reset() {
		this.context.setHeader(new StyleRegistry());
	}

	public String getName() {
		return "HEADER";
	}

}
