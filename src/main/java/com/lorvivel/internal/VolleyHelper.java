/*
 * Holds one Volley request queue and an image loader backed by an in-memory bitmap cache, created
 * on the first getInstance call. It also runs requests synchronously on the calling thread.
 * performCachedRequest checks the queue's cache and falls back to performNetworkRequest.
 * performNetworkRequest reaches the queue's private network field and the request's
 * parseNetworkResponse by reflection, writes cacheable results back, and rethrows any failure as a
 * VolleyError.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorvivel.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class VolleyHelper
{
    public static VolleyHelper instance;
    public RequestQueue        requestQueue;
    public ImageLoader         imageLoader;
    public BitmapMemoryCache   imageCache;

    public VolleyHelper(Context context) {
        HttpStack stack;
        // Only API 19 gets a HurlStack with TlsSocketFactory; if building that factory throws, the
        // error is logged and a plain HurlStack is used instead.
        if (Build.VERSION.SDK_INT == 19) {
            try {
                // API 19 uses a stack with a custom socket factory
                stack = new HurlStack(null, new TlsSocketFactory());
            } catch (KeyManagementException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.NETWORK, "VolleyHelper", "setRequestQueue", e);
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.NETWORK, "VolleyHelper", "setRequestQueue", e);
                stack = new HurlStack();
            }

            // Using the application context keeps the queue from holding on to an Activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        } else
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageCache = new BitmapMemoryCache();
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public static final VolleyHelper getInstance(Context context)
    {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        if(instance==null)
        {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public Response<?> performCachedRequest(Request<?> request, boolean ignoreCacheExpiry) throws VolleyError {
        // There are three outcomes. With no entry, the request goes to the network. An expired
        // entry, unless ignoreCacheExpiry is true, also goes to the network with the entry
        // attached. Otherwise the cached data is parsed and returned, or refreshed over the
        // network when soft-expired.
        request.addMarker("cache-queue-take");

        // Attempt to retrieve this item from cache.
        Cache.Entry entry = requestQueue.getCache().get(request.getCacheKey());
        if (entry == null) {
            request.addMarker("cache-miss");
            // Cache miss; perform the request over the network.
            return performNetworkRequest(request);
        }

        // If it is completely expired, just send it to the network.
        if (!ignoreCacheExpiry && entry.isExpired()) {
            request.addMarker("cache-hit-expired");
            request.setCacheEntry(entry);
            return performNetworkRequest(request);
        }

        // We have a cache hit; parse its data.
        request.addMarker("cache-hit");
        Response<?> response = parseResponse(request, new NetworkResponse(entry.data, entry.responseHeaders));
        request.addMarker("cache-hit-parsed");

        if (!ignoreCacheExpiry && entry.refreshNeeded()) {
            // Soft-expired cache hit; refresh the entry over the network.
            request.addMarker("cache-hit-refresh-needed");
            request.setCacheEntry(entry);

            // Mark the response as intermediate.
            response.intermediate = true;

            // On the soft-expired path, the parsed cached response is flagged intermediate, but
            // the caller gets the network response instead.
            return performNetworkRequest(request);

        } else {
            // Fresh cache hit, or expiry is ignored; return the cached response.
            return response;
        }
    }

    public final Response<?> performNetworkRequest(Request<?> request) throws VolleyError {
        // Get a handle of the network
        Network network = null;

        try {
            // getDeclaredField looks only at the runtime class, which here is the plain
            // RequestQueue built in the constructor.
            Field networkField = requestQueue.getClass().getDeclaredField("mNetwork");
            networkField.setAccessible(true);
            Object networkObj = networkField.get(requestQueue);
            network = (Network)networkObj;
        } catch (Exception e)
        {
            // network stays null; the request below then fails with a VolleyError
        }


        Cache cache = requestQueue.getCache();

        try {
            request.addMarker("network-queue-take");

            // Perform the network request.
            NetworkResponse networkResponse = network.performRequest(request);
            request.addMarker("network-http-complete");

            // Parse the response.
            Response<?> response = parseResponse(request, networkResponse);
            request.addMarker("network-parse-complete");

            // Write to cache if applicable.
            if (request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
                request.addMarker("network-cache-written");
            }

            request.markDelivered();
            return response;
        } catch (Exception e) {
            // Every failure is logged and rethrown as a new plain VolleyError with the original as
            // its cause, so the caller never sees the specific subclass. This covers a VolleyError
            // from performRequest and a null network or parse result.
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            VolleyError volleyError = new VolleyError(e);
            throw volleyError;
        }
    }

    public final Response<?> parseResponse(Request<?> request, NetworkResponse networkResponse) {
        try {
            // getDeclaredMethod finds the method only if the request's own class declares it; an
            // inherited parseNetworkResponse is not found, and null is returned.
            Method method = request.getClass().getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
            method.setAccessible(true);
            return (Response<?>)method.invoke(request, networkResponse);
        } catch (Exception e) {
            // In performNetworkRequest, a null result fails at response.cacheEntry, and the catch
            // there turns that into a VolleyError.
            return null;
        }
    }
}
