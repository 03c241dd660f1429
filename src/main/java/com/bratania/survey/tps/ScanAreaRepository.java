/*
 * Process-wide lookup over the TSScanAreas table, used to check whether a scan area name is
 * already held by a row not marked deleted.
 */
package com.bratania.survey.tps;

import android.database.Cursor;

import app.files.SqliteHelper;
import app.project.MainController;

public class ScanAreaRepository
{
	private static ScanAreaRepository instance = null;

	public static synchronized ScanAreaRepository getInstance()
	{
		if (ScanAreaRepository.instance == null)
			ScanAreaRepository.instance = new ScanAreaRepository();
		return ScanAreaRepository.instance;
	}

	/**
	 * Matches names case-insensitively, and the first matching row's ID decides. Example: renaming
	 * area 7 to its own name finds ID 7, which equals ignoreId, so the result is false. A query
	 * error leaves duplicateId at -1 and also yields false.
	 */
	public boolean isNameTaken(final String name, final long ignoreId)
	{
		final SqliteHelper db = MainController.getInstance().getDatabase();

		long duplicateId = -1;

		Cursor cursor = null;

		try
		{
			cursor = db.query("TSScanAreas", null,
					"(UPPER(NAME) = ?) AND (DELETESIGN = 0)",
					new String[] { name.toUpperCase() }, null, null, null);

			if (cursor != null)
			{
				cursor.moveToFirst();

				if (cursor.getCount() > 0)
					duplicateId = cursor.getLong(cursor.getColumnIndex("ID"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return duplicateId >= 0 && duplicateId != ignoreId;
	}
}
