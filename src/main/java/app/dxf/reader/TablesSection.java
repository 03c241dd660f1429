/*
 * Feeds table records to TableHandler objects registered by record name. Each code 0 other than
 * TABLE and ENDTAB commits the active handler's previous record, then selects the handler for the
 * new one, sets its drawing and resets it.
 */
package app.dxf.reader;

import app.dxf.tables.TableHandler;

import java.util.Hashtable;

public class TablesSection extends  SectionBase implements SectionHost {
	
	private String tableName="";
	private Hashtable tableTypes=new Hashtable();
	private boolean active=false;
	private TableHandler currentTable;
	
	public TablesSection() {
	}
	
	public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
		if (code==0) {
			// ENDTAB commits the last record of the table and turns dispatch off.
			if ("ENDTAB".equals(value.getString())) {
				this.tableName="";
				if (active) {
					currentTable.commit();
					active=false;
				}
			} else if ("TABLE".equals(value.getString())) {
			} else {
				if (active) {
					currentTable.commit();
				}
				tableName=value.getString();
				if (tableTypes.containsKey(tableName)) {
					active=true;
					currentTable=(TableHandler)tableTypes.get(tableName);
					currentTable.setContext(context);
					currentTable.reset();
				} else {
					active=false;
				}
			}
		} else if (active) {
			currentTable.readGroup(code,value, attributes);
		}
	}

	public void finish() {
	}

	public void reset() {
		active=false;
	}

	public String getName() {
		return "TABLES";
	}

	public void register(SectionHost item) {
		TableHandler th = (TableHandler)item;
		// Handlers get their drawing only when selected, not when registered.
		tableTypes.put(th.getTableName(), th);
	}

}
