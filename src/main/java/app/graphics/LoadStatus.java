/*
 * Outcome codes returned by loaders such as GeoFileLoader.
 */
package app.graphics;

public enum LoadStatus {
	successful,
	successfulButGeoRefNotFound,
	geoRefDataFileNotFound,
	notFound,
	typeFileUnknown,
	incompleteContentsData,
	contentError,
	databaseError,
	unknown
}
