/*
 * Dispatches object records to ObjectHandler instances registered by name; each code 0 finishes
 * the current object, adds it to the drawing as a layer object, and selects the next handler.
 */
package app.dxf.reader;

import app.dxf.objects.ObjectHandler;

import java.util.HashMap;

public class ObjectsSection extends  SectionBase implements SectionHost {
	
	private HashMap objectTypes = new HashMap();
	private boolean active=false;
	private ObjectHandler currentObject;
	
	public ObjectsSection() {
	}
	
	public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
		if (code==0) {
			if (active) {
				currentObject.finish();
				context.addLayerObject(currentObject.getObject());
			}
			if (objectTypes.containsKey(value.getString())) {
				active=true;
				currentObject=(ObjectHandler)objectTypes.get(value.getString());
				currentObject.setContext(context);
				currentObject.begin();
			} else {
				// Unknown object types turn dispatch off until the next code 0.
				active=false;
			}	
		} else if (active) {
			currentObject.onEntity(code,value, attributes);
		}
	}
	
	/**
	 * Adds the last object, which no later code 0 would close.
	 */
	public void finish() {
		if (active) {
			currentObject.finish();
			context.addLayerObject(currentObject.getObject());
		}
	}

	public void reset() {
		active=false;
	}

	public String getName() {
		return "OBJECTS";
	}

	public void register(SectionHost item) {
		ObjectHandler eh=(ObjectHandler)item;
		eh.setContext(context);
		// A later registration with the same name replaces the earlier handler.
		objectTypes.put(eh.getName(),eh);
	}

}
