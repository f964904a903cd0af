/*
 * Robolectric tests that start each screen the way a user would, by a tap, typed input or a
 * launcher intent, and check that the started intent names the expected activity class. Most tests
 * chain the helpers: open builds an activity from an intent, tap clicks a view and returns the
 * intent it started, and the next open builds that screen. waitForText then polls until the
 * expected string appears among the visible texts of a view tree. All tests share one server
 * started when the class loads, while preferences and the user are reset before each test.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.fragments.MyProfileFragment;
import com.mirerex.fragments.NearByFragment;
import com.mirerex.fragments.SearchFragment;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static com.mirerex.JobTestSupport.prefs;
import static com.mirerex.JobTestSupport.signIn;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen the team added opens from the tap or entry that starts it and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    static {
        // Runs once when the class is loaded, before any test instance exists, so every test in
        // the class talks to the same server.
        JobTestSupport.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reloaded from the store before each test. Data that tests add through store() stays in the
     * shared server, which is why added users get unique names.
     */
    private Store.User lena;

    @Before
    public void setUp() {
        JobTestSupport.asOnAPhone();
        // Clearing preferences drops any session left by an earlier test. commit writes
        // synchronously, so the prefs are empty before the test opens a screen.
        prefs().edit().clear().commit();
        lena = store().user(1);
    }

    @Test
    public void launcherShowsTheTourAndASessionOpensTheDashboard() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the launcher activity from the manifest instead of naming it. get(0) fails if no
        // activity matches, and the component must be set because open reads the class name from
        // it.
        main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        ViewPager pager = (ViewPager) open(main).findViewById(R.id.viewPager_tour);
        String[] titles = app.getResources().getStringArray(R.array.tour_titles);
        // Four tour pages, so index 3 is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains(titles[0]));
        pager.setCurrentItem(3);
        // Lets the pager settle on the new page before its texts are read.
        JobTestSupport.idle();
        assertTrue(texts(pager).contains(titles[3]));

        signIn(lena);
        Activity again = open(main);
        // Once signed in, the launcher finishes itself and forwards to the dashboard rather than
        // showing the tour.
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOpensFromTheTourAndFromLogin() {
        Intent fromTour = tap(open(new Intent(app, TourActivity.class)), R.id.tv_create_account, SignUpActivity.class);
        // Only the tour's intent is opened, since both taps are already checked to name the same
        // class.
        tap(open(new Intent(app, LoginActivity.class)), R.id.tv_create_account, SignUpActivity.class);
        Activity signUp = open(fromTour);
        for (int id : new int[]{R.id.et_username, R.id.et_fullname, R.id.et_email, R.id.et_password, R.id.tv_sign_up}) {
            // isShown is true only if the view and all its ancestors are visible and attached.
            assertTrue(signUp.findViewById(id).isShown());
        }
    }

    @Test
    public void loginOpensTheDashboardWithItsSixTabsAndTheFeed() {
        // Added before login so the dashboard feed loads it.
        store().addPost(lena, "Rooftops at dusk");
        final Activity login = open(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_email)).setText(lena.email);
        ((EditText) login.findViewById(R.id.et_password)).setText(lena.password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Activity dashboard = open(next);
        assertEquals(6, ((TabLayout) dashboard.findViewById(R.id.tabs_dashboard)).getTabCount());
        waitForText(dashboard.findViewById(R.id.rc_exposure), "Rooftops at dusk");
    }

    @Test
    public void searchTabFindsPhotographers() {
        // nanoTime keeps the name unique across tests sharing the server; the two calls give
        // different digits for username and email. waitForText matches substrings, so "quill"
        // still finds it.
        store().addUser("quill" + System.nanoTime(), "quill" + System.nanoTime() + "@example.com", "secret1");
        Activity dashboard = dashboard();
        ((TabLayout) dashboard.findViewById(R.id.tabs_dashboard)).getTabAt(1).select();
        JobTestSupport.idle();
        // Throws AssertionError if the selected tab did not attach a SearchFragment.
        View search = fragment((FragmentActivity) dashboard, SearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("quill");
        waitForText(search.findViewById(R.id.recycle_photogr), "quill");
    }

    @Test
    public void ownCommentOpensMyProfile() {
        Store.Post post = store().addPost(lena, "Morning fog");
        // The comment goes straight into the store's post object, with no request through the app.
        Store.Comment comment = new Store.Comment();
        comment.userId = lena.id;
        comment.text = "Mine";
        comment.created = "2026-01-01 10:00:00";
        post.comments.add(comment);
        signIn(lena);
        Activity comments = open(new Intent(app, CommentActivity.class).putExtra("PostId", post.id));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.rc_comment);
        waitForText(list, "Mine");
        // The row is a plain view, so the started intent is read from the comments activity that
        // hosts it.
        Intent intent = tap(list.getChildAt(0), comments, R.id.iv_comment_profile, MyProfileActivity.class);
        waitForText(open(intent).findViewById(R.id.tv_profile_name), lena.username);
    }

    @Test
    public void editOnMyProfileOpensUpdateProfileFilledIn() {
        Activity profile = myProfile();
        Activity update = open(tap(profile, R.id.tv_profile_edit, UpdateProfileActivity.class));
        assertEquals(lena.fullname, ((EditText) update.findViewById(R.id.et_fullname)).getText().toString());
        assertEquals(lena.username, ((EditText) update.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void settingsOnMyProfileOpensSettings() {
        // A stored value of 1 is expected to show the like switch as checked.
        prefs().edit().putInt("likeNotification", 1).commit();
        Activity profile = myProfile();
        Activity settings = open(tap(profile, R.id.tv_profile_settings, SettingsActivity.class));
        assertTrue(((CompoundButton) settings.findViewById(R.id.sw_like)).isChecked());
        assertTrue(settings.findViewById(R.id.tv_logout).isShown());
    }

    @Test
    public void nearByIsMyProfilesThirdTab() {
        Store.User near = store().addUser("near" + System.nanoTime(), "near" + System.nanoTime() + "@example.com", "secret1");
        // 0.001 degrees of latitude is roughly 111 metres, so this user should count as nearby.
        near.lat = lena.lat + 0.001;
        near.lng = lena.lng;
        FragmentActivity profile = (FragmentActivity) myProfile();
        ((TabLayout) profile.findViewById(R.id.tabs_my_profile)).getTabAt(2).select();
        JobTestSupport.idle();
        // NearByFragment sits inside MyProfileFragment's child fragment manager, so the lookup
        // goes two levels deep.
        Fragment nearBy = fragment(fragment(profile, MyProfileFragment.class).getChildFragmentManager().getFragments(), NearByFragment.class);
        waitForText(nearBy.getView().findViewById(R.id.rc_universal), near.username);
    }

    @Test
    public void likesCountOnAFeedRowOpensEnlights() {
        Store.User fan = store().addUser("fan" + System.nanoTime(), "fan" + System.nanoTime() + "@example.com", "secret1");
        Store.Post post = store().addPost(lena, "Liked one");
        // The like is written into the store directly, so EnlightsActivity should list the fan.
        post.likes.add(fan.id);
        Activity dashboard = dashboard();
        RecyclerView feed = (RecyclerView) dashboard.findViewById(R.id.rc_exposure);
        waitForText(feed, "Liked one");
        Activity enlights = open(tap(feed.getChildAt(0), dashboard, R.id.layout_enlights, EnlightsActivity.class));
        waitForText(enlights.findViewById(R.id.rc_follow_followers), fan.username);
    }

    @Test
    public void likeNotificationOpensThePost() {
        Store.Post post = store().addPost(lena, "Notified post");
        // The notification text is what the list row is matched on below.
        store().note(lena.id, 1, "someone liked your post.", lena.id, post.id, 0);
        signIn(lena);
        Activity notes = open(new Intent(app, InAppNotificationActivity.class));
        RecyclerView list = (RecyclerView) notes.findViewById(R.id.rc_follow_followers);
        waitForText(list, "someone liked your post.");
        Activity detail = open(tap(list.getChildAt(0), notes, R.id.layout_notification_item, PostDetailActivity.class));
        waitForText(detail.findViewById(R.id.rc_follow_followers), "Notified post");
    }

    private Activity dashboard() {
        signIn(lena);
        // Signing in first means the dashboard opens with a session instead of redirecting.
        return open(new Intent(app, DashboardActivity.class));
    }

    /** The own profile, loaded, as a list opens it for the signed-in user. */
    private Activity myProfile() {
        signIn(lena);
        Activity profile = open(new Intent(app, MyProfileActivity.class).putExtra("UserId", lena.id));
        // Returns only after the profile data has loaded, so callers can tap edit or settings
        // against filled-in views.
        waitForText(profile.findViewById(R.id.tv_profile_name), lena.username);
        return profile;
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static Fragment fragment(List<Fragment> fragments, Class<? extends Fragment> type) {
        // Returns the first fragment in manager order that is an instance of the type, subclasses
        // included.
        for (Fragment f : fragments) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume and makes it visible, so
            // views are laid out and clickable.
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            JobTestSupport.idle();
            return a;
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Taps the view and hands back the screen it started, which must be of the given class. */
    private Intent tap(Activity activity, int id, Class<?> expected) {
        return tap(activity.getWindow().getDecorView(), activity, id, expected);
    }

    /** Taps the view within root and hands back the screen the activity started, of the given class. */
    private Intent tap(View root, Activity activity, int id, Class<?> expected) {
        // The click runs on the view found under root. For a list row that is the row's own child,
        // not the first match in the whole window.
        root.findViewById(id).performClick();
        JobTestSupport.idle();
        // getNextStartedActivity removes the intent it returns, so each start is checked once and
        // a later tap cannot see a stale one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private void waitForText(final View view, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Substring match over the joined text. For example, "quill" matches a row reading
                // "quill123".
                return texts(view).contains(text);
            }
        });
    }

    /** The texts shown in the view and its visible children. */
    private static String texts(View view) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (!view.isShown()) return "";
        StringBuilder out = new StringBuilder();
        // Each TextView, EditText and Button included, adds its text and a newline. Two TextViews
        // "a" and "b" give "a\nb\n".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked depth-first in child order, and each is checked for visibility
            // again.
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
