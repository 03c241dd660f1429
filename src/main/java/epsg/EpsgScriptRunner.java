package epsg;

import android.app.Application;
import android.util.Log;

import app.assets.DefaultAssetIndex;
import app.files.FileUtils;
import app.files.SqliteHelper;

import util.StringUtils;

import paths.AppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Runs a SQL script file against a SqliteHelper one statement at a time. Trimmed non-empty lines
 * are joined with single spaces until the text ends with the caller's terminator. A few rewrites
 * then adapt the statement for SQLite before it is executed, and errors are logged and skipped.
 */
public class EpsgScriptRunner
{
	public EpsgScriptRunner(Application application, SqliteHelper database, String databaseDir)
	{
		this.database = database;
		
		final DefaultAssetIndex assetIndex = new DefaultAssetIndex(application);
	}
	
	private final SqliteHelper database;
	
	/**
	 * The path is the app name plus the lowercased scriptDir/scriptName. Failed statements are
	 * logged and skipped. A null environment still returns true; a missing or unopenable file
	 * returns false, as does an escaping exception.
	 */
	public boolean runScript(String scriptDir, final String scriptName, final String statementEnd)
	{
		try
		{
			final String scriptPath = scriptDir + "/" + scriptName;
			FileInputStream scriptFile = null;
			
			try
			{
				AppEnvironment environment = AppEnvironment.getInstance();
				if (environment != null)
				{
					String filePath = environment.getAppName() + scriptPath.toLowerCase();
					File f = new File(filePath);
					scriptFile = new FileInputStream(f);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			
			if (scriptFile != null)
			{
				FileUtils.visitLines(scriptFile, (char)0, null, new FileUtils.LineVisitor()
				{
					private String statement = "";
					private final String[] error = new String[] { "" };
					
					@Override
					public boolean visit(int line, String data, Object tag)
					{
						String lineContent = data.trim();
						if (!lineContent.isEmpty())
						{
							// Lines join with one space, so "CREATE TABLE t (" and "id INTEGER);"
							// become "CREATE TABLE t ( id INTEGER);".
							statement += (statement.isEmpty() ? lineContent : StringUtils.concat(" ", lineContent));
							
							// Drops the semicolon after these two phrases, so a terminator of ";"
							// does not end the statement in the middle of that text.
							if (statement.contains("(not to be confused with local easting);"))
								statement = statement.replace("(not to be confused with local easting);", "(not to be confused with local easting)");
							if (statement.contains("(sin changed to asin);"))
								statement = statement.replace("(sin changed to asin);", "(sin changed to asin)");
							
							// An empty terminator runs every line as its own statement; text still
							// unterminated at end of file is never executed.
							if (statementEnd.isEmpty() || statement.endsWith(statementEnd))
							{
								// SQLite does not accept MySQL's AUTO_INCREMENT keyword, so it is
								// removed from column definitions.
								statement = statement.replace("INTEGER NOT NULL AUTO_INCREMENT", "INTEGER NOT NULL");
								// One pass replaces each pair of spaces with one, so four spaces
								// become two, not one.
								statement = statement.replaceAll(" {2}", " ");
								
								if (!database.executeCapturingError(statement, error))
									Log.e("EPSGScrRnr", error[0]);
								
								statement = "";
							}
							
							//else we continue until statementEnd is found
						}
						// Returning true keeps the visitor going to the last line, even after a
						// failed statement.
						return true;
					}
				}, null);
				scriptFile.close();
			}
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
