package com.bratania.base.custom;

import android.content.Intent;
import android.widget.Toast;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import app.refs.GlobalObjRefsMgr;

import java.io.File;

/**
 * Handles the result of the folder-name query and creates that folder inside the activity's
 * current path.
 */
class CreateFolderHandler2 extends ActivityResultHandler {

  final BrowseForFolderActivity activity;
  final QueryUserForOneValue.QueryParams params;
  final GlobalObjRefsMgr callback;

  CreateFolderHandler2(
          BrowseForFolderActivity activity,
          QueryUserForOneValue.QueryParams params,
          GlobalObjRefsMgr callback) {
    this.activity = activity;	
	this.params = params;
	this.callback = callback;	
	}	
    
  @Override
  public void dispatchResult(int resultCode, Intent data) {
	
	super.dispatchResult(resultCode, data);
	
	// Drops the shared params entry on every result code, after the base dispatch has run.
	callback.removeEntry("QueryUserForOneValueParams");	
			
	}
	
  @Override
  public void onOkResult(Intent data) {  
    
	String folderName = "";

	if(this.params.result != null) {
		// Trimmed so that a name made only of blanks counts as empty and nothing is created.
		folderName = this.params.result.trim();
	    }
	
	// be sure that the folder name is not empty
	if(!folderName.isEmpty()) {
	
	  // try to actually create the new folder
	  try {
	    
		  File baseDir = new File(activity.currentPath);
		  File newFolder = new File(baseDir, folderName);
		  // The mkdirs result is not used. The isDirectory check below decides success, which also
		  // counts a folder that already existed as created.
		  newFolder.mkdirs();
    
		  // mkdirs() may fail, so check that the folder now exists
		  if(!newFolder.isDirectory()) {
			
			  // check for a read only file system
			  if(!baseDir.canWrite()) {			  
				activity.showToastResource(R.string.toast_filesystemisreadonly, Toast.LENGTH_SHORT, false);
				}
			  else {
			  // generic not ok
			  activity.showToastResource(R.string.toast_createfolderfailed, Toast.LENGTH_SHORT, false);
			  }
			
		  } else {			
			  activity.showToastResource(R.string.toast_foldercreated, Toast.LENGTH_SHORT, false);
			  // list the contents of the new folder
			  activity.listFolder(newFolder.getAbsolutePath());
		  }
	  }
	  catch(Exception ex) {
		  ex.printStackTrace();	    
		activity.showToastResource(R.string.error_genericioerror, Toast.LENGTH_SHORT, false);
	   }      
	}

  }
  
}
