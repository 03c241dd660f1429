package com.bratania.PointSymbols;

import android.util.Log;

import app.project.MainController;
import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointList;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.cubesp.CustomizationManager;
import app.activity.License;
import paths.PathKey;
import paths.PathManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Single shared holder of the loaded symbol lists and the selected index, which is -1 for none.
 * Instance methods lock the manager, then a list where needed.
 */
public class SymbolListManager {
    private static SymbolListManager   instance;
    private static final Object        lock = new Object(); 
    /**
     * Returned by getSurveyMode only while the license is valid and at least version 5.
     */
    private static int                 mode = 2;
    // all access to these fields must be protected with "this" lock
    private int                        currentIndex = -1;
	private ArrayList<SymbolList>      lists = null;
    private String                     folder = ProjectManager.getInstance().getProjectPath();

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
    
    public static void setMode(int mode) {
    	 SymbolListManager.mode = mode;
    }
    
    private SymbolListManager() {
        // create objects
        lists = new ArrayList<SymbolList>();
    }

    /**
     * Appends .del and the first free counter: lib becomes lib.del0, or lib.del1 if lib.del0
     * exists. Returns false for null, missing or already tagged files, and on any exception.
     */
    public static synchronized boolean renameToDeleted(File file) {
    	try {
			if ((file != null) && file.exists()) {
				// rename the file adding '.del'
				String deletedFileName = file.getName();
				// only rename if not already tagged as deleted
				if (!deletedFileName.contains(".del")) {
					for (int i = 0;; i++) {
			        	deletedFileName = String.format(Locale.ENGLISH, "%s%s%d", file.getName(), ".del", i);
			        	File newname = new File(file.getParent(), deletedFileName);
				    	if (newname.exists()) {
				    		// file name exists, try with a different ID
			        	}
				    	else {
					        // rename existing file
					        return file.renameTo(newname);
				    	}
				    }
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }

	/**
     * Get symbols base directory, and creates it if not exists.
     */
    public static synchronized String getSymbolsDirectory() {
        String path = PathManager.getInstance().getPathFor(PathKey.Folder_Config,"Symbols");
        File folder = new File(path);
        if (folder.exists() && !folder.isDirectory()) {
            return "";
        }
        else if (!folder.exists() && !folder.mkdir()) {
            Log.d("PtSymbMgr", "Can't create Symbol directory!");
            return "";
        }
        return path;
    }

	/**
     * Gets current default library name or "Standard" if not any is specified. 
     */
    public static synchronized String getDefaultLibrary() {
    	String defaultName = "Standard";
    	try {
            File configFile = new File(SymbolListManager.getSymbolsDirectory(), "default_library.cfg");
            if (configFile.exists()) {
                FileInputStream fos = new FileInputStream(configFile);
                BufferedReader in = new BufferedReader(new InputStreamReader(fos));
                try {
                    // get default 
                    defaultName = in.readLine();
                } finally {
                    in.close();
                    fos.close();
                }
                if (defaultName == null) {
                    defaultName = "Standard";
                }
            }
		} catch (IOException e) {
			e.printStackTrace();
			defaultName = "Standard";
		}
        return defaultName;
    }

    public static SymbolListManager getInstance() {
        synchronized (lock) {
            if (SymbolListManager.instance == null) {
            	// The instance is assigned before reloadLists. SymbolList.rename calls getInstance
            	// during loading, and the lock is reentrant, so that call gets this instance
            	// instead of building another.
            	SymbolListManager.instance = new SymbolListManager();
                // load the lists found in the symbols directory
            	SymbolListManager.instance.reloadLists();
            }
            return SymbolListManager.instance;
        }
    }
    
    public static synchronized Layer getRecord(long id) {
    	LayerManager data = getCurrentData();
    	if (data!= null) {
    		return data.findById(id);
    	}
    	return null;
    }

    // layer manager of the current session, if any
    public static synchronized LayerManager getCurrentData() {
		CadDocument map= MainController.getInstance().getSession();
		if (map != null) {
			return map.getRootLookup();
		}
		return null;
    }
    
    /**
     * With an expired license the result is 2 only under the STD-DREDGE customization, otherwise
     * 1. A valid license below version 5 also gives 1.
     */
    public static synchronized int getSurveyMode() {
        if (License.isExpired()) {
        	// check for the STD-DREDGE customization
            if (CustomizationManager.getInstance().matchesCode("STD-DREDGE")) {
            	return 2;
            }
        }
        else if (License.isVersionAtLeast(5)) {
            return mode;
        }
        return 1;
    }

    /**
     * Utility method to log the calling class and method.
     * 
     * Calling Object can be passed with depth level,
     * indicated by an Integer parameter on first parameter:
     * <ul>
     * <li>1 for one level above</li>
     * <li>2 for two levels above ...</li>
     * </ul>
     * The default level is 0 (the direct caller).
     * The first logged parameter is skipped if its text starts with "com.".
     */
    public static synchronized void logDebug(Object... parameters) {
        // Needs at least one parameter, and none may be null. The level must stay within the stack
        // depth, or the array index fails.
        StringBuilder logString = new StringBuilder();
        int level = 0;
        int start = 0;
		if (parameters[0] instanceof Integer) {
        	// with a Integer as first parameter
			level = (Integer)parameters[0];
        	start++;
        }
        // add '3+level' stack above this called
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();		
    	// Adding 3 skips the stack-trace calls and this method, so level 0 names the direct
    	// caller.
    	logString.append(stackTraceElements[3+level].getClassName());
    	logString.append("::");
    	logString.append(stackTraceElements[3+level].getMethodName());
        logString.append("()");
        for (int i = start; i < parameters.length; i++) {
            Object param = parameters[i];
            // don't show first objet if useless class name
            if ((i > start) || !param.toString().startsWith("com.")) {
            	 logString.append(" - ");
                 logString.append(param.toString());
            }
        }
        Log.d("PointSymbol", logString.toString());
    }

    public SymbolListManager setFolder(String folder) {
    	synchronized (this) {
    		this.folder = folder;
    	}
        return this;
    }

    /**
     * The new list has no name, so it stays invalid until renamed. The current index is not
     * changed.
     */
    public SymbolList createList() {
    	synchronized (this) {
            SymbolList list = new SymbolList();
            synchronized (this) {
	        	lists.add(list);
	        }
            return list;
        }
    }

    /**
     * rename checks the name and rejects duplicates. The fresh list has no config file, so only
     * the name is set. The list is kept only if it loads from its config file.
     */
    public SymbolList loadList(String listName) {
        synchronized (this) {
        	// create empty list
        	SymbolList list = new SymbolList();
        	// list will have extension .cfg referenced to base config folder
        	boolean ok = list.rename(listName);
            if (ok) {
            	synchronized (list) {
            		logDebug(list);
            		ok = list.deleted? false: list.loadFromFile(list.getConfigFile());
            	}
            }
        	if (ok) {
        		synchronized (this) {
        			// only add to list if loading was ok
	    	    	lists.add(list);
	            	return list;
	            }
            }
            return null;
        }
    }

    /**
     * Recursively delete folders or files.
     * @param fileOrDirectory to be deleted.
     * @return True in case of success and false otherwise.
     */
    public synchronized boolean deleteRecursive(File fileOrDirectory) {
        try {
        	if (fileOrDirectory.isDirectory()) {
        		File[] children = fileOrDirectory.listFiles();
        		if (children != null) {
	                for (File child : children) {
	                    if (!deleteRecursive(child)) {
	                    	// non-recursive delete failed
	                    	return false;
	                    }
	                }
        		}
            }
            return fileOrDirectory.delete();
        } catch (Exception ex) {
            // can't delete exception
            return false;
        }

    }

    public synchronized SymbolList getCurrentList() {
        if ((currentIndex >= 0) && (currentIndex < lists.size())) {
        	return lists.get(currentIndex);
        }
        return null;
    }

    public synchronized String getCurrentName(String defaultName) {
    	SymbolList list = getCurrentList();
        if (list!= null) {
        	return list.getName();
        }
        return defaultName;
    }

    public synchronized int getCurrentIndex() {
    	return currentIndex;
    }

    public synchronized String getFolder() {
    	return folder;
    }

    public synchronized PointSymbol getSymbol(int symbolId) {
        return getSymbolInList(getCurrentIndex(), symbolId);
    }

    public synchronized PointSymbol getSymbolInList(int listIndex, int symbolId) {
    	if ((listIndex >= 0) && (listIndex < lists.size())) {
    		SymbolList list = lists.get(listIndex);
    		if (list!= null) {
    			return list.getSymbol(symbolId);
    		}
    	}
    	return null;
    }
    
    public synchronized SymbolList getList(int listIndex) {
    	if ((listIndex >= 0) && (listIndex < getListCount())) {
    		return lists.get(listIndex);
    	}
    	return null;
    }
    
    /**
     * The match is case-insensitive and returns the first hit. A null or empty name gives -1.
     */
    public synchronized int indexOfList(String listName) {
        if ((listName != null) && !listName.isEmpty()) {
        	int count = getListCount();
        	for (int i = 0; i < count; i++) {
        		SymbolList list = getList(i);
        		if (list!= null) {
            		if (list.getName().equalsIgnoreCase(listName)) {
            			return i;
            		}
        		}
        	}
        }
        return -1;
    }

    public synchronized int getListCount() {
        return lists.size();
    }

    /**
     * Clears cached symbol data on every layer and survey point that references a symbol.
     */
    public synchronized SymbolListManager invalidateDerivedSymbols() {
        LayerManager data = getCurrentData();
        // update Map layers
        if (data!= null) {
        	for (Layer record: data.getLayers()) {
        		PointSymbol symb = record.symbol;
        		if (symb!= null) {
        			symb.clearCache();
        		}
            }
        }
        // update map symbology
        SyncPointList list = PointLayer.getInstance().snapshot();
        // endAccess is in finally so every access that started is closed. Exceptions while
        // iterating are printed, not thrown.
        list.begin("invalidateAllDerivedSymbols");
        try {
            PointList<SurveyPoint> points = list.getPoints();
            if (points!= null) {
            	for (SurveyPoint point: points) {
            		PointSymbol symb = point.getSymbol();
                	if (symb!= null) {
                		symb.clearCache();
                	}
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			list.end("invalidateAllDerivedSymbols");
		}
        return this;
    }
    
    @Override
    public synchronized String toString() {
        return String.format(Locale.ENGLISH, "%d lists, current:%s", getListCount(), getCurrentName("null"));
    }
    
    /**
     * Always returns true. Lists that fail to load are dropped without notice, and loose files are
     * ignored.
     */
    public boolean reloadLists() {
        synchronized (this) {
	        // remove all previous lists at once
            synchronized (this) {
	        	// clear disables every symbol of the old lists before they are dropped.
	        	while (lists.size() > 0) {
	                SymbolList list = lists.remove(0);
	                list.clear();
	            }
            }
	        /*
	         * Config folder structure:
	         * 
	         * - Symbols
	         * - - folder_list_1
	         *        folder_list_1.cfg
	         * - - folder_list_2
	         *   ...    
	         * - default_library.cfg
	         * 
	         */
			File folder = new File(getSymbolsDirectory());
			// get files inside the folder using path absolute names
			File[] listDirectories = folder.listFiles();
			if (listDirectories != null) {
				for (File child : listDirectories) {
					if (child.isDirectory()) {
						String folderName = child.getName();
						// exclude symbols marked to deleted
	                    if (!folderName.contains(".del")) {
	                    	loadList(folderName);
		                }
					}
	            }
			}
			return true;
	    }
    }
    
	/**
     * Removes the indicated list from symbols collection. 
     * @param listIndex to remove.
     * @return always false.
     */
    public synchronized boolean deleteList(int listIndex) {
    	if (listIndex >= 0 && listIndex < lists.size()) {
            // check if selected index is the one being removed
            if (listIndex <= currentIndex) {
                if (listIndex < currentIndex) {
                	currentIndex--;
                }
                else {
                    // selected list is the one being deleted
                	currentIndex = -1;
                }
            }
            SymbolList list = lists.remove(listIndex);
      		synchronized (list) {
      			logDebug(list);
      			// The folder is renamed to a .del name instead of being removed. Clearing the name
      			// and setting deleted makes other holders of this list see it as invalid. An
      			// unnamed list leaves the disk untouched.
      			if (list.isValid()) {
      				// rename any reference to config directory to different name
                	SymbolListManager.renameToDeleted(list.getDirectory());
                	list.name = "";
                	list.deleted = true;
      			}
            }

        }
    	return false;        
    }

    /**
     * Only modified, non-deleted lists are written. The result of save is ignored, and true is
     * always returned.
     */
    public synchronized boolean saveAll() {
    	logDebug(this);
        for (int i = 0; i < getListCount(); i++) {
        	SymbolList list = lists.get(i);
        	synchronized (list) {
        		logDebug(list);
        		if (!list.deleted && list.isModified()) {
                	list.save(list.getConfigFile());
        		}
            }
        }
        return true;
    }

    public synchronized SymbolList selectList(int listIndex) {
    	SymbolList list;
    	// Derived symbols are invalidated only when the selection changes. An out-of-range index
    	// deselects and returns null.
    	if (listIndex != currentIndex) {
	    	if ((listIndex < 0) || (listIndex >= lists.size())) {
	            // safeguard to avoid invalid indexing
	            currentIndex = -1;
	        }
	        else {
	            // get requested symbol index
	            currentIndex = listIndex;
	        }
	        // update derived symbols
	        invalidateDerivedSymbols();
    	}
        list = (currentIndex != -1)? lists.get(listIndex): null;        
    	return list;
    }
    
    /**
     * An unknown name gives -1, which deselects.
     */
    public synchronized SymbolList selectListByName(String listName) {
    	return selectList(indexOfList(listName));
    }
}
