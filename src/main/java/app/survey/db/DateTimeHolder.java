/*
 * Maps Journal table rows to and from JournalTable.JournalRecord. The constructor resolves all 34
 * column positions once per cursor; readRecord then copies each column the cursor has from its
 * current row into a record the caller supplies. toContentValues goes the other way, building the
 * values to write from a record under the same column names. It is static and needs no cursor, so
 * the two directions are independent of each other.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Column indexes of the Journal table (JournalTable.journalColumns) in a cursor, and the row values
 * of a JournalRecord. A column missing from the cursor is left out when reading.
 */
public final class DateTimeHolder {
    /**
     * Each index is -1 when the cursor lacks that column, which readRecord treats as absent; build
     * this from the same cursor that readRecord later reads.
     */
    public final int idColumn;
    public final int actionClassColumn;
    public final int actionTypeColumn;
    public final int deletedColumn;
    public final int actionDescrColumn;
    public final int utcDateColumn;
    public final int utcTimeColumn;
    public final int linkedActionRecIdColumn;
    public final int mainPointIdColumn;
    public final int paramS1Column;
    public final int paramS2Column;
    public final int paramS3Column;
    public final int paramS4Column;
    public final int paramF1Column;
    public final int paramF2Column;
    public final int paramF3Column;
    public final int paramF4Column;
    public final int paramF5Column;
    public final int paramF6Column;
    public final int paramF7Column;
    public final int paramF8Column;
    public final int paramF9Column;
    public final int paramF10Column;
    public final int paramF11Column;
    public final int paramF12Column;
    public final int paramF13Column;
    public final int paramF14Column;
    public final int paramF15Column;
    public final int paramF16Column;
    public final int infoFlagsColumn;
    public final int paramL1Column;
    public final int paramL2Column;
    public final int paramL3Column;
    public final int paramL4Column;

    public DateTimeHolder(Cursor cursor) {
        // getColumnIndex returns -1 for a missing name, so a query that selects only some columns
        // still constructs without error.
        idColumn = cursor.getColumnIndex("ID");
        actionClassColumn = cursor.getColumnIndex("ActionClass");
        actionTypeColumn = cursor.getColumnIndex("ActionType");
        deletedColumn = cursor.getColumnIndex("Deleted");
        actionDescrColumn = cursor.getColumnIndex("ActionDescr");
        utcDateColumn = cursor.getColumnIndex("UTCDate");
        utcTimeColumn = cursor.getColumnIndex("UTCTime");
        linkedActionRecIdColumn = cursor.getColumnIndex("LinkedActionRecID");
        mainPointIdColumn = cursor.getColumnIndex("MainPointID");
        paramS1Column = cursor.getColumnIndex("ParamS1");
        paramS2Column = cursor.getColumnIndex("ParamS2");
        paramS3Column = cursor.getColumnIndex("ParamS3");
        paramS4Column = cursor.getColumnIndex("ParamS4");
        paramF1Column = cursor.getColumnIndex("ParamF1");
        paramF2Column = cursor.getColumnIndex("ParamF2");
        paramF3Column = cursor.getColumnIndex("ParamF3");
        paramF4Column = cursor.getColumnIndex("ParamF4");
        paramF5Column = cursor.getColumnIndex("ParamF5");
        paramF6Column = cursor.getColumnIndex("ParamF6");
        paramF7Column = cursor.getColumnIndex("ParamF7");
        paramF8Column = cursor.getColumnIndex("ParamF8");
        paramF9Column = cursor.getColumnIndex("ParamF9");
        paramF10Column = cursor.getColumnIndex("ParamF10");
        paramF11Column = cursor.getColumnIndex("ParamF11");
        paramF12Column = cursor.getColumnIndex("ParamF12");
        paramF13Column = cursor.getColumnIndex("ParamF13");
        paramF14Column = cursor.getColumnIndex("ParamF14");
        paramF15Column = cursor.getColumnIndex("ParamF15");
        paramF16Column = cursor.getColumnIndex("ParamF16");
        infoFlagsColumn = cursor.getColumnIndex("InfoFlags");
        paramL1Column = cursor.getColumnIndex("ParamL1");
        paramL2Column = cursor.getColumnIndex("ParamL2");
        paramL3Column = cursor.getColumnIndex("ParamL3");
        paramL4Column = cursor.getColumnIndex("ParamL4");
    }

    /** The values of every column but ID. */
    public static ContentValues toContentValues(JournalTable.JournalRecord record) {
        // ID is left out, so the values carry no id; every other column name matches the one the
        // constructor looks up, so a record written here reads back through readRecord field for
        // field.
        ContentValues values = new ContentValues();
        values.put("ActionClass", record.actionClass);
        values.put("ActionType", record.actionType);
        // Stored through the boolean put; readRecord turns the stored int back with != 0.
        values.put("Deleted", record.deleted);
        values.put("ActionDescr", record.actionDescr);
        values.put("UTCDate", record.utcDate);
        values.put("UTCTime", record.utcTime);
        values.put("LinkedActionRecID", record.linkedActionRecId);
        values.put("MainPointID", record.mainPointId);
        values.put("ParamS1", record.paramS1);
        values.put("ParamS2", record.paramS2);
        values.put("ParamS3", record.paramS3);
        values.put("ParamS4", record.paramS4);
        values.put("ParamF1", record.paramF1);
        values.put("ParamF2", record.paramF2);
        values.put("ParamF3", record.paramF3);
        values.put("ParamF4", record.paramF4);
        values.put("ParamF5", record.paramF5);
        values.put("ParamF6", record.paramF6);
        values.put("ParamF7", record.paramF7);
        values.put("ParamF8", record.paramF8);
        values.put("ParamF9", record.paramF9);
        values.put("ParamF10", record.paramF10);
        values.put("ParamF11", record.paramF11);
        values.put("ParamF12", record.paramF12);
        values.put("ParamF13", record.paramF13);
        values.put("ParamF14", record.paramF14);
        values.put("ParamF15", record.paramF15);
        values.put("ParamF16", record.paramF16);
        values.put("InfoFlags", record.infoFlags);
        values.put("ParamL1", record.paramL1);
        values.put("ParamL2", record.paramL2);
        values.put("ParamL3", record.paramL3);
        values.put("ParamL4", record.paramL4);
        return values;
    }

    /** Fills record from the cursor's current row. */
    public JournalTable.JournalRecord readRecord(Cursor cursor, JournalTable.JournalRecord record) {
        // The cursor must already sit on a row, as this never moves it. Fields whose column is
        // missing keep whatever the passed record held, so with a partial query a record reused
        // across rows keeps earlier values in those fields.
        if (idColumn >= 0) record.id = cursor.getInt(idColumn);
        if (actionClassColumn >= 0) record.actionClass = cursor.getInt(actionClassColumn);
        if (actionTypeColumn >= 0) record.actionType = cursor.getInt(actionTypeColumn);
        // Any nonzero stored value reads as true; for example 1 or 2 gives true and 0 gives false.
        if (deletedColumn >= 0) record.deleted = cursor.getInt(deletedColumn) != 0;
        if (actionDescrColumn >= 0) record.actionDescr = cursor.getString(actionDescrColumn);
        // UTCDate and UTCTime are text in both directions: read with getString here and written
        // from the record's values in toContentValues.
        if (utcDateColumn >= 0) record.utcDate = cursor.getString(utcDateColumn);
        if (utcTimeColumn >= 0) record.utcTime = cursor.getString(utcTimeColumn);
        if (linkedActionRecIdColumn >= 0) record.linkedActionRecId = cursor.getInt(linkedActionRecIdColumn);
        if (mainPointIdColumn >= 0) record.mainPointId = cursor.getInt(mainPointIdColumn);
        if (paramS1Column >= 0) record.paramS1 = cursor.getString(paramS1Column);
        if (paramS2Column >= 0) record.paramS2 = cursor.getString(paramS2Column);
        if (paramS3Column >= 0) record.paramS3 = cursor.getString(paramS3Column);
        if (paramS4Column >= 0) record.paramS4 = cursor.getString(paramS4Column);
        if (paramF1Column >= 0) record.paramF1 = cursor.getDouble(paramF1Column);
        if (paramF2Column >= 0) record.paramF2 = cursor.getDouble(paramF2Column);
        if (paramF3Column >= 0) record.paramF3 = cursor.getDouble(paramF3Column);
        if (paramF4Column >= 0) record.paramF4 = cursor.getDouble(paramF4Column);
        if (paramF5Column >= 0) record.paramF5 = cursor.getDouble(paramF5Column);
        if (paramF6Column >= 0) record.paramF6 = cursor.getDouble(paramF6Column);
        if (paramF7Column >= 0) record.paramF7 = cursor.getDouble(paramF7Column);
        if (paramF8Column >= 0) record.paramF8 = cursor.getDouble(paramF8Column);
        if (paramF9Column >= 0) record.paramF9 = cursor.getDouble(paramF9Column);
        if (paramF10Column >= 0) record.paramF10 = cursor.getDouble(paramF10Column);
        if (paramF11Column >= 0) record.paramF11 = cursor.getDouble(paramF11Column);
        if (paramF12Column >= 0) record.paramF12 = cursor.getDouble(paramF12Column);
        if (paramF13Column >= 0) record.paramF13 = cursor.getDouble(paramF13Column);
        if (paramF14Column >= 0) record.paramF14 = cursor.getDouble(paramF14Column);
        if (paramF15Column >= 0) record.paramF15 = cursor.getDouble(paramF15Column);
        if (paramF16Column >= 0) record.paramF16 = cursor.getDouble(paramF16Column);
        if (infoFlagsColumn >= 0) record.infoFlags = cursor.getInt(infoFlagsColumn);
        // Read with getLong, so the full 64-bit stored value is kept, while ID and the other id
        // columns above go through getInt.
        if (paramL1Column >= 0) record.paramL1 = cursor.getLong(paramL1Column);
        if (paramL2Column >= 0) record.paramL2 = cursor.getLong(paramL2Column);
        if (paramL3Column >= 0) record.paramL3 = cursor.getLong(paramL3Column);
        if (paramL4Column >= 0) record.paramL4 = cursor.getLong(paramL4Column);
        // Returns the same record it was given, so the caller may assign the result or ignore it.
        return record;
    }
}
