/*
 * Declares one method that maps an input string to a result string.
 */
package geodesy2;

public interface StringTranslator {
    String translate(String input);
    //end translate
}
