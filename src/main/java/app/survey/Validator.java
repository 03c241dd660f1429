/*
 * Declares one method, isValid, which takes an int of flags and is declared to return a boolean.
 */
package app.survey;

public class Validator {

	public boolean isValid(int flags) {

		throw null;
	}
}
