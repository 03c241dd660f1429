/*
 * Abstract base that writes a series of doubles as the prefix, then the items joined by the
 * separator, then the suffix. Each item is rendered through NumberFormats.formatDouble with the
 * stored NumberFormat.
 */
package text.format;

import app.util.NumberFormats;

import java.text.FieldPosition;
import java.text.NumberFormat;

public abstract class NumberSeriesFormat<S> {
	
	//--------------------------------------------------------------------------------------------------------
	
    private final String prefix;
    private final String separator;
    private final String suffix;
    private final NumberFormat format;

	//--------------------------------------------------------------------------------------------------------

    protected NumberSeriesFormat(final String prefix, final String suffix, final String separator, final NumberFormat format) {
        // The constructor takes suffix before separator, which differs from the field order;
        // swapping the arguments swaps the roles silently.
        this.prefix = prefix;
        this.suffix = suffix;
        this.separator = separator;
        this.format = format;
    }
    
	//--------------------------------------------------------------------------------------------------------
	
    protected StringBuffer format(final StringBuffer dst, final FieldPosition pos, final double ... items) {
        // The field position is reset to an empty span at 0, and the same pos is then passed to
        // formatDouble for every item.
        pos.setBeginIndex(0);
        pos.setEndIndex(0);
        
        dst.append(prefix);
        // With prefix "(", separator ", " and suffix ")", two items give "(a, b)" and zero items
        // give "()".
        for (int index = 0; index < items.length; index += 1) {
            if (index > 0) dst.append(separator);
            NumberFormats.formatDouble(items[index], format, dst, pos);
        }
        dst.append(suffix);
        return dst;
    }
}
