/*
 * Carries the options for one file-browse request. save stores this object in the global cache
 * under the same key that FileSelector.show uses, replacing the earlier entry.
 */
package app.fileselect;

import app.refs.GlobalObjRefsMgr;

import com.bratania.base.ActivityResultHandler;

import java.util.ArrayList;

public final class FileSelectParams
{
	public String rootPath = "";
	public String defaultFileName = "";
	public ArrayList<String> fileFormats = null;
	public ArrayList<String> defaultPaths = null;
	public boolean showShareOption = false;
	public boolean shareOptionValue = false;
	public boolean inputNameEnabled = false;
	
	/**
	 * A value of -1 marks that no request code was given.
	 */
	public int requestCode = -1;
	public ActivityResultHandler resultListener = null;
	
	public void save()
	{
		//save to the global object cache
		GlobalObjRefsMgr.requireInstance().put("FileSelectParams", this);
	}
}
