/*
 * Drives the account screens through Robolectric against the server's Store. Each test registers a
 * new user, builds activities, types into their fields and taps buttons. It then checks the
 * snackbars, dialogs, started intents, shared preferences and Store records that follow. Screens
 * are chained by hand: the intent one screen starts builds the next, and that screen's result is
 * handed back with receiveResult. Replies from the server are awaited with waitUntil. The helpers
 * fill the fields chat, dashboard and opened, which later steps of the same test read.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.firebase.ChatService;
import com.mirerex.models.UserDetailModel;
import com.mirerex.server.Store;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.mirerex.JobTestSupport.idle;
import static com.mirerex.JobTestSupport.prefs;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, forgot password, sign up, session expiry, settings and profile, run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static {
        // Runs once when the class loads, before any test in it builds a screen.
        JobTestSupport.server();
    }

    /**
     * Static, so it keeps counting across the tests of this class and each setUp gets a new
     * suffix. The accounts of earlier tests can stay in the Store without clashing.
     */
    private static int count;
    private Store.User user;
    /**
     * Set by dashboard() from asOnAPhone. The logout test hands it the service intent that
     * settings started.
     */
    private ChatService chat;
    /**
     * Set by profileTab, and read after it by the settings, logout and profile tests.
     */
    private DashboardActivity dashboard;
    /**
     * The intent the dashboard used to start settings, kept so the settings result can be returned
     * to the dashboard against it.
     */
    private Intent opened;

    @Before
    public void setUp() {
        count++;
        user = store().addUser("acct" + count, "acct" + count + "@example.com", "pass" + count);
    }

    @Test
    public void startShowsTheTourOrTheDashboardWithAStoredSession() {
        // With no stored session the tour stays open and shows its pager. It has four pages, and
        // the first is titled "Share your view".
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager_tour);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Share your view", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());

        // After signIn a new tour starts the dashboard at once and finishes itself.
        JobTestSupport.signIn(user);
        TourActivity again = Robolectric.buildActivity(TourActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInChecksTheFormThenStoresTheSessionAndOpensTheDashboard() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        tour.findViewById(R.id.tv_login).performClick();
        Intent open = shadowOf(tour).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        // The key fetched at startup must be in the preferences before the login tap, so that
        // lastApiKey can later be compared with it.
        waitUntil(() -> store().apiKey.equals(prefs().getString("KEY", "")));
        assertEquals(str(R.string.str_msg_username), tapLogin(login, "", "x"));
        assertEquals(str(R.string.str_msg_password), tapLogin(login, user.email, ""));
        assertEquals(str(R.string.str_msg_invalid_email), tapLogin(login, "acct@", "x"));
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password passes the form checks and reaches the server. Its message comes back
        // as the snackbar, the progress dialog is gone and no screen starts.
        assertEquals("Invalid email or password.", tapLogin(login, user.email, "wrong"));
        assertFalse(login.isProgressDialogVisible());
        assertNull(shadowOf(login).getNextStartedActivity());

        // These Store settings are read at login and copied into preferences. is_range 25 becomes
        // RadiusValue 25, and is_like 0 becomes likeNotification 0. Chat and comment, not set
        // here, come back as 1.
        user.settings.put("is_like", 0);
        user.settings.put("is_range", 25);
        tapLogin(login, user.email, user.password);
        waitUntil(login::isFinishing);
        // The login request carried the key fetched at startup.
        assertEquals(store().apiKey, store().lastApiKey);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.id, ((UserDetailModel) next.getParcelableExtra("UserDetail")).pnUserid);
        // The token saved in preferences maps to this user in the Store's sessions.
        assertEquals(user.id, store().sessions.get(prefs().getString("ACCESS_TOKEN", "")).intValue());
        assertEquals(user.id, prefs().getInt("UserId", 0));
        assertEquals(user.username, prefs().getString("UserName", ""));
        assertEquals(25, prefs().getInt("RadiusValue", -1));
        assertEquals(1, prefs().getInt("chatNotification", -1));
        assertEquals(0, prefs().getInt("likeNotification", -1));
        assertEquals(1, prefs().getInt("commentNotification", -1));
        // Even a canceled result from login makes the tour finish.
        shadowOf(tour).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // The forgot-password dialog checks the address on its own field: an empty one gives
        // str_msg_email and a malformed one str_msg_invalid_email. The dialog stays open after
        // both.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.et_dialog_email);
        dialog.findViewById(R.id.tv_dialog_sumbit).performClick();
        assertEquals(str(R.string.str_msg_email), email.getError().toString());
        email.setText("acct.example.com");
        dialog.findViewById(R.id.tv_dialog_sumbit).performClick();
        assertEquals(str(R.string.str_msg_invalid_email), email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText(user.email);
        dialog.findViewById(R.id.tv_dialog_sumbit).performClick();
        // For a known address the server's message shows as a snackbar. The mail the Store
        // recorded for that address ends with the user's password.
        assertEquals("A new password has been sent to " + user.email + ".", snack(login));
        assertTrue(store().mails.get(user.email).endsWith(user.password));

        login.findViewById(R.id.tv_forgot_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_email)).setText("nobody@example.com");
        dialog.findViewById(R.id.tv_dialog_sumbit).performClick();
        // An unknown address gives the server's own message, and the progress dialog closes.
        assertEquals("No account found for this email.", snack(login));
        assertFalse(login.isProgressDialogVisible());
    }

    @Test
    public void signUpChecksTheFormThenLogsTheNewAccountInAndClosesLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_create_account).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, open).setup().get();
        // The form is checked in order: username, full name, email, password, email format,
        // password content. The last check is the server's duplicate email. A full name of one
        // space counts as empty, and "abc" fails the content rule.
        assertEquals(str(R.string.str_msg_enter_username), tapSignUp(signUp, "", "New Person", "new@example.com", "secret9"));
        assertEquals(str(R.string.str_msg_enter_fullname), tapSignUp(signUp, "newbie", " ", "new@example.com", "secret9"));
        assertEquals(str(R.string.str_msg_email), tapSignUp(signUp, "newbie", "New Person", "", "secret9"));
        assertEquals(str(R.string.str_msg_password), tapSignUp(signUp, "newbie", "New Person", "new@example.com", ""));
        assertEquals(str(R.string.str_msg_invalid_email), tapSignUp(signUp, "newbie", "New Person", "new@", "secret9"));
        assertEquals(str(R.string.str_msg_password_content), tapSignUp(signUp, "newbie", "New Person", "new@example.com", "abc"));
        assertEquals("This email is already registered.", tapSignUp(signUp, "newbie", "New Person", user.email, "secret9"));
        assertFalse(signUp.isProgressDialogVisible());

        // The email carries count so that it is new in the Store.
        String email = "new" + count + "@example.com";
        tapSignUp(signUp, "newbie" + count, "New Person", email, "secret9");
        waitUntil(signUp::isFinishing);
        // The Store now has the account with the full name typed. Both UserId and the session
        // token in preferences point at it.
        Store.User made = store().userByEmail(email);
        assertEquals("New Person", made.fullname);
        assertEquals(made.id, prefs().getInt("UserId", 0));
        assertEquals(made.id, store().sessions.get(prefs().getString("ACCESS_TOKEN", "")).intValue());
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(made.id, ((UserDetailModel) next.getParcelableExtra("UserDetail")).pnUserid);
        // The sign-up result reaches login, which then finishes too.
        shadowOf(login).receiveResult(open, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpStraightFromTheTourSendsTheKeyAskedForAtFirstStart() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        tour.findViewById(R.id.tv_create_account).performClick();
        Intent open = shadowOf(tour).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, open).setup().get();
        // Opened straight from the tour, sign up still waits for the startup key. lastApiKey then
        // shows the sign-up request sent it.
        waitUntil(() -> store().apiKey.equals(prefs().getString("KEY", "")));
        tapSignUp(signUp, "tour" + count, "Tour Person", "tour" + count + "@example.com", "secret9");
        waitUntil(signUp::isFinishing);
        assertEquals(store().apiKey, store().lastApiKey);
        shadowOf(tour).receiveResult(open, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void anExpiredSessionShowsTheAuthDialogWhoseOkClearsItAndOpensLogin() {
        JobTestSupport.signIn(user);
        // Dropping the session from the Store leaves the stored token with nothing behind it on
        // the server.
        store().sessions.remove(prefs().getString("ACCESS_TOKEN", ""));
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        dashboard(shadowOf(tour).getNextStartedActivity());
        // The dashboard's requests are rejected, and the alert dialog shows once the reply
        // arrives.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        // OK clears the token and UserId, and starts login from the application with
        // FLAG_ACTIVITY_CLEAR_TASK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs().getString("ACCESS_TOKEN", ""));
        assertEquals(0, prefs().getInt("UserId", 0));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void settingsSaveTheNotificationFlagsAndRadiusAndShowAContentPage() {
        SettingsActivity settings = settingsFromProfile();
        SwitchCompat like = (SwitchCompat) settings.findViewById(R.id.sw_like);
        // Checked because the new user's like flag starts as 1. One tap turns it off in the Store
        // and in preferences, and leaves is_comment as it was.
        assertTrue(like.isChecked());
        like.performClick();
        waitUntil(() -> user.settings.get("is_like") == 0 && prefs().getInt("likeNotification", -1) == 0);
        assertEquals(1, (int) user.settings.get("is_comment"));

        SeekBar radius = (SeekBar) settings.findViewById(R.id.sb_radius);
        // Dragging to half the track sets a nonzero progress. The server range, the RadiusValue
        // preference and the label must all match it. The label is str_radius with %1$d replaced
        // by that progress.
        drag(radius, 0.5f);
        waitUntil(() -> user.settings.get("is_range") == radius.getProgress() && prefs().getInt("RadiusValue", -1) == radius.getProgress());
        assertTrue(radius.getProgress() > 0);
        assertEquals(str(R.string.str_radius).replace("%1$d", "" + radius.getProgress()),
                ((TextView) settings.findViewById(R.id.tv_radius)).getText().toString());

        settings.findViewById(R.id.tv_terms).performClick();
        // The terms page arrives as a support AlertDialog once its content loads. Its message is
        // trimmed before comparing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("Post only photos you took.", ((TextView) page.findViewById(android.R.id.message)).getText().toString().trim());
    }

    @Test
    public void changePasswordChecksTheFormAndTheNewPasswordWorksAtTheNextLogin() {
        SettingsActivity settings = settingsFromProfile();
        settings.findViewById(R.id.tv_change_password).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
        // The change-password form is checked in order: old, new, confirm, content rule, mismatch.
        // The server then rejects a wrong old password.
        assertEquals(str(R.string.str_msg_old_password), tapChange(change, "", "newpass1", "newpass1"));
        assertEquals(str(R.string.str_msg_new_password), tapChange(change, user.password, "", "newpass1"));
        assertEquals(str(R.string.str_msg_confirm_password), tapChange(change, user.password, "newpass1", ""));
        assertEquals(str(R.string.str_msg_password_content), tapChange(change, user.password, "new", "new"));
        assertEquals(str(R.string.str_msg_password_mismatch), tapChange(change, user.password, "newpass1", "newpass2"));
        assertEquals("Old password is incorrect.", tapChange(change, "wrong1", "newpass1", "newpass1"));
        assertFalse(change.isProgressDialogVisible());

        String old = user.password;
        tapChange(change, old, "newpass1", "newpass1");
        waitUntil(change::isFinishing);
        // The settings screen shows the success snackbar only after it gets the change screen's
        // result.
        shadowOf(settings).receiveResult(open, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("Password changed successfully.", snack(settings));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password now fails and the new one logs in.
        assertEquals("Invalid email or password.", tapLogin(login, user.email, old));
        tapLogin(login, user.email, "newpass1");
        waitUntil(login::isFinishing);
        assertEquals(user.id, prefs().getInt("UserId", 0));
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() {
        SettingsActivity settings = settingsFromProfile();
        // Read before logout so the test can check that this session is gone from the Store
        // afterwards.
        String token = prefs().getString("ACCESS_TOKEN", "");
        settings.findViewById(R.id.tv_logout).performClick();
        waitUntil(settings::isFinishing);
        assertNull(store().sessions.get(token));
        assertEquals("", prefs().getString("ACCESS_TOKEN", ""));
        assertEquals(0, prefs().getInt("UserId", 0));
        // Settings starts the logout action as a service. Robolectric only records started
        // services, so the test hands the newest one to the chat service by hand.
        List<Intent> services = shadowOf(settings).getAllStartedServices();
        assertEquals("ACTION_LOGOUT", services.get(services.size() - 1).getAction());
        chat.onStartCommand(services.get(services.size() - 1), 0, 2);

        // Given the settings result, the dashboard starts login and finishes.
        shadowOf(dashboard).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void updateProfileSavesTheEditedFieldsAndPhotoAndTheProfileShowsThem() throws Exception {
        // A second account whose username the update form must refuse.
        Store.User other = store().addUser("taken" + count, "taken" + count + "@example.com", "secret1");
        profileTab();
        dashboard.findViewById(R.id.tv_profile_edit).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, open).setup().get();
        EditText fullname = (EditText) update.findViewById(R.id.et_fullname);
        EditText username = (EditText) update.findViewById(R.id.et_username);
        assertEquals(user.fullname, fullname.getText().toString());
        assertEquals(user.username, username.getText().toString());

        // A blank full name is refused with a snackbar before any request is sent.
        fullname.setText(" ");
        update.findViewById(R.id.tv_save).performClick();
        assertEquals(str(R.string.str_msg_enter_fullname), snack(update));
        fullname.setText("Ada Lens");
        username.setText(other.username);
        update.findViewById(R.id.tv_save).performClick();
        // The taken username is refused by the server. Its message shows and the progress dialog
        // closes.
        assertEquals("This username is already taken.", snack(update));
        assertFalse(update.isProgressDialogVisible());

        username.setText("ada" + count);
        ((EditText) update.findViewById(R.id.et_about)).setText("Street and rain.");
        ((EditText) update.findViewById(R.id.et_location)).setText("Lyon");
        SimpleDraweeView photo = (SimpleDraweeView) update.findViewById(R.id.iv_update_profile);
        photo.performClick();
        // The photo dialog's gallery choice, followed by a picked file, puts the picture on the
        // update screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        PostingJobsTest.pickFromGallery(update, PostingJobsTest.photo("face.jpg"));
        // The picked copy in the app's storage shows in place of the current photo.
        assertTrue(photo.getController().toString().contains(MediaHelper.IMAGE_STORAGE_DIR));
        update.findViewById(R.id.tv_save).performClick();
        // Saving uploads the photo. report marks that upload COMPLETED, which lets the save go on
        // to the profile request.
        TransferObserver upload = PostingJobsTest.report(update, null, TransferState.COMPLETED);
        waitUntil(update::isFinishing);
        String name = new File(upload.getKey()).getName();
        // The upload key is the file name under "Profile/".
        assertEquals("Profile/" + name, upload.getKey());
        // The uploaded file measures 480 by 360.
        assertEquals(Arrays.asList(480, 360), Utility.getImageSize(Uri.parse(upload.getAbsoluteFilePath())));
        // The Store holds the profile image URL built from the uploaded file's name, along with
        // the new name, location and username.
        assertEquals(store().url(name), user.image);
        assertEquals("Ada Lens", user.fullname);
        assertEquals("Lyon", user.location);
        assertEquals("ada" + count, prefs().getString("UserName", ""));

        // The result from the update screen makes the dashboard's profile show the new username,
        // about text and photo.
        shadowOf(dashboard).receiveResult(open, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("ada" + count, ((TextView) dashboard.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("Street and rain.", ((TextView) dashboard.findViewById(R.id.tv_profile_detail)).getText().toString());
        assertTrue(((SimpleDraweeView) dashboard.findViewById(R.id.iv_profile_photo)).getController().toString().contains(user.image));
    }

    // helpers

    /** Opens the dashboard from the intent, with the app signed and the chat service bound as on a phone. */
    private DashboardActivity dashboard(Intent intent) {
        // The chat service from asOnAPhone is kept for the logout test.
        chat = JobTestSupport.asOnAPhone();
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** Logs the user in, opens the dashboard's profile tab and taps its settings. */
    private SettingsActivity settingsFromProfile() {
        profileTab();
        dashboard.findViewById(R.id.tv_profile_settings).performClick();
        opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    /** Logs the user in and shows the dashboard's own profile tab once it has loaded. */
    private void profileTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, user.email, user.password);
        waitUntil(login::isFinishing);
        dashboard = dashboard(shadowOf(login).getNextStartedActivity());
        // updateTab(5) switches to the tab that holds tv_profile_name. The wait lasts until the
        // profile request has filled in this user's name.
        dashboard.updateTab(5);
        waitUntil(() -> dashboard.findViewById(R.id.tv_profile_name) != null
                && user.username.equals(((TextView) dashboard.findViewById(R.id.tv_profile_name)).getText().toString()));
    }

    /** Drags the seek bar's thumb from its start to the given fraction of its width. */
    private static void drag(SeekBar bar, float to) {
        // x is the fraction of the track between the paddings. With paddings of 10 and a width of
        // 220, 0.5 gives 10 + 0.5 × 200 = 110. y is the vertical middle.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        // Down at the track's left end, then move and up at x, 50 ms and 100 ms later, as a finger
        // would.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String tapLogin(Activity login, String email, String password) {
        return submit(login, R.id.tv_login, new int[]{R.id.et_email, R.id.et_password}, email, password);
    }

    private static String tapSignUp(Activity signUp, String username, String fullname, String email, String password) {
        return submit(signUp, R.id.tv_sign_up, new int[]{R.id.et_username, R.id.et_fullname, R.id.et_email, R.id.et_password},
                username, fullname, email, password);
    }

    private static String tapChange(Activity change, String old, String fresh, String confirm) {
        // The change-password screen's button has the id tv_login.
        return submit(change, R.id.tv_login, new int[]{R.id.et_old_pass, R.id.et_new_pass, R.id.et_confirm_pass}, old, fresh, confirm);
    }

    /** Types the values into the fields, taps the button and gives back the snackbar that follows (null if the screen closes). */
    private static String submit(Activity screen, int button, int[] fields, String... values) {
        // Fields and values pair up by index, so values needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        screen.findViewById(button).performClick();
        return snack(screen);
    }

    /** The text of the newest snackbar on the screen (waiting for one to show), or null if the screen closes. */
    private static String snack(Activity activity) {
        // Filled by snacks on each pass of the wait. It stays empty when the screen finishes
        // without a snackbar.
        List<View> found = new ArrayList<>();
        waitUntil(() -> !snacks(activity.getWindow().getDecorView(), found).isEmpty() || activity.isFinishing());
        // Clearing the ids stops the next call from finding these bars again while they are still
        // attached, so each call reports only a new snackbar.
        for (View v : found) v.setId(View.NO_ID);
        // Reading it takes a moment: the snackbar times out before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The last view found comes last in the depth-first walk of the window.
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static List<View> snacks(View v, List<View> found) {
        // Only a snackbar text view that is actually shown counts.
        if (v.getId() == R.id.snackbar_text && v.isShown()) found.add(v);
        // Walks the tree depth first, into each ViewGroup's children in order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) snacks(((ViewGroup) v).getChildAt(i), found);
        return found;
    }
}
