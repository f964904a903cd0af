package com.mirerex.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Holds the one request queue of the app. Requests are tagged so a screen can cancel its own
 * with getRequestQueue().cancelAll(tag).
 */
public class Volley {

    /**
     * Created on the first call; the context of every later call is ignored.
     */
    private static Volley mInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    private Volley(Context context) {
        // The application context keeps the queue from holding on to the calling screen.
        mContext = context.getApplicationContext();
    }

    public static synchronized Volley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Volley(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created lazily, on the first request, and reused after that.
            mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag replaces any tag already on the request.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
