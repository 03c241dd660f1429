/*
 * getFieldCount returns 0, getValue returns null for every index and setValue discards its
 * arguments, so subclasses need only implement parse.
 */
package app.parser;

/**
 * Record base senza campi di valore.
 */
public abstract class DefaultRecord extends AbstractRecord {

	public DefaultRecord(MapParser w, int c) {
        super(w, c);
	}

	@Override
	public int getFieldCount() {
		return 0;
	}

	@Override
	public java.lang.String getValue(int n) {
		return null;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
	}
}
