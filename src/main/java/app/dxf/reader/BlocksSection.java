/*
 * Reads block definitions: BLOCK opens a Block whose name and base point come from the following
 * group codes, and ENDBLK hands it to the drawing. Entities in between reuse the inherited entity
 * parsing, but the overridden flushEntity stores them in the current block instead of the drawing.
 */
package app.dxf.reader;

import app.dxf.tabledata.Block;
import com.bratania.dxflibjava.parser.ParseException;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;

public class BlocksSection extends EntitiesSection {
	
	protected boolean inBlock=false;
	private Block currentBlock;
	
	public BlocksSection() {
	}
	
	public void setContext(Drawing d) {
		context=d;
	}

	public void onEntity(int code, DxfValue value, DxfAttributes attributes) throws ParseException {
		switch (code) {
		case 0: {
			if ("BLOCK".equals(value.getString())) {
				// inBlock stays set until the first entity inside the block begins.
				inBlock=true;
				this.currentBlock=new Block();
			} else if ("ENDBLK".equals(value.getString())) {
				// Flushes the last pending entity into this block first.
				flushEntity();
				context.addBlock(currentBlock);
			} else {
				// Any other code 0 starts an entity, so later codes go to its handler.
				inBlock=false;
				super.onEntity(code, value, attributes);
			}
			break;
		}
			case 2: {
				if (inBlock) {
					currentBlock.setName(value.getString());
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 3: {
				if (inBlock) {
					//This is a secondary Name, ignore?
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 4: {
				if (inBlock) {
					//This is a description, ignore?
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 8:  {
				if (inBlock) {
					//Block layer, ignored
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 10: {
				if (inBlock) {
					// The conversion uses a fixed code of 2, not the group code.
					currentBlock.getBasePoint().setX(value.getDouble(2, attributes));
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 20: {
				if (inBlock) {
					currentBlock.getBasePoint().setY(value.getDouble(2, attributes));
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			case 30: {
				if (inBlock) {
					currentBlock.getBasePoint().setZ(value.getDouble(2, attributes));
				} else {
					super.onEntity(code, value, attributes);
				}
				break;
			}
			default: {
				super.onEntity(code, value, attributes);
			}
		}
	}

	public void reset() {
		super.reset();	
	}

	public String getName() {
		return "BLOCKS";
	}
	
	/**
	 * The inherited code-0 handling calls this too, so each finished entity lands in currentBlock;
	 * clearing active stops a repeat add.
	 */
	protected void flushEntity() {
		if (active) {
			currentEntity.finish();
			Entity e=currentEntity.getEntity();
			currentBlock.addEntity(e);
			active=false;
		}
	}

	public void finish() {
	}
}
