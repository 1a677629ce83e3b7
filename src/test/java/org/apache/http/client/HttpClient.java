/*
 * Stand-in for the host: Volley's Volley.newRequestQueue keeps a fallback for Android < 2.3 that
 * names org.apache.http.client.HttpClient (Android's legacy Apache HTTP library), which the
 * Robolectric host lacks, so the class fails to link. Volley takes HurlStack on every API level
 * the SDK runs on and never uses this type; it only has to exist.
 */
package org.apache.http.client;

public interface HttpClient {
}
