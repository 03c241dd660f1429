/*
 * Hands out the stored lines in order through nextLine, whose cursor persists between calls; it
 * optionally trims, skips empty lines and returns null when exhausted.
 */
package app.files;

import java.util.ArrayList;

public class LineReader extends ArrayList<String>{
	private int cursor=-1;
	public String nextLine(boolean trim, boolean skipEmpty){
		String str;
		if(cursor<0)cursor=0;
		for(int size=this.size();cursor < size;){
			str=get(cursor++);
			if( trim)str=str.trim();
			if(!str.isEmpty() || !skipEmpty)return str;
		}
		return null;
	}

	public LineReader() {
		super(4);
		}

	public LineReader(int initialCapacity) {
		super(initialCapacity);
	}

}
