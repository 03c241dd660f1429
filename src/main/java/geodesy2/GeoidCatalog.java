/*
 * Keeps a registry of geoid grid transforms for a projection context. It builds grids by file
 * format, gives them codes, caches them in memory and falls back to the Geoids table of the
 * context's database when a name is not cached. createSystem and addSource make new grids from a
 * file name, findSystem resolves a name through the cache and then the database, and getAlias
 * turns a bare file name into a full path. The owner and the database helper are held through weak
 * references. The cache list and the temporary counter are shared by all calls on one catalog.
 */
package geodesy2;

import android.database.Cursor;
import app.db.GeoidQueries;
import app.files.FileUtils;
import app.files.SqliteHelper;
import app.files.StringFormat;
import app.util.GeoUtil;
import com.bratania.cube.CubeApplication;
import com.bratania.stxrefsys.GeoidFileFormat;
import util.CoordOriginWriter;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import text.StringUtils;

public class GeoidCatalog implements CoordinateRegistry {
	/**
	 * Counts grids made by createSystem; each call consumes one value, so their temporary codes
	 * differ within one catalog.
	 */
	private int tempCounter;
	/**
	 * Grids searched by findCached: createSystem inserts at the front, addSource and findSystem
	 * append, and nothing here removes entries.
	 */
	private final ArrayList<GridTransform> cache;
	private final WeakReference<SqliteHelper> database;
    private final WeakReference<ProjectionContext> ownerRef;

    public GeoidCatalog(ProjectionContext owner) {
        ownerRef = new WeakReference<ProjectionContext>(owner);
		// The owner must also be a RefSysDatabase, or this cast throws ClassCastException.
		database = new WeakReference<SqliteHelper>(((RefSysDatabase)owner).getEllipsoidSource());
        tempCounter = 0;
        cache = new ArrayList<GridTransform>(4);
    }

    @Override
	public ProjectionContext getFactory() {
		return ownerRef.get();
	}
    
	@Override
    public GridTransform createSystem(GeoidFileFormat fmt, String fileName, boolean temporary) {
        if (fmt == GeoidFileFormat.rs_gmdff_Auto) {
            fmt = GeoUtil.formatFromExtension(fileName);
        }
        if (fmt == GeoidFileFormat.rs_gmdff_NotValid)
            return null;
        
        // The placeholder uid never matches the single name createSource accepts for ordinal 13,
        // so that format yields null here.
        GeoidCorrector grid = createSource(fmt, -1, "SYSTEM.NONE", false);
        if (grid == null)
            return null;
        
        StringBuilder builder = new StringBuilder("TEMPORARY.");
        // The counter is split into its high and low 16-bit halves for the two hex fields; a
        // counter of 70000 gives the arguments 1 and 4464.
        String uid = StringFormat.format("%04X-%04X", new Object[]{tempCounter / 65536, tempCounter % 65536}, builder);
        tempCounter++;
        
        grid.setCode(uid);
        grid.setFileName(0, fileName);
        
        // Temporary grids are returned but not cached, so findCached and findSystem cannot find
        // them later.
        if (!temporary) {
            cache.add(0, grid);
        }
        return grid;
    }
    
    /**
     * Ordinals 2 to 12 build a GeoidCorrector. Ordinal 13 builds an in-memory grid only for the named
     * uid. Everything else returns null. The id is used only when loadById is set.
     */
    private GeoidCorrector createSource(GeoidFileFormat fmt, int id, String uid, boolean loadById) {
        GeoidCorrector grid = null;
        
        switch (fmt.ordinal()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            grid = new GeoidCorrector(this);
            grid.setFormat(fmt);
            if (loadById) {
                grid.loadById(id);
            }
            break;
        case 13:
            // only the EGM96 system grid is supported for this format
            if (uid.compareToIgnoreCase("SYSTEM.GMD.WW015P-EGM96") == 0) {
                grid = new InMemoryGridTransform(this);
                grid.setFormat(fmt);
                if (loadById) {
                    grid.loadById(id);
                }
            }
            break;
            
        default:
            break;
        }
        return grid;
    }

    @Override
	public String lookupName(String uid) {
		return uid;
	}

	@Override
	public String translate(String text) {
		return text;
	}

	@Override
	public String getAlias(String uid) {
		SessionConfig config = ownerRef.get().getCoordinates();
		File file = new File(uid);
		// Only a bare file name is resolved; a uid with a directory part is returned unchanged.
		if (file.getParentFile() == null) {
			String str;
			boolean found = false;
			// bare file name: look it up in the configured folders first
			final String folders[] = new String[] { config.title, config.summary, config.subtitle };
			for (String folder : folders) {
				// A separator is appended when missing, so "/data/geoid" and "x.ggf" become
				// "/data/geoid/x.ggf"; the first folder holding an existing file wins.
				if ( !folder.endsWith(File.separator) )
					folder = StringUtils.concat(folder, File.separator);
				str = StringUtils.concat(folder, uid);
				if (FileUtils.isExistingFile(str)) {
					uid = str;
					found = true;
					break;
				}
			}
			if ( !found ) {
				CubeApplication context = (CubeApplication)config.source;
				String folder = context.getDataDirectory();
				boolean matchFolder = true;
				// The extension test ignores case, and the resulting asset path is not checked for
				// existence; "a.GGF" becomes the data directory plus "assets_ggf/a.GGF". Any other
				// extension resolves to an empty string.
				if ( uid.toLowerCase().endsWith(".ugf") )
					folder = StringUtils.concat(folder, "assets_ugf/");
				else if ( uid.toLowerCase().endsWith(".ggf") )
					folder = StringUtils.concat(folder, "assets_ggf/");
				else if ( uid.toLowerCase().endsWith(".gsf") )
					folder = StringUtils.concat(folder, "assets_gsf/");
				else matchFolder = false;
				if ( matchFolder ) {
					str = StringUtils.concat(folder, uid);
					uid = str;
				}
				else uid = "";
			}
		}
		return uid;
	}

	public GridTransform addSource(GeoidFileFormat fmt, String fileName, String alias, boolean temporary, String uid) {
		if (fmt == GeoidFileFormat.rs_gmdff_Auto) {
            fmt = GeoUtil.formatFromExtension(fileName);
        }
        if (fmt == GeoidFileFormat.rs_gmdff_NotValid)
            return null;
        // A temporary-style uid is rejected. A grid stays temporary only when that was requested
        // and the uid is valid. A missing uid always makes it permanent, under a random UUID.
        if (uid != null) {
        	if (CoordOriginWriter.isTemporaryId(uid))
        		return null;
        	else if (!temporary || !CoordOriginWriter.isValidUid(uid))
        		temporary = false;
        }
        else
        	temporary = false;
        // Always false, so createSource never loads by id and the -1 id is never used.
        boolean loadById = false;
        
        if (uid == null)
            uid = UUID.randomUUID().toString();
        
        GeoidCorrector grid = createSource(fmt, -1, uid, loadById);
        if (grid == null)
            return null;
        grid.setCode(uid);
        grid.setAlias(alias);
        grid.setFormat(fmt);
        grid.setFileName(0, fileName);
        
        if (!temporary) {
        	// Permanent grids are appended, unlike createSystem, which puts them first.
        	cache.add(grid);
        }
        return grid;
	}

	@Override
	public GridTransform findSystem(String alias) {
		GridTransform ret = findCached(alias);
		
		// Temporary ids are never looked up in the database.
		if (ret != null || CoordOriginWriter.isTemporaryId(alias))
		    return ret;

		int id = findIdByUid(alias);
		if (id >= 0) {
			// The limit "1" reads at most one row, and FILEFMT is column 1 of the projection.
			Cursor cursor = database.get().queryDistinct(true, "Geoids", new String[]{"ID", "FILEFMT"}, 
								"ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
			String value = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(1);
					cursor.close();
				}
				else
					cursor.close();
			}
			// When no row was read, value is still null when it reaches parseFormat.
			GeoidFileFormat fmt = GeoidQueries.parseFormat(value);
			if (fmt != GeoidFileFormat.rs_gmdff_NotValid) {
				GeoidCorrector grid = createSource(fmt, id, alias, true);
				if (grid != null) {
					// Caching the loaded grid lets later lookups of the same name skip the
					// database.
					cache.add(grid);
					ret = grid;
				}
			}
		}

        return ret;
	}
    public GridTransform findCached(String uid) {
        for (GridTransform grid : cache) {
            // The name is compared without regard to case, and the first match in list order wins.
            if (grid.getName().equalsIgnoreCase(uid)) {
                return grid;
            }
        }
        return null;
    }
	public int findIdByUid(String uid) {
		if (uid == null)
			return -1;
		if (uid.isEmpty())
			return -1;
        int ret = -1;

        if (CoordOriginWriter.isTemporaryId(uid))
        	return -1;

        Cursor cursor = database.get().queryDistinct(true, "Geoids", 
        		new String[]{"ID", "UID"}, 
        		"UID = ?", new String[]{uid}, null, null, null, "1");
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // ID is column 0 of the projection; with no matching row the result stays -1.
                ret = cursor.getInt(0);
                cursor.close();
            }
			else
				cursor.close();
        }
        return ret;
	}
	
	@Override
	public boolean hasSystem(int id) {
		return false;
	}

	@Override
	public int indexOf(GridTransform model) {
		return 0;
	}

}
