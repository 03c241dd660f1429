/*
 * Public Activity and title pair; PointFileParser passes both to FileUtils.readLines.
 */
package app.dataio;

import android.app.Activity;

public class ImportContext implements Cloneable {

	public Activity activity;
	public String title;

	public ImportContext() {

	}	
}
