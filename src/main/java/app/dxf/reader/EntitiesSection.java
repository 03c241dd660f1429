/*
 * Routes the group codes of an entity section to per-type EntityHandler objects registered under
 * their entity names, then adds each finished entity to the drawing.
 */
package app.dxf.reader;

import app.dxf.entities.EntityHandler;
import com.bratania.dxflibjava.parser.ParseException;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;

import java.util.Hashtable;

public class EntitiesSection extends  SectionBase implements SectionHost {
	
	protected Hashtable entityTypes= new Hashtable();
	protected EntityHandler currentEntity = null;
	protected boolean active=false;
	
	public EntitiesSection() {
		super();
	}
	
	public void setContext(Drawing d) {
		this.context=d;
	}
	
	public void onEntity(int code, DxfValue value, DxfAttributes attributes) throws ParseException {
		if (code==0) {
			if (active) {
				// An open handler, one with nested records, gets the code 0 itself; otherwise the
				// current entity is finished before the next one starts.
				if (currentEntity.isOpen()) {
					//send this entity to the entity handler
					currentEntity.onEntity(code,value, attributes);
					return;
				} else {
					flushEntity();
				}
			} 
			// The registered handler object is reused for each entity of its type; unknown types
			// set active false, so their group codes are dropped until the next code 0.
			if (entityTypes.containsKey(value.getString())) {
				currentEntity=(EntityHandler)entityTypes.get(value.getString());
				currentEntity.setContext(context);
				currentEntity.begin();
				active=true;
			} else {
				active=false;
			}
		} else if (active) {
			currentEntity.onEntity(code,value, attributes);
		}
	}

	public void finish() {
		flushEntity();
	}
	
	public void reset() {
		active=false;
	}

	public String getName() {
		return "ENTITIES";
	}

	public void register(SectionHost item) {
		EntityHandler eh=(EntityHandler)item;
		eh.setContext(this.context);
		entityTypes.put(eh.getName(),eh);
	}
	
	protected void flushEntity() {
		if (active) {
			currentEntity.finish();
			Entity e=currentEntity.getEntity();
			context.addEntity(e);
		}
	}
}
