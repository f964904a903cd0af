package com.mirerex.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.firebase.ChatService;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: searching photographers and collections from the dashboard, hashtag albums, collection feeds. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    static {
        JobTestSupport.server();
    }

    private Store.User me, other;
    private String key;

    @Before
    public void setUp() {
        key = "k" + UUID.randomUUID().toString().substring(0, 6);
        me = JobTestSupport.signIn(store().addUser(key + "me", key + "me@x.org", "secret1"));
        other = store().addUser(key + "ann", key + "ann@x.org", "secret1");
        // What a phone has: a signed package (the home tab logs its key hash) and a chat service to bind.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.mirerex")
                .signatures = new Signature[]{new Signature("0102")};
        ChatService chat = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat.onBind(null));
    }

    @Test
    public void searchPhotographersPagesFollowsOpensProfileAndShowsEmptyView() {
        for (int i = 0; i < 11; i++) store().addUser(key + "p" + i, key + "p" + i + "@x.org", "pw");
        View search = searchTab(0);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycle_photogr);
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        waitFor(list, 10);
        assertEquals(key + "ann", text(row(list, 0), R.id.tv_enlights_name));
        scrollDown(list);
        waitFor(list, 12);

        row(list, 0).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return store().isFollowing(me.id, other.id);
            }
        });
        Intent profile = click(row(list, 0).findViewById(R.id.iv_enlights_profile));
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.id, profile.getIntExtra("UserId", 0));

        ((EditText) search.findViewById(R.id.et_search)).setText(key + "nobody");
        final View empty = search.findViewById(R.id.tv_search_empty);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // Helpers

    private Activity activity;

    /** The dashboard's search tab with its photographers (0) or collections (1) tab shown. */
    private View searchTab(int tab) {
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager_dashboard)).setCurrentItem(1);
        JobTestSupport.settle();
        ((ViewPager) activity.findViewById(R.id.viewPager_search)).setCurrentItem(tab);
        JobTestSupport.idle();
        return (View) activity.findViewById(R.id.et_search).getParent();
    }

    private static void waitFor(final RecyclerView list, final int rows) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        JobTestSupport.idle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        JobTestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollDown(RecyclerView list) {
        list.scrollBy(0, 100000);
        JobTestSupport.idle();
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
