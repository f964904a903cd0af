/*
 * Starts a camera capture or a gallery pick and turns the result the host forwards into a file for
 * a MediaCallback. Both pick methods go through start, which stores the container and callback in
 * fields and then launches from the fragment if one was given, otherwise from the activity.
 * onActivityResult reads those fields back, clears the callback, and either checks the camera's
 * output file or copies the gallery image into local storage through copyToStorage and copy. Only
 * one pick is held at a time: starting another before the first returns replaces its container and
 * callback.
 */
package com.mirerex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts camera and gallery picks from an Activity or a support Fragment. The host forwards
 * onActivityResult here, and the picked image arrives as a file through the MediaCallback.
 */
public class MediaHelper {

    /**
     * Resolved once, when the class loads, from the external storage root; copyToStorage writes
     * gallery copies here.
     */
    public static final String IMAGE_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mirerex/Images";
    public static final String IMAGE_STORAGE_DIR_THUMB = IMAGE_STORAGE_DIR + "/Thumb";

    /**
     * These codes let onActivityResult tell its own results apart from the host's other requests,
     * which it ignores.
     */
    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;

    public enum Media {
        CAMERA, GALLERY
    }

    /**
     * Only one of activity and fragment is set, depending on the constructor used; start and
     * copyToStorage check the fragment first.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Per-pick state: it is set when a pick starts and read when that pick's result comes back.
     */
    private File cameraFile;
    private Object container;
    private MediaCallback callback;

    public MediaHelper(Activity activity) {
        this.activity = activity;
    }

    public MediaHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The camera writes the photo straight into file.
     */
    public void takePictureFromCamera(File file, Object container, MediaCallback callback) {
        // Creates the folder so the camera app has somewhere to write; if the folder already
        // exists, this does nothing.
        file.getParentFile().mkdirs();
        // The camera result intent is not read, so success is judged only by whether this file
        // exists.
        cameraFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, REQUEST_CAMERA, container, callback);
    }

    /**
     * The picked image is copied into IMAGE_STORAGE_DIR, so the callback always gets a file.
     */
    public void takePictureFromGallery(Object container, MediaCallback callback) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(intent, REQUEST_GALLERY, container, callback);
    }

    private void start(Intent intent, int requestCode, Object container, MediaCallback callback) {
        this.container = container;
        this.callback = callback;
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drops results with other request codes, and results that arrive when no pick is pending
        // or one was already delivered.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || callback == null) {
            return;
        }
        MediaCallback mediaCallback = callback;
        // Cleared before the call so that a new pick started from inside the callback keeps its
        // own callback.
        callback = null;
        if (requestCode == REQUEST_CAMERA) {
            // A cancel, or RESULT_OK with no file written, is reported as failure with a null
            // file.
            boolean success = resultCode == Activity.RESULT_OK && cameraFile.exists();
            mediaCallback.onResult(success, success ? cameraFile : null, Media.CAMERA, container);
        } else {
            // Needs RESULT_OK and a uri in the data; copyToStorage gives null on failure, so
            // success is taken from whether a file came back.
            File file = resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? copyToStorage(data.getData()) : null;
            mediaCallback.onResult(file != null, file, Media.GALLERY, container);
        }
    }

    private File copyToStorage(Uri uri) {
        Context context = fragment != null ? fragment.getActivity() : activity;
        // The name carries the current time in milliseconds, so picks made at different times get
        // different files.
        File file = new File(IMAGE_STORAGE_DIR, "Mirerex" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            copy(context.getContentResolver().openInputStream(uri), file);
            return file;
        } catch (Exception e) {
            AppLog.e("-MediaHelper-", "copyToStorage: " + e);
            return null;
        }
    }

    /**
     * Writes the stream into the file and closes both.
     */
    static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream; only the bytes actually read are written, so a
        // short final read writes no stale buffer bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }
}
