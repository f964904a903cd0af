// Stand-in for the Twitter Kit sign-in client (not served here): result handed to a Callback.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
