/*
 * Generic marker interface that adds nothing beyond Serializable.
 */
package text.format;

import java.io.Serializable;

public interface SerialMarker<S> extends Serializable {
}
