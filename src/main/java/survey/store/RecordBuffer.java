/*
 * Buffers text cells per table and writes them to the log file when committed or when the file
 * closes. Without table names there is a single table, which can be flushed on demand or once a
 * given size is reached. With names, cells go to whichever table selectTable picked and are
 * written only at close, table by table. Quoted cells go through writeLine and plain ones through
 * write.
 */
package survey.store;

import android.content.Context;
import android.database.Cursor;

import app.files.SqliteHelper;
import app.io.FileLog;
import com.bratania.survey.record.SurveyRecord;
import project.store.PointDatabase;

import java.util.ArrayList;

public class RecordBuffer extends FileLog {

	/**
	 * The quoted flag picks writeLine over write at flush time.
	 */
	private final static class Cell {
		public String text; // value
		public boolean quoted; // or plain
		public Cell(String text, boolean quoted) {
			this.text = text;
			this.quoted = quoted;
		}
	}

	/**
	 * The cells list is reused between flushes: count marks how many entries are live, and entries
	 * past count are stale and get overwritten by the next add.
	 */
	private final static class Table {
		public ArrayList<Cell> cells; // value
		public String name;
		public int count;

		public Table(String name) {
			this.name = name != null ? name : "";
			this.cells = new ArrayList<Cell>(8);
			this.count = 0;
		}
	}

	final private boolean multiTable; // true only if tables are specified
	final private ArrayList<Table> tables;

	/**
	 * Receives addQuoted and addPlain; it starts as the single table or the first named one.
	 */
	private Table currentTable;

	protected RecordBuffer(String logname, String[] tableNames) {
		super(logname);
		// An empty array behaves like null and yields one table named fullfile.
		multiTable = tableNames != null && tableNames.length>0;
		tables = new ArrayList<Table>();
		if (!multiTable) {
			currentTable = new Table("fullfile");
			tables.add(currentTable);
		} else {
			for (String name : tableNames) {
				tables.add(new Table(name));
			}
			// Duplicate names are all kept, but selectTable only ever reaches the first.
			currentTable = tables.get(0);
		}
	}

	public boolean openDatabase(Context ctx, String filenameBase) {
		return openFile(ctx, filenameBase, null);
	}

	public static SurveyRecord loadRecord(SqliteHelper sql, String note) {
		return PointDatabase.findRecordById(sql, note);
	}

	protected static Cursor queryCursor(SqliteHelper sql) {
		return PointDatabase.queryPoints(sql);
	}

	public boolean selectTable(String name) {
		// Matching ignores case. It returns false in single-table mode or when no name matches,
		// leaving currentTable unchanged.
		if (!multiTable) return false;
		for (Table e : tables) {
			if (e.name.equalsIgnoreCase(name)) {
				currentTable = e;
				return true;
			}
		}
		return false;
	}

	public int addQuoted(String text) {
		int size = currentTable.cells.size();
		// Example: after a flush count is 0 while size may be 5, so the next cell overwrites slot
		// 0 instead of appending a sixth.
		if (currentTable.count == size) {
			currentTable.cells.add(new Cell(text, true));
		} else {
			currentTable.cells.set(currentTable.count, new Cell(text, true));
		}
		// Returns the live cell count of the current table after this add.
		return ++currentTable.count;
	}

	public int addPlain(String text) {
		int size = currentTable.cells.size();
		if (currentTable.count == size) {
			currentTable.cells.add(new Cell(text, false));
		} else {
			currentTable.cells.set(currentTable.count, new Cell(text, false));
		}
		return ++currentTable.count;
	}

	private boolean flushTable(Table table) {
		for (int k=0; k<table.count; k++) {
			Cell c = table.cells.get(k);
			if (c.quoted) {
				writeLine(c.text);
			} else {
				write(c.text);
			}
			// Flushed cells get a placeholder text but stay in the list for reuse.
			c.text = "?";
		}
		table.count = 0;
		return true;
	}

	/**
	 * Writes the pending cells as the file closes. In multi-table mode every table is written in
	 * constructor order; in single-table mode only the current table is written.
	 */
	@Override
	protected void beforeClose() {

		// default if no table name is provided
		if (multiTable) {
			for (Table e : tables) {
				flushTable(e);
			}
		} else {
			commitCurrent();
		}
	}

	protected boolean commitCurrent() {
		// Named tables cannot be committed early; only beforeClose writes them.
		if (multiTable) return false;
		flushTable(currentTable);
		return true;
	}

	protected boolean commitIfFull(int size) {
		if (multiTable) return false;
		// Example: commitIfFull(3) with two live cells returns false and keeps them; with three or
		// more it flushes them all.
		if (currentTable.count < size) return false;
		return commitCurrent();
	}

	public boolean attach(Context ctx) {
		// Reports whether the file is already open; it does not open it.
		return isOpen();
	}

	public boolean openFile(Context ctx, String filenameBase, String referenceExtension) {
		return open(ctx, filenameBase, null);
	}

}
