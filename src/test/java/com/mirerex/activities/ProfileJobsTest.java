package com.mirerex.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.firebase.ChatService;
import com.mirerex.firebase.ChatUser;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: other users' profiles, follower lists, the own profile with nearby, the lightbox list, messaging. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static {
        JobTestSupport.server();
    }

    private Store.User me, ann, bob;
    private String key;
    private Activity activity;

    @Before
    public void setUp() {
        key = "u" + UUID.randomUUID().toString().substring(0, 6);
        me = JobTestSupport.signIn(store().addUser(key + "me", key + "me@x.org", "secret1"));
        ann = store().addUser(key + "ann", key + "ann@x.org", "pw");
        ann.aboutMe = "Street photos";
        bob = store().addUser(key + "bob", key + "bob@x.org", "pw");
        store().follows.get(bob.id).add(ann.id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.mirerex")
                .signatures = new Signature[]{new Signature("0102")};
        ChatService chat = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat.onBind(null));
    }

    @Test
    public void otherProfileShowsCountsFollowsOpensChatPhotosAndRecommended() {
        store().addPost(ann, "a photo", key + "x");
        profile(ann);
        final TextView followers = (TextView) activity.findViewById(R.id.tv_profile_followers);
        final TextView follow = (TextView) activity.findViewById(R.id.tv_profile_settings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(followers.getText().toString());
            }
        });
        assertEquals(key + "ann", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Street photos", text(activity.getWindow().getDecorView(), R.id.tv_profile_detail));
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_profile_followings));

        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals("Unfollow") && followers.getText().toString().equals("2");
            }
        });
        assertTrue(store().isFollowing(me.id, ann.id));
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals("Follow") && followers.getText().toString().equals("1");
            }
        });
        assertTrue(!store().isFollowing(me.id, ann.id));

        Intent chat = click(activity.findViewById(R.id.tv_profile_edit));
        ChatUser to = (ChatUser) chat.getSerializableExtra("ToUser");
        assertEquals(ann.id, to.id);
        Activity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals(key + "ann", ((ChatActivity) chatScreen).getSupportActionBar().getTitle().toString());

        RecyclerView photos = list(tab(1), R.id.rc_universal, 1);
        Intent gallery = click(row(photos, 0));
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, galleryPages(gallery));

        RecyclerView recommended = list(tab(0), R.id.rc_universal, -1);
        View first = row(recommended, 0);
        Intent next = click(first);
        String name = text(first, R.id.tv_recomm_name);
        Store.User shown = store().user(next.getIntExtra("UserId", 0));
        assertEquals(name, shown.username);
        assertEquals(shown == me ? MyProfileActivity.class.getName() : UserProfileActivity.class.getName(),
                next.getComponent().getClassName());
    }

    @Test
    public void timelineRowsLikeLightboxFlagCommentShareAndPage() {
        Store.Post newest = null;
        for (int i = 0; i < 12; i++) newest = store().addPost(ann, "post " + i, key + "street", key + "night");
        profile(ann);
        RecyclerView timeline = list(tab(2), R.id.rc_exposure, 10);
        assertEquals("post 11", text(row(timeline, 0), R.id.tv_exposure_detail));
        SearchJobsTest.feedRowWorks(activity, timeline, newest, me);
        timeline.scrollBy(0, 100000);
        list(tab(2), R.id.rc_exposure, 12);
    }

    @Test
    public void unknownUserShowsTheEmptyLayoutAndNoPostsShowsItsMessage() {
        profile(bob);
        list(tab(2), R.id.rc_exposure, 0);
        final View message = tab(2).findViewById(R.id.tv_no_data);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return message.isShown();
            }
        });
        assertEquals("No posts found.", ((TextView) message).getText().toString());

        activity = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("UserId", 999999)).setup().get();
        JobTestSupport.settle();
        assertTrue(activity.findViewById(R.id.layout_no_view).isShown());
    }

    @Test
    public void followerAndFollowingListsPageFollowAndOpenProfiles() {
        for (int i = 0; i < 11; i++) store().follows.get(store().addUser(key + "f" + i, key + "f" + i + "@x.org", "pw").id).add(ann.id);
        store().follows.get(me.id).add(ann.id);
        activity = Robolectric.buildActivity(FollowersActivity.class, new Intent().putExtra("UserId", ann.id)).setup().get();
        final RecyclerView followers = (RecyclerView) activity.findViewById(R.id.rc_follow_followers);
        waitFor(followers, 10);
        followers.scrollBy(0, 100000);
        waitFor(followers, 13);
        assertEquals(key + "bob", text(row(followers, 1), R.id.tv_enlights_name));
        row(followers, 1).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return store().isFollowing(me.id, bob.id);
            }
        });
        Intent other = click(row(followers, 1).findViewById(R.id.iv_enlights_profile));
        assertEquals(UserProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(bob.id, other.getIntExtra("UserId", 0));
        Intent own = click(row(followers, 0).findViewById(R.id.iv_enlights_profile));
        assertEquals(MyProfileActivity.class.getName(), own.getComponent().getClassName());
        // Following on a profile opened from another list (another position) while this list is open.
        final TextView follow = (TextView) Robolectric.buildActivity(UserProfileActivity.class, new Intent()
                .putExtra("UserId", ann.id).putExtra("Position", 40)).setup().get().findViewById(R.id.tv_profile_settings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals("Unfollow");
            }
        });
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals("Follow");
            }
        });
        waitFor(followers, 10); // the list reloads from its first page
        store().follows.get(me.id).add(ann.id);

        activity = Robolectric.buildActivity(FollowingActivity.class, new Intent().putExtra("UserId", me.id)).setup().get();
        final RecyclerView following = (RecyclerView) activity.findViewById(R.id.rc_follow_followers);
        waitFor(following, 2);
        assertEquals(key + "ann", text(row(following, 1), R.id.tv_enlights_name));
        row(following, 1).findViewById(R.id.iv_enlights_request).performClick();
        waitFor(following, 1);
        assertTrue(!store().isFollowing(me.id, ann.id));
        Intent bobs = click(row(following, 0).findViewById(R.id.iv_enlights_profile));
        assertEquals(bob.id, bobs.getIntExtra("UserId", 0));
    }

    @Test
    public void ownProfileShowsTabsWithNearbyDistancesAndOpensEditAndSettings() {
        ann.lat = 52.52;
        ann.lng = 13.405;
        store().addPost(me, "mine", key + "own");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.53);
        here.setLongitude(13.405);
        shadowOf(lm).simulateLocation(here);

        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager_dashboard)).setCurrentItem(5);
        JobTestSupport.settle();
        View profile = dashboardTab(5);
        final TextView detail = (TextView) profile.findViewById(R.id.tv_profile_followings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isShown() && ((ViewPager) activity.findViewById(R.id.viewPager_my_profile)).getAdapter() != null;
            }
        });
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.viewPager_my_profile);
        list(page(tabs, 1), R.id.rc_universal, 1);
        tabs.setCurrentItem(2);
        JobTestSupport.settle();
        final RecyclerView nearby = list(page(tabs, 2), R.id.rc_universal, -1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < nearby.getAdapter().getItemCount(); i++) {
                    View row = row(nearby, i);
                    if (text(row, R.id.tv_nearby_name).equals(key + "ann")) return text(row, R.id.tv_nearby_km).equals("1.11 Km Away");
                }
                return false;
            }
        });
        assertEquals(52.53, me.lat, 0.0001);

        list(page(tabs, 0), R.id.rc_universal, -1);
        Intent edit = click(profile.findViewById(R.id.tv_profile_edit));
        Activity editor = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        assertEquals(key + "me", text(editor.getWindow().getDecorView(), R.id.et_username));
        Intent settings = click(profile.findViewById(R.id.tv_profile_settings));
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();

        activity = Robolectric.buildActivity(MyProfileActivity.class, new Intent().putExtra("UserId", me.id)).setup().get();
        final TextView followings = (TextView) activity.findViewById(R.id.tv_profile_followings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return followings.isShown();
            }
        });
        list(page((ViewPager) activity.findViewById(R.id.viewPager_my_profile), 1), R.id.rc_universal, 1);
    }

    @Test
    public void lightboxListShowsMarkedPostsInPagesAndZooms() {
        activity = Robolectric.buildActivity(WatchOtherPicsActivity.class, new Intent().putExtra("UserId", String.valueOf(me.id))).setup().get();
        JobTestSupport.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_universal)).getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) store().addPost(ann, "p" + i).lightbox.add(me.id);
        store().addPost(ann, "unmarked");
        activity = Robolectric.buildActivity(WatchOtherPicsActivity.class, new Intent()
                .putExtra("UserId", String.valueOf(me.id)).putExtra("PullToRefresh", true)).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rc_universal);
        waitFor(grid, 10);
        grid.scrollBy(0, 100000);
        waitFor(grid, 12);
        Intent zoom = click(row(grid, 0));
        assertEquals(GalleryViewActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(0, zoom.getIntExtra("Position", -1));
        assertEquals(12, galleryPages(zoom));
    }

    // Helpers

    private static int galleryPages(Intent intent) {
        Activity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        return ((ViewPager) gallery.findViewById(R.id.vp_galleryview)).getAdapter().getCount();
    }

    private void profile(Store.User user) {
        activity = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("UserId", user.id)).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.viewPager_user_profile)).getAdapter() != null;
            }
        });
    }

    private View tab(int index) {
        return page((ViewPager) activity.findViewById(R.id.viewPager_user_profile), index);
    }

    private View dashboardTab(int index) {
        return page((ViewPager) activity.findViewById(R.id.viewPager_dashboard), index);
    }

    private static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        JobTestSupport.idle();
        Fragment f = ((SetFragmentAdapter) pager.getAdapter()).getItem(index);
        return f.getView();
    }

    /** The list of a page once it holds that many rows (any number when rows is -1). */
    private static RecyclerView list(View page, int id, final int rows) {
        final RecyclerView list = (RecyclerView) page.findViewById(id);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = list.getAdapter().getItemCount();
                return rows < 0 ? n > 0 : n == rows;
            }
        });
        JobTestSupport.idle();
        return list;
    }

    private static void waitFor(RecyclerView list, int rows) {
        list((View) list.getParent(), list.getId(), rows);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        JobTestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent click(View view) {
        assertTrue(view.performClick());
        JobTestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
