/*
 * Filter for GridIndex.query. Query carries the caller's value and the current supplier, and
 * returning false ends the query.
 */
package spatial;

public interface Filter2 {
	public boolean accept(Query q);
	public final static class Query{
		public Object value    = null;
		public Supplier  supplier = null;

		public Query(Object value) {
			super();
			this.value = value;
		}
	}
}
