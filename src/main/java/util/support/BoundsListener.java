/*
 * Callback that receives new left, top, right and bottom bounds as floats.
 */
package util.support;

public interface BoundsListener {
	void onBoundsChanged(float left, float top, float right, float bottom);
}
