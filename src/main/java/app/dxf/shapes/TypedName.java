/*
 * Pairs a numeric type code with a name.
 */
package app.dxf.shapes;

public class TypedName {
	public int  type;
	public String name;
}
