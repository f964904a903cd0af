// Stand-in for the Twitter Kit sign-in client (not served here): the signed-in session; the app
// only passes it on, so it carries nothing.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
