/*
 * Builds a Volley request queue and an image loader over it once per process, then hands both out
 * to callers. The loader fetches through that same queue and checks an in-memory cache first.
 */
package com.velderix.crosspromotiontest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holding one request queue and an image loader, with the loaded images cached in memory.
 */
public class CustomVolleyRequest {
    private static CustomVolleyRequest mInstance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // The application context keeps the queue from holding on to whichever Activity first
        // asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries and keeps at most 20 bitmaps
            // whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Only the first caller's context is used, and later calls return that same instance.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequest(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
