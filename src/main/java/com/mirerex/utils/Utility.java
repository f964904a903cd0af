/*
 * These helpers keep no state of their own; each one works on the preferences, context, view or
 * file path it is given. The preference getters return "" or 0 for a missing key, and isLoggedUser
 * depends on that int default. APIkeyRequest and showAuthDialog work on the same stored session
 * keys that signing in fills in. compressImage reads the image bounds first, decodes a
 * power-of-two sample through ImageLoadingUtils, scales that to the exact target size, and writes
 * it as a JPEG.
 */
package com.mirerex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.activities.LoginActivity;
import com.mirerex.activities.ZoomViewActivity;
import com.mirerex.models.LoginModel;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the "Mirerex" preference values, the API key request,
 * image sizes and compression, and small view and dialog helpers.
 */
public class Utility {

    private static final String TAG = "-Utility-";

    /**
     * A missing key gives "", so callers cannot tell an unset value from one stored as an empty
     * string.
     */
    public static String fetchSharePrefValue(SharedPreferences pref, String key) {
        return pref.getString(key, "");
    }

    /**
     * A missing key gives 0, so with no stored user, isLoggedUser matches only the id 0.
     */
    public static int fetchIntSharePrefValue(SharedPreferences pref, String key) {
        return pref.getInt(key, 0);
    }

    /**
     * apply updates the in-memory values at once, so later reads see them, and writes to disk in
     * the background.
     */
    public static void storeValueSharePref(SharedPreferences pref, String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Values stored here must be read back with fetchIntSharePrefValue; reading an int key with
     * getString throws ClassCastException.
     */
    public static void storeValueSharePref(SharedPreferences pref, String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    /**
     * Asks the server for the API key and stores it under "KEY" when the reply carries one.
     */
    public static void APIkeyRequest(final SharedPreferences pref, Context context) {
        String url = NetWorkCallRequest.apiUrl() + "api-key.json";
        Response.Listener<LoginModel> listener = new Response.Listener<LoginModel>() {
            @Override
            public void onResponse(LoginModel response) {
                // An empty or missing key in the reply leaves any key stored earlier in place.
                if (response != null && !TextUtils.isEmpty(response.getKEY())) {
                    storeValueSharePref(pref, "KEY", response.getKEY());
                }
            }
        };
        // Failures are only logged, and the caller gets no signal.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(TAG, "APIkeyRequest: error=" + error);
            }
        };
        // The params and headers are empty but not null, so getHeaders sends no headers instead of
        // falling back. With parse set to true, Gson reads the body into LoginModel.
        VolleyNetworkRequest<LoginModel> request = new VolleyNetworkRequest<>(context, url, errorListener, listener,
                new HashMap<String, String>(), null, LoginModel.class, new HashMap<String, String>(), true);
        // The tag lets a screen cancel this request with cancelAll.
        Volley.getInstance(context).addToRequestQueue(request, "api_key_req_tag");
    }

    /**
     * The user the server called unauthorised (401) sees its message; OK drops the stored session
     * and opens login as a new task.
     */
    public static void showAuthDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the session keys are removed; "KEY" stays, so the API key survives
                        // the sign-out.
                        context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE).edit()
                                .remove("ACCESS_TOKEN").remove("UserId").remove("UserName").apply();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK lets a context that is not an activity start the screen, and
                        // CLEAR_TASK drops the old screens so Back cannot return to them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public static boolean isLoggedUser(SharedPreferences pref, int userId) {
        return fetchIntSharePrefValue(pref, "UserId") == userId;
    }

    /**
     * Multiplies dp by the display density and rounds. For example, 10 dp at density 2.625 is
     * 26.25, which becomes 26 px.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale is; for example, 1.5
     * becomes "1.50".
     */
    public static String getTwoDecimalFomate(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * With nothing in focus there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Opens the full-screen image; ZoomViewActivity reads the two urls from these extras.
     */
    public static void zoomView(Context context, String thumbUrl, String url) {
        Intent intent = new Intent(context, ZoomViewActivity.class);
        intent.putExtra("ZoomThumbUrl", thumbUrl);
        intent.putExtra("ZoomUrl", url);
        context.startActivity(intent);
    }

    /**
     * Width and height of the image at the uri's path, in that order.
     */
    public static ArrayList<Integer> getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded and no pixels are allocated, so this stays cheap on large
        // photos; an unreadable file leaves the sizes non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        ArrayList<Integer> size = new ArrayList<>();
        size.add(options.outWidth);
        size.add(options.outHeight);
        return size;
    }

    /**
     * Writes the image at path (a file path or file uri) as a JPEG named fileName in directory,
     * scaled down to fit maxWidth by maxHeight. Returns the new file's path, or null on failure.
     */
    public static String compressImage(String path, ImageLoadingUtils imageLoadingUtils, String directory,
                                       String fileName, float maxWidth, float maxHeight) {
        String filePath = Uri.parse(path).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Non-positive bounds mean the file is missing or is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The scale is capped at 1, so images are never enlarged. Taking the smaller ratio keeps
        // the aspect ratio: 4000x3000 with a 1200x1200 limit gives min(0.3, 0.4) = 0.3, so the
        // target is 1200x900.
        float scale = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        // The floor of 1 stops a very thin image from rounding to a zero size, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        // For 4000x3000 to 1200x900: halving gives 2000x1500, which still covers the target, so
        // the sample becomes 2; halving again gives 1000 < 1200, so the sample stays 2 and the
        // decode is about 2000x1500.
        options.inSampleSize = imageLoadingUtils.calculateInSampleSize(options, width, height);
        // This flag must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(filePath, options);
        if (sampled == null) {
            return null;
        }
        // Sampling only gets within a power of two of the target; this filtered scale brings the
        // bitmap to the exact width and height.
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        File dir = new File(directory);
        // The return value is not checked; if the folder cannot be made, the stream below throws
        // and the method returns null.
        dir.mkdirs();
        File out = new File(dir, fileName);
        try {
            FileOutputStream stream = new FileOutputStream(out);
            // JPEG at quality 80, whatever the source format was.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            AppLog.e(TAG, "compressImage: " + e);
            return null;
        }
    }
}
