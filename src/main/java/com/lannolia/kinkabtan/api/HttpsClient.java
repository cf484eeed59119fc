package com.lannolia.kinkabtan.api;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Gives HttpRequest a new client for each request. Its default schemes do http and https; https
 * trusts the certificates that the JVM trusts.
 */
public class HttpsClient {
    public static DefaultHttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}
