/*
 * Serializable bean that holds the properties of one grid entry, all as plain strings. It is
 * filled through setters after the no-argument constructor and read back through getters.
 */
package geo.gridshift;

import java.io.Serializable;

public class GridEntry implements Serializable {

	/**
	 * Every field is kept as unparsed, unvalidated text, including values such as offset, scale
	 * and unit, so any numeric conversion is left to the caller.
	 */
	private String title;
	private String description;
	private String offset;
	private String kind;
	private String type;
	private String scale;
	private String region;
	private String unit;
	private String code;
	private String owner;
	private String label;
	private String note;
	private String key;
	
	
	/**
	 * Leaves every field null, so each getter returns null until the matching setter has been
	 * called.
	 */
	public GridEntry() {
		super();
	}


	public String getOwner() {
		return owner;
	}


	public String getOffset() {
		return offset;
	}


	public String getRegion() {
		return region;
	}


	public String getKind() {
		return kind;
	}


	public String getUnit() {
		return unit;
	}


	public String getKey() {
		return key;
	}


	public String getNote() {
		return note;
	}


	public String getCode() {
		return code;
	}


	public String getTitle() {
		return title;
	}


	public String getType() {
		return type;
	}


	public void setOwner(String owner) {
		this.owner = owner;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public void setUnit(String unit) {
		this.unit = unit;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public void setScale(String scale) {
		this.scale = scale;
	}


	public void setKind(String kind) {
		this.kind = kind;
	}


	public void setType(String type) {
		this.type = type;
	}


	public void setOffset(String offset) {
		this.offset = offset;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setNote(String note) {
		this.note = note;
	}


	public void setKey(String key) {
		this.key = key;
	}
	
}
