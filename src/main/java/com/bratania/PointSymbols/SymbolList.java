package com.bratania.PointSymbols;

import android.util.Log;

import app.activity.XmlDocumentStore;

import java.io.File;
import java.util.Locale;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Symbols are kept by ID in ascending order, and maxId is the highest key present, or -1 when the
 * map is empty. Once deleted, the list refuses to parse, build, create or add symbols.
 */
public class SymbolList extends XmlDocumentStore {
	protected     boolean  deleted = false;
	protected     boolean  loaded = false;
	/** A new list that the edit screen has not confirmed yet (ActivityPointSymbolsLibraryChoose). */
	protected     boolean  temporary = false;
	protected     int      maxId = -1;
    protected     String   name = "";

    // all access to this collection must be protected with "this" lock
	protected final TreeMap<Integer, PointSymbol> symbols = new TreeMap<Integer, PointSymbol>();

	public SymbolList() {}

	@Override
	protected synchronized boolean parseDocument(Document doc) {
		if (deleted) {
			return false;
		}
		// parse symbols and add them to map
		Element root = doc.getDocumentElement();
        Node symbolsNode = root.getElementsByTagName("Symbols").item(0);        
        
        Node childElement = symbolsNode.getFirstChild();
        while (childElement != null) {
            // Text and comment nodes between symbols are skipped. Only the first Symbols element
            // is read.
            if (childElement instanceof Element) {
            	PointSymbol geom = new PointSymbol(2, (Element) childElement);
                // we know the symbol come from a configuration file
                synchronized (geom) {
                	geom.sourceType = 2;
                }
                // add symbol to map, this will update maxId parameter
                putSymbol(geom);
            }
            childElement = childElement.getNextSibling();
        }         
		// a freshly loaded list is not modified
		setModified(false);
		// everything done with no errors
		return true;
	}

	@Override
	protected synchronized boolean buildDocument(Document doc) {
		if (deleted) {
			return false;
		}
		// Build XML configuration from beginning
        Element root = doc.createElement("PointSymbolsList");
        doc.appendChild(root);
		
        // Build list of symbols
        Element symbolsNode = doc.createElement("Symbols");
        root.appendChild(symbolsNode);
        
        // The index is the position in ascending ID order, so symbols are written sorted by ID. A
        // symbol that fails to save is logged, and the method still returns true.
        for (int i = 0; i < size(); i++) {
        	PointSymbol s = getSymbolAt(i);
            if ((s != null) && s.isValid(false)) {
            	// need to write the symbol
            	if (!s.appendToXml(doc, symbolsNode)) {
                    Log.e("PointSymbol", "Symbol ID:" + s.getSymbolId() + " not saved into XML!");
            	}
            }
        }
        
		// the list is not modified until we changed contents
		setModified(false);
		// everything done with no errors
		return true;
	}

	/**
	 * A new ID is maxId + 1. Removing the highest ID lowers maxId, so that ID can be given out
	 * again: with IDs 0, 1 and 5 the next is 6, and after removing 6 the next is 6 again.
	 */
	public PointSymbol createSymbol(File supportFile) {
        synchronized (this) {
	    	if (deleted) {
	    		return null;
	    	}
	    	// create a new symbol and add it to hash table
	    	PointSymbol g = new PointSymbol(2, maxId + 1, supportFile);
	    	// add symbol to map, this will update maxId parameter
	    	putSymbol(g);
	    	return g;
	    }        
    }

	/**
	 * Runs even on a deleted list. Each symbol is disabled with true, the value removeSymbol
	 * passes as deleteFiles, and the list becomes modified.
	 */
	public synchronized SymbolList clear() {
		// mark all symbols as invalid
        for (PointSymbol s: symbols.values()) {
            s.disable(true);
        }
        // remove all symbols
        symbols.clear();
        // no symbols
       	maxId = -1;
       	// mark as modified
       	setModified(true);
       	// everything is ok
		return this;
    }

	/**
	 * Returns false when the ID is absent, otherwise the result of setModified(true).
	 */
	public synchronized boolean removeSymbol(int symbolId, boolean deleteFiles) {
		// remove symbol and get it returned
        PointSymbol geom = symbols.remove(symbolId);
        if (geom != null) {
            // found and removed a valid symbol
            geom.disable(deleteFiles);

            // recompute maxId parameter
            recomputeMaxId();

        	// mark as modified
        	return setModified(true);
        }
        // symbol not found
        return false;
    }

    public synchronized String getPath() {
        // The path ends with a separator so a file name can follow it. An invalid list gives "".
        return isValid()? SymbolListManager.getSymbolsDirectory()+getName()+ File.separator: "";
    }

	public synchronized int size() {
		return symbols.size();
	}

	public synchronized File getDirectory() {        
		return isValid()? new File(getPath()): null;
	}

	public synchronized String getFileName() {        
		return isValid()? name+".cfg": "";
	}

	public synchronized File getConfigFile() {        
		return isValid()? new File(getPath(), getFileName()): null;
	}

	public synchronized String getName() {
        return name;
    }

	public synchronized PointSymbol getSymbol(int symbolId) {
		// a deleted list has no symbols
		if (deleted) {
			return null;
		}
		return symbols.get(symbolId);
	}

	/**
	 * The position follows ascending ID order. Each call copies all values into a new array.
	 */
	public synchronized PointSymbol getSymbolAt(int index) {
		// check if list is usable and index is in range
		if (deleted || (index < 0) || (index >= symbols.size())) {
			return null;
		}
		return (PointSymbol)symbols.values().toArray()[index];
	}

	@Override
	public synchronized String toString() {
		// check if list was deleted
		if (deleted) {
			return "<list deleted>";
		}
		return String.format(Locale.ENGLISH, "list:%s", getName());
	}

	public synchronized boolean isValid() {
		// An unnamed list is invalid, such as one new from createList or one emptied by
		// deleteList, so the path getters return "" or null.
		return (!deleted && !name.isEmpty());
	}

	public boolean rename(String listName) {
        synchronized (this) {
	    	// The .del marker tags deleted folders, which reloadLists skips, so no list may carry
	    	// it.
	    	if (deleted || listName.isEmpty() || listName.contains(".del")) {
	    		return false;
	    	}
	    	// replace forbidden chars
	    	String newName = listName.replace(":", "-");
	    	// check if the list name already exists
    		if (SymbolListManager.getInstance().indexOfList(newName) >= 0) {
        		// can't rename list
    			return false;
    		}    		
    		
        	// update name only if different    		
        	if (newName.contentEquals(name)) {
        		// nothing to do
        		return true;
        	}
	    	synchronized (this) {
	    		// check if file exists
	            File configFile = getConfigFile();
	            boolean fileExists = (configFile!= null)&&configFile.exists();
	            if (fileExists) {
	            	// get old directory
	            	File oldDirectory = getDirectory();
	            	// The name changes first so that getFileName and getDirectory give the new
	            	// names. The file is renamed inside the old directory before that directory
	            	// moves, because its old path is gone afterwards: Old/Old.cfg becomes
	            	// Old/New.cfg, then New/New.cfg.
	            	File oldFile = getConfigFile();
	            	// update name
	            	name = newName;
	                // rename config file
	                if (!oldFile.renameTo(new File(oldDirectory, getFileName()))) {
	                    throw new RuntimeException("Can't rename old List CFG file name:"+oldFile.getAbsolutePath());
	                }
	                // rename list directory
	                if (!oldDirectory.renameTo(getDirectory())) {
	                    throw new RuntimeException("Can't rename old List Directory name:"+oldDirectory.getAbsolutePath());
	                }
	                // update base folder
	            	for (PointSymbol symbol: symbols.values()) {
	            		symbol.setAbsolutePath(getPath());
                	}
	            }
	            else {
	            	// update name
	            	name = newName;
	            }
	            // mark list as modified
	            setModified(true);
	        }
	        return true;
	    }
    }

	/**
	 * Adds the specified symbol to this list, disabling any previous symbol with the same ID.
	 * @return the given symbol
	 */
	public synchronized PointSymbol putSymbol(PointSymbol symbol) {
		// only add to a list that was not deleted
		if (!deleted) {
			// Negative IDs are not stored and leave maxId unchanged, yet the symbol is still
			// returned. A replaced symbol is disabled with false, and maxId only grows here.
			if (symbol.symbolId >= 0) {
        		PointSymbol prevSymbol = symbols.put(symbol.symbolId, symbol);
        		if (prevSymbol!= null) {
        			prevSymbol.disable(false);
        		}
        		// update MaxId
        		maxId = Math.max(maxId, symbol.symbolId);
				setModified(true);
        	}
		}
		return symbol;
	}

	/**
	 * An empty map gives -1.
	 */
	public synchronized int recomputeMaxId() {
        maxId = -1;
        for (int symbolId: symbols.keySet()) { 
        	maxId = Math.max(maxId, symbolId);
        } 
        return maxId;
	}
}
