/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the outcome as a
 * NetworkResponseInternalAndroid rather than throwing. processNetworkRequest writes a body only
 * for a non-empty POST, reads the whole response through readInputStream and takes the charset
 * from Content-Type. On an exception it tries to read the status code and error stream to build a
 * message, and the connection is disconnected on every path.
 */
package com.microsoft.maps.platformabstraction;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class NetworkHttpClient {
    private static final int BufferSize = 4096;

    /**
     * Reads until read returns zero or less, with the buffer presized to sizeHint when one is
     * given. An EOFException after the first chunk ends the loop normally, and any other
     * IOException there gives null; an IOException on the first read propagates to the caller.
     */
    private static byte[] readInputStream(InputStream inputStream, int sizeHint) throws IOException {
        ByteArrayOutputStream out = sizeHint != -1 ? new ByteArrayOutputStream(sizeHint) : new ByteArrayOutputStream();
        byte[] buffer = new byte[BufferSize];
        int lastRead = inputStream.read(buffer);
        while (lastRead > 0) {
            out.write(buffer, 0, lastRead);
            try {
                lastRead = inputStream.read(buffer);
            } catch (EOFException ignored) {
                lastRead = -1;
            } catch (IOException e) {
                return null;
            }
        }

        return out.toByteArray();
    }

    private static boolean isHttpError(int result) {
        // Only 2xx codes count as success: 204 passes, while 304 and 404 are errors.
        return result < 200 || result >= 300;
    }

    public static NetworkResponseInternalAndroid processNetworkRequest(String url, String method, HttpHeader[] headers, byte[] body, int timeout) {
        byte[] responseData = null;
        int statusCode = -1;
        long expiration = 0;
        String contentType = null;
        String errorString = null;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod(method);

            // On API 19 and lower, asking for identity encoding turns off compressed responses.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
            }

            for (HttpHeader header : headers) {
                urlConnection.setRequestProperty(header.getHeaderName(), header.getHeaderValue());
            }

            if (method.equals("POST") && body != null && body.length > 0) {
                urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
                urlConnection.setDoOutput(true);

                OutputStream out = urlConnection.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            InputStream inputStream = urlConnection.getInputStream();
            // getContentLength returns -1 when the length is unknown, which readInputStream treats
            // as no size hint.
            int contentLength = urlConnection.getContentLength();
            try {
                responseData = readInputStream(inputStream, contentLength);
            } finally {
                inputStream.close();
            }

            String contentTypeHeader = urlConnection.getContentType();
            if (contentTypeHeader != null) {
                String charsetBegin = "charset=";
                // Everything after "charset=" is kept, so "text/html; charset=utf-8" gives
                // "utf-8". contentType holds only this part, and it stays null when there is no
                // charset.
                int charsetOffset = contentTypeHeader.indexOf(charsetBegin);

                if (charsetOffset != -1) {
                    contentType = contentTypeHeader.substring(charsetOffset + charsetBegin.length());
                }
            }

            expiration = urlConnection.getExpiration();

            statusCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            if (urlConnection != null) {
                try {
                    statusCode = urlConnection.getResponseCode();
                    InputStream errorStream = urlConnection.getErrorStream();
                    if (errorStream != null) {
                        try {
                            errorString = new String(readInputStream(errorStream, 1024));
                        } finally {
                            errorStream.close();
                        }
                    }
                    // A non-empty error body or a 2xx status is replaced by a generic message.
                    // Only an error status with an empty or missing body produces, for example,
                    // "HTTP response returned error 500".
                    if ((errorString != null && !errorString.isEmpty()) || !isHttpError(statusCode)) {
                        errorString = new String("Caught exception in NetworkRequestRunnable::run");
                    } else {
                        errorString = new String("HTTP response returned error " + statusCode);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
            // Errors are swallowed too; the caller gets a response without a status code
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached when no body was read and no message was set, for example when the URL failed
        // before a connection existed.
        if (responseData == null && errorString == null) {
            errorString = new String("Unable to read response data");
        }

        return new NetworkResponseInternalAndroid(url, responseData, expiration, contentType, errorString, statusCode);
    }
}
