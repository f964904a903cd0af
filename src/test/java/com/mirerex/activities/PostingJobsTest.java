/*
 * Tests for making a post and for entering a contest, end to end: pick or shoot a photo, run the
 * editor, compress, upload and register it on the fake server. Gallery, camera and editor are
 * played through ShadowActivity results. Uploads never leave the test: report reads the screen's
 * private observer field and calls the SDK's registered listeners with the chosen TransferState.
 * Native graphics mode makes Bitmap encode and decode work on real pixels, which the size checks
 * need. The MediaScanner provider stands in for the media provider that a camera intent calls.
 */
package com.mirerex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.fragments.ContestFragment;
import com.mirerex.hastag.ChipsMultiAutoCompleteTextview;
import com.mirerex.server.Store;
import com.mirerex.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a post and taking part in a contest: pick, edit, compress, upload and register. The S3
 * service can't be had here, so the test reports the transfer states in its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {

    static {
        // Called when the class loads, before the first setUp.
        JobTestSupport.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User lena;
    /**
     * Set by the test or by openContest; contestList is kept so the contest test can check the
     * list behind the detail screen.
     */
    private DashboardActivity dashboard;
    private RecyclerView contestList;

    @Before
    public void setUp() {
        // Store user 1 is an existing user of the fake store, not one made for this test.
        lena = JobTestSupport.signIn(store().user(1));
        JobTestSupport.asOnAPhone();
        // Registers MediaScanner under the media store's authority, so the app's calls to that
        // provider reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Test
    public void createPostFromTheFeedShowsItOnTop() throws Exception {
        // A post tagged sunsetglow gives "#sunset" a server suggestion to complete to.
        store().addPost(lena, "Dusk", "sunsetglow");
        // Granted up front, so the new-post button goes straight to the source dialog with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        JobTestSupport.settle();
        dashboard.findViewById(R.id.fab_new_post).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        pickFromGallery(dashboard, photo("pick.jpg"));

        Intent open = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        final CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();
        edit(screen);
        // The cover only shows once the editor's result has come back to the screen.
        waitUntil(() -> screen.findViewById(R.id.iv_create_cover).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.et_create_desc)).setText("Evening over the bay");
        final ChipsMultiAutoCompleteTextview tags = (ChipsMultiAutoCompleteTextview) screen.findViewById(R.id.auto_hash_tag);
        tags.requestFocus();
        tags.setText("#sunset");
        // The cursor has to be at the end of the tag token for the completion to replace it.
        tags.setSelection(tags.length());
        waitUntil(() -> tags.getAdapter().getCount() > 0);
        // The suggestion list drops down and the keyboard commits its first entry.
        tags.showDropDown();
        // Committing entry 0 swaps "#sunset" for the suggestion and a trailing space.
        tags.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("sunsetglow ", tags.getText().toString());
        // Left uncommitted; the post still gets it as the tag "bay".
        tags.append("#bay");
        screen.findViewById(R.id.tv_create_post).performClick();

        // The full image uploads first; the thumbnail upload starts only after it completes, so
        // each report waits for a new observer.
        TransferObserver full = report(screen, null, TransferState.COMPLETED);
        TransferObserver thumb = report(screen, full, TransferState.COMPLETED);
        assertTrue(full.getKey().startsWith("Post/") && thumb.getKey().equals("Post/thumb/" + new File(full.getKey()).getName()));
        // The 1600x1200 photo comes out at 1080x810 (a factor of 0.675) and the thumbnail at
        // 480x360 (0.3); both keep 4:3.
        assertEquals(Arrays.asList(1080, 810), Utility.getImageSize(Uri.parse(full.getAbsoluteFilePath())));
        assertEquals(Arrays.asList(480, 360), Utility.getImageSize(Uri.parse(thumb.getAbsoluteFilePath())));
        // The screen finishes only after the server has registered the post.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // New posts go to the front of the store's list.
        Store.Post post = store().posts.get(0);
        assertEquals("Evening over the bay", post.description);
        assertEquals("sunsetglow", post.tags.get(0).name);
        assertEquals("bay", post.tags.get(1).name);
        assertTrue(post.media.get(0).image.endsWith(new File(full.getKey()).getName()));

        // Feeding the create screen's result back to the dashboard makes its feed reload with the
        // new post on top.
        shadowOf(dashboard).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        final RecyclerView feed = (RecyclerView) dashboard.findViewById(R.id.rc_exposure);
        waitUntil(() -> feed.getChildCount() > 0 && "Evening over the bay".equals(
                ((TextView) feed.getChildAt(0).findViewById(R.id.tv_exposure_detail)).getText().toString()));
    }

    @Test
    public void createPostChecksItsFieldsAndSurvivesAFailedUpload() throws Exception {
        // Started with no intent, so there is no photo yet.
        final CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        View post = screen.findViewById(R.id.tv_create_post);
        post.performClick();
        assertSnack(screen, "Please select a photo.");

        screen.findViewById(R.id.layout_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera).performClick();
        // The camera path writes the photo to the EXTRA_OUTPUT file the screen chose.
        takeWithCamera(screen);
        edit(screen);
        post.performClick();
        assertSnack(screen, "Please enter a description.");

        ((EditText) screen.findViewById(R.id.et_create_desc)).setText("Harbour at noon");
        // The count before posting proves that a failed upload registers nothing.
        int posts = store().posts.size();
        post.performClick();
        // A failed full image hides the progress dialog and keeps the screen open.
        TransferObserver failed = report(screen, null, TransferState.FAILED);
        assertFalse(screen.isProgressDialogVisible());
        assertFalse(screen.isFinishing());
        assertEquals(posts, store().posts.size());
        // So does a failed thumbnail after the full image went up.
        post.performClick();
        // The full image completes and the thumbnail fails; the failed thumbnail becomes the
        // previous observer for the next attempt.
        failed = report(screen, report(screen, failed, TransferState.COMPLETED), TransferState.FAILED);

        // Posting again uploads again.
        post.performClick();
        // A new full upload and thumbnail both complete this time, and only then does the screen
        // finish.
        report(screen, report(screen, failed, TransferState.COMPLETED), TransferState.COMPLETED);
        waitUntil(screen::isFinishing);
        assertEquals("Harbour at noon", store().posts.get(0).description);
    }

    @Test
    public void takePartInAContestAddsThePhotoToItsGridAndCount() throws Exception {
        final ContestDetailActivity screen = openContest();
        // The first contest in the store is the one openContest opened from the first row.
        Store.Contest contest = store().contests.get(0);
        final int before = contest.photos.size();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rc_challenge_detail);
        // The grid holds more tiles than photos (the submit tile, for one), so the test compares
        // against tile count + 1, not the photo count.
        final int tiles = grid.getAdapter().getItemCount();
        TextView count = (TextView) screen.findViewById(R.id.tv_challenge_detail_photo);
        assertEquals(before + " photos", count.getText().toString());

        // Storage is not granted yet, so the submit tile asks for it first.
        submit(screen);
        // The storage permission asked for is one the manifest declares, so the user can grant it.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(asked)));
        shadowOf(app).grantPermissions(asked);
        // A zeroed int array is all PERMISSION_GRANTED, since that constant is 0.
        screen.onRequestPermissionsResult(100, asked, new int[asked.length]); // all PERMISSION_GRANTED

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        pickFromGallery(screen, photo("entry.jpg"));
        TransferObserver full = report(screen, null, TransferState.COMPLETED);
        TransferObserver thumb = report(screen, full, TransferState.COMPLETED);
        String name = new File(full.getKey()).getName();
        // Contest entries upload under Participant/ in place of Post/.
        assertEquals("Participant/thumb/" + name, thumb.getKey());
        assertSnack(screen, "Your photo has been uploaded.");

        // The new photo is first in the contest's list and keeps the 1080 width of the compressed
        // image.
        assertEquals(before + 1, contest.photos.size());
        assertTrue(contest.photos.get(0).image.endsWith(name));
        assertEquals(1080, contest.photos.get(0).width);
        assertEquals((before + 1) + " photos", count.getText().toString());
        assertEquals(tiles + 1, grid.getAdapter().getItemCount());
        assertFalse(screen.isProgressDialogVisible());
        // The challenges list behind counts it too.
        waitUntil(() -> ((TextView) contestList.getChildAt(0).findViewById(R.id.tv_challenges_photo)).getText()
                .toString().equals((before + 1) + " photos"));
    }

    @Test
    public void contestEntryOfflineOrWithAFailedUploadAddsNothing() throws Exception {
        // Granted first, so the submit tile goes on to the network check without asking for
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContestDetailActivity screen = openContest();
        int before = store().contests.get(0).photos.size();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // A null active network is how the screen sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(screen);
        assertSnack(screen, "No internet connection. Please check your network and try again.");

        // A new connected Wi-Fi NetworkInfo takes the place of the offline state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        submit(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera).performClick();
        takeWithCamera(screen);
        report(screen, null, TransferState.FAILED);
        assertFalse(screen.isProgressDialogVisible());
        // Lets any work posted after the failure run before the photo count is checked.
        JobTestSupport.settle();
        assertEquals(before, store().contests.get(0).photos.size());
    }

    /** From the dashboard's challenges tab, opens the first (open) contest once its photos are in. */
    private ContestDetailActivity openContest() {
        // Tab 3 of the dashboard is the challenges tab that holds the ContestFragment.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((TabLayout) dashboard.findViewById(R.id.tabs_dashboard)).getTabAt(3).select();
        ContestFragment contests = null;
        // The loop keeps the last ContestFragment it finds; if there is none, contests stays null
        // and getView() throws.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContestFragment) contests = (ContestFragment) f;
        }
        final RecyclerView list = contestList = (RecyclerView) contests.getView().findViewById(R.id.rc_universal);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // As on a phone, the screen gets its own copy of the intent and the contest in it.
        Parcel parcel = Parcel.obtain();
        shadowOf(dashboard).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent open = Intent.CREATOR.createFromParcel(parcel);
        final ContestDetailActivity screen = Robolectric.buildActivity(ContestDetailActivity.class, open).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rc_challenge_detail);
        // More than three tiles means the contest's photos have loaded, not just its fixed tiles.
        waitUntil(() -> grid.getAdapter().getItemCount() > 3);
        return screen;
    }

    /** Taps the submit row at the end of the contest's grid. */
    private static void submit(Activity screen) {
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rc_challenge_detail);
        // Scrolled into view and idled so the last tile is bound; findViewByPosition returns null
        // for a position with no view.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        JobTestSupport.idle();
        View row = grid.getLayoutManager().findViewByPosition(grid.getAdapter().getItemCount() - 1);
        row.findViewById(R.id.tv_submit).performClick();
    }

    private static void assertSnack(final Activity screen, final String message) {
        waitUntil(() -> {
            // snackbar_text is null until a Snackbar is showing.
            TextView bar = (TextView) screen.findViewById(R.id.snackbar_text);
            return bar != null && message.equals(bar.getText().toString());
        });
    }

    /** A photo as the camera or gallery leaves it. */
    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        // The cache directory may not exist yet in a fresh Robolectric environment.
        file.getParentFile().mkdirs();
        writePhoto(file);
        return file;
    }

    private static void writePhoto(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // 1600x1200 is larger than the 1080 width the upload is sized to, so compression has to
        // scale it down.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The gallery the host opened hands back the chosen photo. */
    static void pickFromGallery(Activity host, File photo) {
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with the file's uri as the result data, as a pick returns it.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The camera the host opened writes its photo where it was told to. */
    private static void takeWithCamera(Activity host) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes to the path the screen passed in EXTRA_OUTPUT and returns no data, so
        // the screen must read that file.
        writePhoto(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(host).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Runs the editor the screen opened and hands its result back. */
    private static void edit(Activity screen) {
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The editor really runs, and its own result code and intent are handed back to the
        // screen.
        Activity done = Robolectric.buildActivity(AdobeImageEditorActivity.class, editor).setup().get();
        shadowOf(screen).receiveResult(editor, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Waits for the screen to start an upload other than the previous one, then reports its state
     * as the SDK's TransferService does: to every listener registered for the transfer's id. The
     * main looper is not run, so what the report leads to (a post that clears the upload files) waits
     * for the caller.
     */
    @SuppressWarnings("unchecked")
    static TransferObserver report(final Activity screen, final TransferObserver previous, TransferState state) throws Exception {
        // getDeclaredField looks only at the screen's own class, so "observer" must be declared
        // there.
        final Field field = screen.getClass().getDeclaredField("observer");
        field.setAccessible(true);
        // Compared by identity, so a retry that starts a new upload is told apart from the one
        // already reported.
        waitUntil(() -> field.get(screen) != null && field.get(screen) != previous);
        TransferObserver transfer = (TransferObserver) field.get(screen);
        // The SDK's static LISTENERS map keys listener lists by transfer id; reading it by
        // reflection reaches the listeners the screen registered.
        Field registry = Class.forName("com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater")
                .getDeclaredField("LISTENERS");
        registry.setAccessible(true);
        List<TransferListener> listeners = ((Map<Integer, List<TransferListener>>) registry.get(null)).get(transfer.getId());
        // Iterates over a copy, because a listener may unregister itself from the SDK's list
        // inside onStateChanged.
        for (TransferListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(transfer.getId(), state);
        }
        return transfer;
    }

    /**
     * The phone's media provider as far as a camera intent needs it: Android scans the file named
     * in EXTRA_OUTPUT before the camera opens; here the scanned file keeps its own uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // true tells the system the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
