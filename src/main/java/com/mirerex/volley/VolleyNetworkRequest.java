package com.mirerex.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

/**
 * POST of form params with the given headers. With parse set the reply body is read by Gson into
 * modelClass, otherwise the listener gets the body as a String; a body Gson cannot read goes to
 * the error listener as a ParseError.
 */
public class VolleyNetworkRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Map<String, String> mParams;
    private final Class<T> mModelClass;
    private final Map<String, String> mHeaders;
    private final boolean mParse;

    /**
     * fileParams is never filled in: every caller passes null, so only the form params are sent.
     */
    public VolleyNetworkRequest(Context context, String url, Response.ErrorListener errorListener,
                                Response.Listener<T> listener, Map<String, String> params,
                                Map<String, File> fileParams, Class<T> modelClass,
                                Map<String, String> headers, boolean parse) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
        mModelClass = modelClass;
        mHeaders = headers;
        mParse = parse;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Sent as the POST form body.
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty map is still used as given; only null falls back to Volley's default headers.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Without parse the body is cast unchecked, so T must be String; an empty body gives
            // null from Gson, delivered as a success.
            T result = mParse ? new Gson().fromJson(body, mModelClass) : (T) body;
            // The reply's cache headers are kept with the result.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
