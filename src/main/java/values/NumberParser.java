/*
 * Parses numbers with a DecimalFormat using '.' as the decimal separator and a space as the
 * grouping separator, so "1 234.5" gives 1234.5. Any failure, including null text, returns the
 * caller's default. getInstance lazily creates one shared instance.
 */
package values;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/** Skaičių analizatorius: dešimtainis skyriklis yra taškas, tūkstančių skyriklis - tarpas.
*/
public class NumberParser {

	private static NumberParser instance;
	
	private DecimalFormat formatter = new DecimalFormat();
	
	public NumberParser() {
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(decimalFormatSymbols);
	}
	
	public static NumberParser getInstance() {
		if(instance == null)
			instance = new NumberParser();
		return instance;
	}
	
	public double parseNumber(String text, double defaultValue) {
		try {
			// parse reads the longest leading number and ignores the rest: "12.5kg" gives 12.5,
			// while "kg" throws and yields the default.
			return formatter.parse(text).doubleValue();
		} catch (Exception e) {
			return defaultValue;
		}
	}

}
