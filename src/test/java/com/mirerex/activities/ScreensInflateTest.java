package com.mirerex.activities;

import android.app.Activity;
import android.content.Intent;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.firebase.ChatUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    static {
        JobTestSupport.server();
    }

    @Before
    public void setUp() {
        JobTestSupport.signIn(JobTestSupport.store().user(1));
    }

    private Intent intent(Class<? extends Activity> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            String key = (String) extras[k];
            if (v instanceof Integer) i.putExtra(key, (Integer) v);
            else if (v instanceof Boolean) i.putExtra(key, (Boolean) v);
            else if (v instanceof String) i.putExtra(key, (String) v);
            else if (v instanceof java.io.Serializable) i.putExtra(key, (java.io.Serializable) v);
        }
        return i;
    }

    @Test
    public void everyScreenInflates() {
        ChatUser to = new ChatUser();
        to.id = 1;
        to.name = "lena";
        Object[][] table = {
                {intent(AlbumActivity.class, "extra_hashtag_id", 1, "Strhastag", "street"), new int[]{R.id.rc_universal, R.id.iv_album_cover, R.id.tv_album_follow}},
                {intent(ChangePasswordActivity.class), new int[]{R.id.et_old_pass, R.id.et_new_pass, R.id.et_confirm_pass, R.id.tv_login}},
                {intent(ChatActivity.class, "ToUser", to), new int[]{R.id.rc_chat, R.id.edit_chat_msg, R.id.iv_chat_send}},
                {intent(CommentActivity.class, "PostId", 1), new int[]{R.id.tv_commented, R.id.et_comment, R.id.tv_send, R.id.rc_comment}},
                {intent(ContestDetailActivity.class, "fromInAppNotification", true, "ContestId", "1"), new int[]{R.id.rc_challenge_detail, R.id.iv_challenge_coverphoto, R.id.tv_challenge_detail_head}},
                {intent(CreatePostActivity.class), new int[]{R.id.iv_create_cover, R.id.et_create_desc, R.id.auto_hash_tag, R.id.tv_create_post, R.id.layout_camera}},
                {intent(FeatureActivity.class, "MagazineId", "1"), new int[]{R.id.viewpager_feature, R.id.indicator_feature, R.id.tv_feature_detail_title, R.id.web_detail}},
                {intent(FollowersActivity.class, "UserId", 1), new int[]{R.id.rc_follow_followers}},
                {intent(FollowingActivity.class, "UserId", 1), new int[]{R.id.rc_follow_followers}},
                {intent(GalleryViewActivity.class), new int[]{R.id.vp_galleryview, R.id.iv_close}},
                {intent(InAppNotificationActivity.class), new int[]{R.id.rc_follow_followers}},
                {intent(LoginActivity.class), new int[]{R.id.et_email, R.id.et_password, R.id.tv_login, R.id.tv_create_account, R.id.tv_forgot_password}},
                {intent(MagazineCommentActivity.class, "PostId", "1"), new int[]{R.id.rc_comment, R.id.et_comment, R.id.tv_send}},
                {intent(UserFeedActivity.class, "PostId", 1), new int[]{R.id.rc_follow_followers}},
                {intent(UserProfileActivity.class, "UserId", 1), new int[]{R.id.tabs_user_profile, R.id.viewPager_user_profile, R.id.tv_profile_name}},
                {intent(WatchOtherPicsActivity.class), new int[]{R.id.rc_universal}},
                {intent(ZoomViewActivity.class, "ZoomUrl", JobTestSupport.store().url("a.png")), new int[]{R.id.iv_zoomview, R.id.iv_close}},
        };
        List<String> failures = new ArrayList<>();
        for (Object[] row : table) {
            Intent in = (Intent) row[0];
            try {
                Activity a = Robolectric.buildActivity(in.getComponent().getClassName().equals("") ? null : (Class<Activity>) loadClass(in), in).setup().get();
                JobTestSupport.settle();
                for (int id : (int[]) row[1]) {
                    if (a.findViewById(id) == null) failures.add(in.getComponent().getShortClassName() + " lacks " + a.getResources().getResourceEntryName(id));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                failures.add(in.getComponent().getShortClassName() + ": " + t);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private Class<?> loadClass(Intent in) throws Exception {
        return Class.forName(in.getComponent().getClassName());
    }
}
