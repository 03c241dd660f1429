/*
 * Kinds of map change passed to MapChangeListener.onMapChanged, including None.
 */
package app.map.overlay;

public enum MapChangeType {
	
	None,
	BackgroundMapZoomChanged,
	BackgroundMapBoundsChanged	
}
