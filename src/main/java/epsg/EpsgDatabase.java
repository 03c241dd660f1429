package epsg;

import android.app.Application;
import android.util.Log;

import app.files.FileUtils;
import app.files.SqliteHelper;

import java.io.Closeable;
import java.io.File;

/**
 * Manages the EPSG.db3 SQLite file in a given directory. create opens it through SqliteHelper,
 * runScripts fills it from the table and data SQL scripts, and close releases it. runScripts
 * returns false until create has assigned a database.
 */
public class EpsgDatabase implements Closeable
{
	public EpsgDatabase(Application context, String databaseRoot)
	{
		this.context = context;
		this.databaseDir = databaseRoot;
		
		// Ensures a trailing separator, so "/data/epsg" yields "/data/epsg/EPSG.db3".
		if (!this.databaseDir.endsWith(File.separator))
			this.databaseDir += File.separator;
		
		this.database = null;
	}
	
	private final Application context;
	private SqliteHelper database;
	private String databaseDir;
	
	public boolean create()
	{
		try
		{
			final String filePath = this.databaseDir + "EPSG.db3";
			this.database = new SqliteHelper();
			// Success means openDatabase returned exactly 1; any other code or an exception yields
			// false, with the helper still assigned.
			return (this.database.openDatabase(this.context, filePath, false) == 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public boolean exists()
	{
		return FileUtils.isExistingFile(databaseDir + "EPSG.db3");
	}
	
	public boolean runScripts()
	{
		boolean success = (database != null && SqliteHelper.checkState2(database, 3));
		
		if (success)
		{
			try
			{
				EpsgScriptRunner epsgScriptRunner = new EpsgScriptRunner(context, database, databaseDir);
				
				String scriptingFolder = "epsgscripts";
				
				String scriptFileName = "MySQL_Table_Script.sql".toLowerCase();
				Log.i("EPSGCrt", "Running MySQL_Table_Script.sql");
				// The table script is split at ";" and the data script at ");". Because of &=, the
				// data script still runs after a table failure, but the result stays false.
				success &= epsgScriptRunner.runScript(scriptingFolder, scriptFileName, ";");
				
				scriptFileName = "MySQL_Data_Script.sql".toLowerCase();
				Log.i("EPSGCrt", "Running MySQL_Data_Script.sql");
				success &= epsgScriptRunner.runScript(scriptingFolder, scriptFileName, ");");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	@Override
	public void close()
	{
		try
		{
			if (database != null)
			{
				database.close();
				database = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Closes the database on finalization in case close was never called.
		super.finalize();
		FileUtils.closeQuietly(this);
	}
}
