package com.microsoft.maps.platformabstraction;

/** Stand-in for the Bing Maps SDK (not served): one HTTP request header. */
public class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getHeaderName() {
        return name;
    }

    public String getHeaderValue() {
        return value;
    }
}
