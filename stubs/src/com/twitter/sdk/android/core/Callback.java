// Stand-in for the Twitter Kit sign-in client (not served here): callback of an authorize call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
