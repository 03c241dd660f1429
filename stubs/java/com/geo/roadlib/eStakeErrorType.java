// Replacement for the road library's stake error codes (the library is not available).
package com.geo.roadlib;

public enum eStakeErrorType {
    SUCCEED,
    ERROR_TYPE_LENGTH_INVALID,
    ERROR_TYPE_LACK_ELEMENT,
    ERROR_TYPE_INVALID_TYPE
}
