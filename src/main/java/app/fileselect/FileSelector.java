/*
 * Opens the file-browse activity through a lazily created singleton, always caching the parameters
 * first. With a result listener, the activity starts as tracked and results return through a
 * ResultListener. Otherwise the options travel as intent extras and the result comes back through
 * the caller's activity result callback.
 */
package app.fileselect;

import android.content.Intent;

import app.refs.GlobalObjRefsMgr;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;

/**
 * 通过该对象选择文件
 * 
 */
public class FileSelector 
{
	private static FileSelector instance;
	
	protected FileSelector() 
	{
		
	}
	
    public static synchronized FileSelector getInstance() 
    {
        if (instance == null) instance = new FileSelector();
        
        return instance;
    }
	
    /**
     * 
     * @param actv
     * @param params 
     */
    public void show(GeoBaseActivity actv, FileSelectParams params)
    {
		//put the params in the cache
		GlobalObjRefsMgr.requireInstance().put("FileSelectParams", params);
		
		final Intent itt = new Intent(actv, BrowseForFileActivity.class);
		
		// In this branch the intent carries no extras, and the options stay reachable through the
		// cache entry set above.
		if (params.resultListener != null)
		{
			//65532 is used when no request code is set
			actv.startTrackedActivity(itt, params.requestCode == -1 ? 65532 : params.requestCode, new ResultListener(this, params));
		}
		else
		{
			itt.putExtra("RootPath", params.rootPath);
			itt.putExtra("DefFileName", params.defaultFileName);
			itt.putStringArrayListExtra("FileFormatList", params.fileFormats);
			itt.putExtra("ShowShareOption", params.showShareOption);
			itt.putExtra("ShareOptionValue", params.shareOptionValue);
			itt.putExtra("InputNameEnable", params.inputNameEnabled);
			
			actv.startActivityForResult(itt, params.requestCode);
		}
    }
}
