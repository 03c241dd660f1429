/*
 * Declares access to a primary ProjectionHost, a ProjectionHost looked up by a string, string
 * resolution and a ProjectionContext.
 */
package geodesy2;

public interface ResourceSource {
	 String resolveName(String paramString);

	  ProjectionHost primary();

	  ProjectionHost lookup(String paramString);

	  ProjectionContext settings();
}
