/*
 * Lazily creates one Volley RequestQueue shared by the whole process, plus an ImageLoader built on
 * it. getInstance builds both on first use from the application context. Callers then add requests
 * to the queue or fetch the loader for images.
 */
package quavivo.newcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley queue, with an ImageLoader that keeps recent bitmaps in memory.
 */
public class MyRequestQueue {

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static MyRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private MyRequestQueue(Context context) {
        // The application context is used so the queue never keeps the activity that first asked
        // for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Without a sizeOf override, LruCache counts entries, so this keeps the 40 most
            // recently used bitmaps whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(40);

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
     * synchronized so two threads asking at once cannot both build a queue; the context is used
     * only on the first call.
     */
    public static synchronized MyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyRequestQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
