package com.mirerex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.firebase.ChatService;
import com.mirerex.models.UserDetailModel;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.mirerex.JobTestSupport.idle;
import static com.mirerex.JobTestSupport.prefs;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, forgot password, sign up, session expiry, settings and profile, run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static {
        JobTestSupport.server();
    }

    private static int count;
    private Store.User user;

    @Before
    public void setUp() {
        count++;
        user = store().addUser("acct" + count, "acct" + count + "@example.com", "pass" + count);
    }

    @Test
    public void startShowsTheTourOrTheDashboardWithAStoredSession() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager_tour);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Share your view", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        tour.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        JobTestSupport.signIn(user);
        TourActivity again = Robolectric.buildActivity(TourActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInChecksTheFormThenStoresTheSessionAndOpensTheDashboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> store().apiKey.equals(prefs().getString("KEY", "")));
        int sessions = store().sessions.size();
        assertEquals(str(R.string.str_msg_username), tapLogin(login, "", "x"));
        assertEquals(str(R.string.str_msg_password), tapLogin(login, user.email, ""));
        assertEquals(str(R.string.str_msg_invalid_email), tapLogin(login, "acct@", "x"));
        assertEquals(sessions, store().sessions.size());

        assertEquals("Invalid email or password.", tapLogin(login, user.email, "wrong"));
        assertNull(shadowOf(login).getNextStartedActivity());

        user.settings.put("is_like", 0);
        user.settings.put("is_range", 25);
        tapLogin(login, user.email, user.password);
        waitUntil(login::isFinishing);
        assertEquals(store().apiKey, store().lastApiKey);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.id, ((UserDetailModel) next.getParcelableExtra("UserDetail")).pnUserid);
        assertEquals(user.id, store().sessions.get(prefs().getString("ACCESS_TOKEN", "")).intValue());
        assertEquals(user.id, prefs().getInt("UserId", 0));
        assertEquals(user.username, prefs().getString("UserName", ""));
        assertEquals(25, prefs().getInt("RadiusValue", -1));
        assertEquals(1, prefs().getInt("chatNotification", -1));
        assertEquals(0, prefs().getInt("likeNotification", -1));
        assertEquals(1, prefs().getInt("commentNotification", -1));
    }


    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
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
        assertEquals("A new password has been sent to " + user.email + ".", snack(login));
        assertTrue(store().mails.get(user.email).endsWith(user.password));

        login.findViewById(R.id.tv_forgot_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_email)).setText("nobody@example.com");
        dialog.findViewById(R.id.tv_dialog_sumbit).performClick();
        assertEquals("No account found for this email.", snack(login));
    }

    @Test
    public void signUpChecksTheFormThenLogsTheNewAccountInAndClosesLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_create_account).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, open).setup().get();
        assertEquals(str(R.string.str_msg_enter_username), tapSignUp(signUp, "", "New Person", "new@example.com", "secret9"));
        assertEquals(str(R.string.str_msg_enter_fullname), tapSignUp(signUp, "newbie", " ", "new@example.com", "secret9"));
        assertEquals(str(R.string.str_msg_email), tapSignUp(signUp, "newbie", "New Person", "", "secret9"));
        assertEquals(str(R.string.str_msg_password), tapSignUp(signUp, "newbie", "New Person", "new@example.com", ""));
        assertEquals(str(R.string.str_msg_invalid_email), tapSignUp(signUp, "newbie", "New Person", "new@", "secret9"));
        assertEquals(str(R.string.str_msg_password_content), tapSignUp(signUp, "newbie", "New Person", "new@example.com", "abc"));
        assertEquals("This email is already registered.", tapSignUp(signUp, "newbie", "New Person", user.email, "secret9"));

        String email = "new" + count + "@example.com";
        tapSignUp(signUp, "newbie" + count, "New Person", email, "secret9");
        waitUntil(signUp::isFinishing);
        Store.User made = store().userByEmail(email);
        assertEquals("New Person", made.fullname);
        assertEquals(made.id, prefs().getInt("UserId", 0));
        assertEquals(made.id, store().sessions.get(prefs().getString("ACCESS_TOKEN", "")).intValue());
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(made.id, ((UserDetailModel) next.getParcelableExtra("UserDetail")).pnUserid);
        shadowOf(login).receiveResult(open, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertTrue(login.isFinishing());
    }


    @Test
    public void anExpiredSessionShowsTheAuthDialogWhoseOkClearsItAndOpensLogin() {
        JobTestSupport.signIn(user);
        store().sessions.remove(prefs().getString("ACCESS_TOKEN", ""));
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        dashboard(shadowOf(tour).getNextStartedActivity());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs().getString("ACCESS_TOKEN", ""));
        assertEquals(0, prefs().getInt("UserId", 0));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // helpers

    /** Opens the dashboard from the intent, with the app signed and the chat service bound as on a phone. */
    private static DashboardActivity dashboard(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.mirerex").signatures = new Signature[]{new Signature("0a0b0c")};
        ChatService chat = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat.onBind(null));
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types email and password, taps Log in and gives back the snackbar shown, waiting for a reply when one is due. */
    private static String tapLogin(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return snack(login);
    }

    private static String tapSignUp(Activity signUp, String username, String fullname, String email, String password) {
        ((EditText) signUp.findViewById(R.id.et_username)).setText(username);
        ((EditText) signUp.findViewById(R.id.et_fullname)).setText(fullname);
        ((EditText) signUp.findViewById(R.id.et_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        return snack(signUp);
    }

    /** The text of the newest snackbar on the screen, waiting up to ten seconds for one to show. */
    private static String snack(Activity activity) {
        final String[] text = new String[1];
        final View root = activity.getWindow().getDecorView();
        waitUntil(() -> (text[0] = lastSnack(root)) != null || activity.isFinishing());
        clearSnacks(root);
        return text[0];
    }

    private static String lastSnack(View v) {
        String found = null;
        if (v.getId() == R.id.snackbar_text && v.isShown()) found = ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String inner = lastSnack(((ViewGroup) v).getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    private static void clearSnacks(View v) {
        if (v.getId() == R.id.snackbar_text) v.setId(View.NO_ID);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clearSnacks(((ViewGroup) v).getChildAt(i));
        }
    }
}
