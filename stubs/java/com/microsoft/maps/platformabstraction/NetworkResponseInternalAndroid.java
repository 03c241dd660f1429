package com.microsoft.maps.platformabstraction;

/** Stand-in for the Bing Maps SDK (not served): the result of one HTTP request. */
public class NetworkResponseInternalAndroid {
    public final String url;
    public final byte[] data;
    public final long expiration;
    public final String contentType;
    public final String error;
    public final int statusCode;

    public NetworkResponseInternalAndroid(String url, byte[] data, long expiration, String contentType, String error, int statusCode) {
        this.url = url;
        this.data = data;
        this.expiration = expiration;
        this.contentType = contentType;
        this.error = error;
        this.statusCode = statusCode;
    }
}
