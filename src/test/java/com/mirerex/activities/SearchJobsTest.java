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
import android.widget.ListView;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.firebase.ChatService;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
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
        type(key);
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
        // Unfollowing on the profile shows on its search row; a profile opened off another list
        // (its own position) leaves the search rows alone.
        Activity dashboard = activity;
        final TextView follow = (TextView) Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get()
                .findViewById(R.id.tv_profile_settings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getText().toString().equals("Unfollow");
            }
        });
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !store().isFollowing(me.id, other.id) && follow.getText().toString().equals("Follow");
            }
        });
        JobTestSupport.settle();
        final TextView far = (TextView) Robolectric.buildActivity(UserProfileActivity.class, new Intent()
                .putExtra("UserId", store().user(other.id + 5).id).putExtra("Position", 11)).setup().get().findViewById(R.id.tv_profile_settings);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return far.getText().toString().equals("Follow");
            }
        });
        far.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return far.getText().toString().equals("Unfollow");
            }
        });
        JobTestSupport.settle();
        activity = dashboard;
        row(list, 0).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return store().isFollowing(me.id, other.id);
            }
        });
        JobTestSupport.settle();

        type(key + "nobody");
        final View empty = search.findViewById(R.id.tv_search_empty);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchCollectionsShowsCountsFollowsAndOpensAlbumByItsId() {
        Store.Tag tag = store().addPost(other, "one", "#" + key + "sea").tags.get(0);
        final Store.Post cover = store().addPost(other, "two", key + "sea");
        View search = searchTab(1);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rc_universal);
        type(key + "se");
        waitFor(list, 1);
        View row = row(list, 0);
        assertEquals(key + "sea", text(row, R.id.tv_coll_name));
        assertEquals("2", text(row, R.id.tv_coll_photo_count));
        assertEquals("0", text(row, R.id.tv_coll_user_count));

        row.findViewById(R.id.tv_coll_follow).performClick();
        final Store.Tag t = tag;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.followers.contains(me.id) && text(row(list, 0), R.id.tv_coll_follow).equals("Unfollow");
            }
        });
        Intent album = click(row(list, 0).findViewById(R.id.layout_collection));
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(tag.id, album.getIntExtra("extra_hashtag_id", 0));
        assertEquals(key + "sea", album.getStringExtra("Strhastag"));

        type(key + "nothing");
        final View empty = search.findViewById(R.id.tv_search_empty);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void albumShowsThePhotosOfItsHashtagPagesFollowsAndOpensTheFeed() {
        Store.Tag tag = null;
        for (int i = 0; i < 12; i++) tag = store().addPost(other, "p" + i, key + "album").tags.get(0);
        store().addPost(other, "elsewhere", key + "other");
        final Store.Tag t = tag;
        activity = Robolectric.buildActivity(AlbumActivity.class, new Intent()
                .putExtra("Strhastag", key + "album").putExtra("extra_hashtag_id", tag.id).putExtra("Position", 0)).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rc_universal);
        waitFor(grid, 10);
        scrollDown(grid);
        waitFor(grid, 12);

        final TextView follow = (TextView) activity.findViewById(R.id.tv_album_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.followers.contains(me.id) && follow.getText().toString().equals("Unfollow");
            }
        });
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !t.followers.contains(me.id) && follow.getText().toString().equals("Follow");
            }
        });

        Intent feed = click(row(grid, 3));
        assertEquals(UserFeedActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(tag.id, feed.getIntExtra("extra_hashtag_id", 0));
        assertEquals(3, feed.getIntExtra("Position", -1));
        // The feed opened from the album loads the pages the album had before it shows the post.
        activity = Robolectric.buildActivity(UserFeedActivity.class, feed).setup().get();
        waitFor((RecyclerView) activity.findViewById(R.id.rc_follow_followers), 12);
    }

    @Test
    public void followingFromAnAlbumOpenedOffTheSearchListUpdatesOnlyItsOwnRow() {
        final Store.Tag listed = store().addPost(other, "a", key + "listed").tags.get(0);
        Store.Tag elsewhere = store().addPost(other, "b", "z" + key + "elsewhere").tags.get(0);
        final RecyclerView list = (RecyclerView) searchTab(1).findViewById(R.id.rc_universal);
        type(key + "listed");
        waitFor(list, 1);
        Activity dashboard = activity;
        // A timeline tag opens the album with the hashtag's id as its position.
        activity = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("Strhastag", elsewhere.name)
                .putExtra("extra_hashtag_id", elsewhere.id).putExtra("Position", elsewhere.id)).setup().get();
        final TextView follow = (TextView) activity.findViewById(R.id.tv_album_follow);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.isShown();
            }
        });
        follow.performClick();
        final Store.Tag t = elsewhere;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.followers.contains(me.id) && follow.getText().toString().equals("Unfollow");
            }
        });
        JobTestSupport.settle();
        assertEquals("Follow", text(row(list, 0), R.id.tv_coll_follow));

        activity = dashboard;
        activity = Robolectric.buildActivity(AlbumActivity.class, click(row(list, 0).findViewById(R.id.layout_collection))).setup().get();
        final TextView own = (TextView) activity.findViewById(R.id.tv_album_follow);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return own.isShown();
            }
        });
        own.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return listed.followers.contains(me.id) && text(row(list, 0), R.id.tv_coll_follow).equals("Unfollow");
            }
        });
    }

    @Test
    public void expiredSessionOnAnAlbumAsksToSignInAgain() {
        Store.Tag tag = store().addPost(other, "p", key + "late").tags.get(0);
        store().sessions.remove(JobTestSupport.prefs().getString("ACCESS_TOKEN", ""));
        activity = Robolectric.buildActivity(AlbumActivity.class, new Intent()
                .putExtra("Strhastag", key + "late").putExtra("extra_hashtag_id", tag.id)).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("Your session has expired. Please log in again.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        JobTestSupport.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionFeedRowsLikeLightboxFlagCommentShareAndPage() {
        Store.Post newest = null;
        for (int i = 0; i < 12; i++) newest = store().addPost(other, "feed " + i, key + "feed", key + "second");
        activity = Robolectric.buildActivity(UserFeedActivity.class, new Intent()
                .putExtra("Strhastag", key + "feed").putExtra("extra_hashtag_id", newest.tags.get(0).id)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rc_follow_followers);
        waitFor(list, 10);
        assertEquals("feed 11", text(row(list, 0), R.id.tv_exposure_detail));
        feedRowWorks(activity, list, newest, me);
        scrollDown(list);
        waitFor(list, 12);
    }

    @Test
    public void emptyCollectionFeedAndUnknownAlbumShowNoRows() {
        activity = Robolectric.buildActivity(UserFeedActivity.class, new Intent()
                .putExtra("Strhastag", key + "none").putExtra("extra_hashtag_id", 999999)).setup().get();
        JobTestSupport.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_follow_followers)).getAdapter().getItemCount());
        activity = Robolectric.buildActivity(AlbumActivity.class, new Intent()
                .putExtra("Strhastag", key + "none").putExtra("extra_hashtag_id", 999999)).setup().get();
        JobTestSupport.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_universal)).getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.tv_album_follow).isShown());
    }

    /**
     * A feed row as the home feed has it: like, lightbox (which leaves the like alone), comments,
     * flag, share, and its header and tags open the album of their hashtag's id.
     */
    static void feedRowWorks(Activity host, final RecyclerView list, final Store.Post post, Store.User me) {
        final int id = me.id;
        row(list, 0).findViewById(R.id.iv_exposure_like).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return post.likes.contains(id) && text(row(list, 0), R.id.tv_exposure_enlights).equals("1");
            }
        });
        row(list, 0).findViewById(R.id.tv_light_box).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return post.lightbox.contains(id) && row(list, 0).findViewById(R.id.iv_exposure_like).isShown();
            }
        });
        assertEquals("1", text(row(list, 0), R.id.tv_exposure_enlights));
        row(list, 0).findViewById(R.id.iv_exposure_like).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !post.likes.contains(id) && text(row(list, 0), R.id.tv_exposure_enlights).equals("0");
            }
        });
        assertTrue(post.lightbox.contains(id));

        row(list, 0).findViewById(R.id.layout_comments).performClick();
        Intent comments = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(post.id, comments.getIntExtra("PostId", 0));
        Activity commenting = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        JobTestSupport.settle();
        ((EditText) commenting.findViewById(R.id.et_comment)).setText("Nice light");
        commenting.findViewById(R.id.tv_send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return post.comments.size() == 1 && text(row(list, 0), R.id.tv_exposure_comments).equals("1");
            }
        });

        row(list, 0).findViewById(R.id.iv_exposure_flag).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_reason4).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Store.Flag f : store().flags) if (f.postId == post.id && f.userId == id) return true;
                return false;
            }
        });

        row(list, 0).findViewById(R.id.iv_exposure_share).performClick();
        JobTestSupport.idle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0); // Facebook, not installed here
        assertEquals("market://details?id=com.facebook.katana", shadowOf(host).getNextStartedActivity().getDataString());

        row(list, 0).findViewById(R.id.layout_header).performClick();
        Intent album = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(post.tags.get(0).id, album.getIntExtra("extra_hashtag_id", 0));
        ((ViewGroup) row(list, 0).findViewById(R.id.layout_exposure_tags)).getChildAt(1).performClick();
        album = shadowOf(host).getNextStartedActivity();
        assertEquals(post.tags.get(1).name, album.getStringExtra("Strhastag"));
        assertEquals(post.tags.get(1).id, album.getIntExtra("extra_hashtag_id", 0));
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
        return ((SetFragmentAdapter) ((ViewPager) activity.findViewById(R.id.viewPager_search)).getAdapter()).getItem(tab).getView();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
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

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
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
