package app.dataio;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.files.SqliteHelper;

import com.bratania.base.UnitUtils;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;

import java.util.Locale;

import project.store.PointDatabase;

import survey.store.RecordBuffer;

import text.StringFormat;

/**
 * Export points to file.
 */
public class PointExporter extends RecordBuffer {

	public PointExporter(String lineSep) {
		
		super(lineSep, null);
	}
	
	/**
	 * Returns false if the helper is missing or closed or the output cannot be opened. Errors
	 * while reading rows are printed, and the method then returns false.
	 */
	public boolean exportPoints(Context context, SqliteHelper helper, String fileName) {
		
        if (helper == null || !helper.isOpen())
        	return false;

        Cursor cursor = null;
        boolean failed = false;
        
    	if (!open(context, fileName, null))
    		return false;

        try {
        	try {
        		cursor = PointDatabase.queryPoints(helper);

        		if (cursor != null) {
        			
                    while (cursor.moveToNext()) {
                    	
                    	PointRecord record = new PointRecord();
                    	record.loadFromCursor(cursor, null);
                    	
                		if (PointTypeFilter.isPointVisible(1, record)) {
                         	
                        	// Spaces in names become underscores so each line stays
                        	// space-separated. The columns are written as dy, dx, then dh.
                        	addQuoted(StringFormat.formatWithLocale(
                    			Locale.ENGLISH, 
                    			"%s %12.2f %12.2f %11.3f ", 
                    			record.name.replace(' ', '_'),
                    			UnitUtils.toDisplayLength(record.localOffset.getDy()),
                    			UnitUtils.toDisplayLength(record.localOffset.getDx()),
                    			UnitUtils.toDisplayLength(record.localOffset.getDh())));
                        	
                        	commitIfFull(100);
                		}
                    }
        		}
        	} 
        	catch (Exception ex) {
        		
        		ex.printStackTrace();
        		failed = true;
        	}
        	finally {

            	// The cursor is closed in finally, before close, so it is released even when
            	// reading a row fails.
            	if (cursor != null)
            		cursor.close();
        	}

        	close(context);
        }
        catch (SQLException ex) {
        	
        	return false;
        }
    	
    	return !failed;
	}
}
