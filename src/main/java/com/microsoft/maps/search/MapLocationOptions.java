package com.microsoft.maps.search;

/**
 * The options that specify how to find a location on the map.
 */
public class MapLocationOptions {
    /**
     * Upper bound enforced by setMaxResults.
     */
    private static final int MAX_RESULTS = 20;

    /**
     * Null means "not set". The boxed types keep unset apart from false or 0.
     */
    String mReferenceIpAddress = null;
    String mCulture = null;
    String mRegion = null;
    Boolean mIncludeNeighborhood = null;
    Boolean mIncludeCountryCode = null;
    Boolean mIncludeQueryParse = null;
    Integer mMaxResults = null;
    Integer mIncludeEntityTypes = null;

    /**
     * Initializes a new instance of the {@link MapLocationOptions} class.
     */
    public MapLocationOptions() {
    }

    /**
     * Sets the culture identifier of the calling application.
     *
     * @param cultureIdentifier The culture identifier of the calling application.
     *
     * @return The calling object.
     */
    public MapLocationOptions setCulture(String cultureIdentifier) {
        // A null argument resets the option to unset.
        mCulture = cultureIdentifier;
        return this;
    }

    /**
     * Include country code in response.
     *
     * @param includeCountryCode True if the country code should be included in the response, otherwise false.
     *
     * @return The calling object.
     */
    public MapLocationOptions setIncludeCountryCode(boolean includeCountryCode) {
        mIncludeCountryCode = includeCountryCode;
        return this;
    }

    /**
     * Sets the entity types to include, as a bit mask.
     *
     * @param includeEntityTypes A non-negative bit mask of entity types.
     *
     * @return The calling object.
     */
    public MapLocationOptions setIncludeEntityTypes(int includeEntityTypes) {
        // Zero is accepted.
        if (includeEntityTypes < 0) {
            throw new IllegalArgumentException("includeEntityTypes must be a non-negative value.");
        }

        mIncludeEntityTypes = includeEntityTypes;
        return this;
    }

    /**
     * Sets the entity types to include, one flag per entity type.
     *
     * @param includeAddress True to include addresses.
     * @param includeBusiness True to include businesses.
     * @param includeCountryRegion True to include countries or regions.
     * @param includeBuildings True to include buildings.
     * @param includeIntersections True to include intersections.
     * @param includeSettlements True to include settlements.
     * @param includeNavigationPoints True to include navigation points.
     *
     * @return The calling object.
     */
    public MapLocationOptions setIncludeEntityTypes(boolean includeAddress,
                                                    boolean includeBusiness,
                                                    boolean includeCountryRegion,
                                                    boolean includeBuildings,
                                                    boolean includeIntersections,
                                                    boolean includeSettlements,
                                                    boolean includeNavigationPoints) {
        // Bits: address 1, business 2, country/region 4, buildings 8, intersections 0x10,
        // settlements 0x20, navigation points 0x40. Address plus buildings gives 9, and all seven
        // give 0x7F = 127. The mask is never negative, so the check below always passes.
        int includeEntityTypes = 0;
        if (includeAddress) {
            includeEntityTypes |= 1;
        }
        if (includeBusiness) {
            includeEntityTypes |= 2;
        }
        if (includeCountryRegion) {
            includeEntityTypes |= 4;
        }
        if (includeBuildings) {
            includeEntityTypes |= 8;
        }
        if (includeIntersections) {
            includeEntityTypes |= 0x10;
        }
        if (includeSettlements) {
            includeEntityTypes |= 0x20;
        }
        if (includeNavigationPoints) {
            includeEntityTypes |= 0x40;
        }

        return setIncludeEntityTypes(includeEntityTypes);
    }

    /**
     * Include neighborhood information in response.
     *
     * @param includeNeighborhood True if neighborhood information should be included in the response, otherwise false.
     *
     * @return The calling object.
     */
    public MapLocationOptions setIncludeNeighborhood(boolean includeNeighborhood) {
        mIncludeNeighborhood = includeNeighborhood;
        return this;
    }

    /**
     * Include query parse information in response.
     *
     * @param includeQueryParse True if query parse information should be included in the response, otherwise false.
     *
     * @return The calling object.
     */
    public MapLocationOptions setIncludeQueryParse(boolean includeQueryParse) {
        mIncludeQueryParse = includeQueryParse;
        return this;
    }

    /**
     * The maximum results to return.
     *
     * @param maxResults The maximum results to return.
     *
     * @return The calling object.
     */
    public MapLocationOptions setMaxResults(int maxResults) {
        // Accepts 1 through 20 inclusive.
        if (maxResults < 1 || maxResults > MAX_RESULTS) {
            throw new IllegalArgumentException("maxResults must be a value between 1 and " + Integer.toString(MAX_RESULTS) + ".");
        }

        mMaxResults = maxResults;
        return this;
    }

    /**
     * Specify a reference IP address for location.
     *
     * @param referenceIpAddress The reference IP address.
     *
     * @return The calling object.
     */
    public MapLocationOptions setReferenceIpAddress(String referenceIpAddress) {
        mReferenceIpAddress = referenceIpAddress;
        return this;
    }

    /**
     * Specify the region of your map application.
     *
     * @param region The region of the map application.
     *
     * @return The calling object.
     */
    public MapLocationOptions setRegion(String region) {
        mRegion = region;
        return this;
    }
}
