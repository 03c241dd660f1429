/*
 * Static helpers that create a SQLite table for coordinate conversion values when it is absent,
 * map a model file's extension to a GeoidFileFormat value, close resources without checked
 * exceptions, and read a raw Android resource as text. readResourceAsText relies on closeQuietly
 * to release its reader.
 */
package app.util;

import android.content.res.Resources;
import android.util.Log;

import app.files.FileUtils;
import app.files.SqliteHelper;
import com.bratania.stxrefsys.GeoidFileFormat;
import log.Log2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GeoUtil {


	/**
	 * Returns true in every case, including when the helper is not open and no table is created.
	 */
	public static boolean ensureNetCoordinateTable(SqliteHelper sqliteHelper) {
		if (!sqliteHelper.tableExists("NetCoordinateConvert")) {
			if (sqliteHelper.isOpen()) {
				sqliteHelper.execute("CREATE TABLE ["
						+ "NetCoordinateConvert"
						+ "] ([ID] CHAR PRIMARY KEY," + "[DatumName] CHAR,"
						+ "[DeviationValue] DOUBLE,"
						+ "[ArgValue] DOUBLE"
						+ ");");

			}
		}
		return true;

	}



	/**
	 * Extensions are compared case-sensitively, except ".xml", which is matched ignoring case.
	 */
	public static GeoidFileFormat formatFromExtension(String externalModelFilePath) {
		GeoidFileFormat modelFormat = GeoidFileFormat.rs_gmdff_NotValid;
		String ext = FileUtils.getFileExtension(externalModelFilePath, true);
		if (ext.equals(".ugf"))
			modelFormat = GeoidFileFormat.rs_gmdff_UniStrongUGF;
		else if (ext.equals(".ggf"))
			modelFormat = GeoidFileFormat.rs_gmdff_TrimbleGGF;
		else if (ext.equals(".gsf"))
			modelFormat = GeoidFileFormat.rs_gmdff_CarlsonGSF;
		else if (ext.equals(".mnt"))
			modelFormat = GeoidFileFormat.rs_gmdff_FranceMNT;
		else if (ext.equals(".llu"))
			modelFormat = GeoidFileFormat.rs_gmdff_LLU;
		else if (ext.equals(".byn"))
			modelFormat = GeoidFileFormat.rs_gmdff_BYN;
		else if (ext.equals(".asc") || ext.equals(".agr"))
			modelFormat = GeoidFileFormat.rs_gmdff_ASC;
		else if (ext.equals(".isg"))
			modelFormat = GeoidFileFormat.rs_gmdff_ISG;
		else if (ext.equals(".gtx"))
			modelFormat = GeoidFileFormat.rs_gmdff_GTX;
		else if (ext.equals(".geo"))
			modelFormat = GeoidFileFormat.rs_gmdff_HYPACKGEO;
		else if (ext.equals(".gff"))
			modelFormat = GeoidFileFormat.rs_gmdff_TopconGFF;
		// .xml and .cubeafolder stay not valid but are not reported
		else if (!ext.equalsIgnoreCase(".xml") && !ext.equals(".cubeafolder")) {
			// Any other extension is logged here, and the result stays rs_gmdff_NotValid.
			Log.d("RSGdMFFU", "Unrecognised geoid file format: "
					+ externalModelFilePath);
		}
		return modelFormat;
	}





	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}

		} catch (RuntimeException rethrown) {
			// Only checked exceptions from close are dropped; runtime exceptions still reach the
			// caller.
			throw rethrown;

		} catch (Exception ignored) {
		}
	}

	public static String readResourceAsText(Resources resources, int resourceId) throws IOException {
		if (resources == null) {
			throw new IllegalArgumentException(Log2.logMessage(6, "WWUtil",
					"readResourceAsText", "missingResources"));
		}

		BufferedReader r = null;
		try {
			InputStream inputStream = resources.openRawResource(resourceId);
			// InputStreamReader decodes with the platform default charset.
			r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line;
			// Each line gets '\n' appended, so "a\r\nb" becomes "a\nb\n", and any non-empty result
			// ends with a newline.
			while ((line = r.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
			return sb.toString();
		} finally {
			// Closing the BufferedReader also closes the resource stream, and this runs even when
			// reading throws.
			GeoUtil.closeQuietly(r);
		}
	}


}
