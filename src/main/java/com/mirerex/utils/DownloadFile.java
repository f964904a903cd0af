/*
 * Runs a share in two steps. The constructor picks the first media image URL and the text, which
 * is the post description or the magazine title. doInBackground downloads that image off the main
 * thread into a new file. onPostExecute runs back on the main thread and either sends the file to
 * the Twitter app or decodes it and passes the bitmap to FacebookHelper.sharePhoto. A null file
 * from any step ends in a toast and no share.
 */
package com.mirerex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mirerex.models.ExposureListModel;
import com.mirerex.models.MagazineDetailModel;

import java.io.File;
import java.net.URL;

/**
 * Downloads the first image of a post or magazine into IMAGE_STORAGE_DIR, then shares it through
 * Facebook's share dialog or a share intent to the Twitter app.
 */
public class DownloadFile extends AsyncTask<Void, Void, File> {

    private final Activity activity;
    private final FacebookHelper facebookHelper;
    private final boolean isTwitter;
    /**
     * Stays null when the item has no media, which makes doInBackground skip the download and
     * return null.
     */
    private String imageUrl;
    private String text;

    public DownloadFile(Activity activity, ExposureListModel.PostInfo postInfo, FacebookHelper facebookHelper, boolean isTwitter) {
        this.activity = activity;
        this.facebookHelper = facebookHelper;
        this.isTwitter = isTwitter;
        if (postInfo.getMedia().size() > 0) {
            imageUrl = postInfo.getMedia().get(0).getImage();
        }
        text = postInfo.getDescription();
    }

    /**
     * isMagazine only tells the two kinds of share apart at the call; the model already does.
     */
    public DownloadFile(Activity activity, MagazineDetailModel magazine, FacebookHelper facebookHelper, boolean isTwitter, boolean isMagazine) {
        this.activity = activity;
        this.facebookHelper = facebookHelper;
        this.isTwitter = isTwitter;
        if (magazine.getMedia().size() > 0) {
            imageUrl = magazine.getMedia().get(0).getImage();
        }
        text = magazine.getTitle();
    }

    @Override
    protected File doInBackground(Void... params) {
        if (imageUrl == null) {
            return null;
        }
        // The time in milliseconds gives each share a new file name, so a later share does not
        // write over an earlier file.
        File file = new File(MediaHelper.IMAGE_STORAGE_DIR, "share" + System.currentTimeMillis() + ".jpg");
        try {
            // Creates the storage folder if it is missing; any failure from here on, such as a bad
            // URL or a network error, is logged and turns into the null result.
            file.getParentFile().mkdirs();
            MediaHelper.copy(new URL(imageUrl).openStream(), file);
            return file;
        } catch (Exception e) {
            AppLog.e("-DownloadFile-", "doInBackground: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(activity, "Failed to download the image.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isTwitter) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Limits the intent to the Twitter app, so only that app can take the shared image and
            // text.
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(intent);
        } else {
            facebookHelper.sharePhoto(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }
}
