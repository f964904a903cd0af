/*
 * Shows one magazine article. On start it reads the MagazineId extra and queues a Volley detail
 * request. A 200 reply stores the MagazineDetailModel and fills the header texts, an image pager
 * with indicator, a thumbnail strip and a WebView holding the HTML description. That stored model
 * is the shared state which the like, comment, share and comment-count broadcast handlers read and
 * update. Liking sends a second request whose 200 reply flips the local like flag and count.
 * Sharing first asks for storage permissions, then offers Facebook or Twitter from a popup menu,
 * logs in through that SDK (results arrive via onActivityResult) and hands the model to
 * DownloadFile.
 */
package com.mirerex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.FeaturePagerAdapter;
import com.mirerex.appdialogs.PermissionDialog;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.callbacklistner.FeatureCallBackListener;
import com.mirerex.models.MagazineDetailModel;
import com.mirerex.models.MagazineImageModel;
import com.mirerex.models.MagazineModel;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.DownloadFile;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.FacebookHelper;
import com.mirerex.utils.Utility;
import com.mirerex.viewpager.CirclePageIndicator;
import com.mirerex.viewpager.PageIndicator;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeatureActivity extends ExtendedToolbarActivity implements FeatureCallBackListener, Html.ImageGetter, FacebookHelper.FacebookCallbacks {

    /**
     * Tag under which the detail request is queued with Volley; the like request uses its own tag
     * below.
     */
    String volley_req_tag = "magazine";
    private String volley_isLike_req_tag = "isLike_tag";
    /**
     * Filled from the fetched media in setData, which appends to it, and handed whole to
     * GalleryViewActivity when a pager image is tapped.
     */
    ArrayList<MagazineImageModel> imageList = new ArrayList<>();
    private static final String TAG = "-FeatureActivity-";
    PageIndicator mIndicator;
    MagazineDetailModel magazineDetailModel;
    TwitterAuthClient mTwitterAuthClient;
    private ViewPager vPager;
    private WebView webDetail;
    LinearLayout layoutProgressbar;
    private ImageView ivShare;
    SharedPreferences pref;
    CallbackManager callbackManager;
    FacebookHelper mFacebookHelper;
    /**
     * Created only when storage permission is permanently declined; both click listeners below
     * dismiss it, so they rely on it having been created and shown first.
     */
    private PermissionDialog permissionDialog;
    /**
     * OK on the permission dialog closes it and opens this app's system settings page, where the
     * declined storage permission can be granted by hand.
     */
    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            appDetailIntent();
        }
    };
    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
        }
    };
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView recycleGallery;
    private TextView tvZone, tvTitle, tvLike, tvComment, tvDescription;
    private LinearLayout layoutNoImage;
    /**
     * Screen width in pixels, read once in Initialization; LoadImage uses it as the widest bounds
     * an inline image may get.
     */
    int deviceWidth;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feature;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialization();
    }

    /**
     * Binds every view and listener before anything uses them. The detail request is asynchronous,
     * so its callbacks find the views already set. The comment-count receiver is registered last
     * here and unregistered in onDestroy.
     */
    private void Initialization() {
        //Getting the instance of NestedScrollView and fill its view
        NestedScrollView nsScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        nsScroll.setFillViewport(true);

        // Private preferences store passed to both request builders (detail and like).
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        // One callback manager shared with FacebookHelper; onActivityResult feeds it every result
        // so the Facebook login can complete.
        callbackManager = CallbackManager.Factory.create();
        mFacebookHelper  = new FacebookHelper(this, callbackManager, this);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_feature));
        vPager = (ViewPager) findViewById(R.id.viewpager_feature);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_feature);
        tvZone = (TextView) findViewById(R.id.tv_feature_detail_zone);
        tvTitle = (TextView) findViewById(R.id.tv_feature_detail_title);
        tvLike = (TextView) findViewById(R.id.tv_feature_like);
        tvComment = (TextView) findViewById(R.id.tv_feature_comment);
        ivShare = (ImageView) findViewById(R.id.iv_feature_share);

        tvDescription = (TextView) findViewById(R.id.tv_feature_detail_desc);
        layoutNoImage = (LinearLayout) findViewById(R.id.layout_image_placeholder);
        webDetail = (WebView) findViewById(R.id.web_detail);
        layoutProgressbar = (LinearLayout) findViewById(R.id.layout_progressbar);
        // The progress overlay gets the dark primary color so it hides the unfilled screen while
        // the detail loads.
        layoutProgressbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


        recycleGallery = (RecyclerView) findViewById(R.id.rc_feature_gallery);
        // Horizontal, non-reversed layout for the gallery list.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycleGallery.setLayoutManager(mLinearLayoutManager);

        mIndicator.setOnPageChangeListener(new PageChangeListener());
        vPager.addOnPageChangeListener(new PageChangeListener());

        // The pager sits inside the NestedScrollView, which would otherwise take over drags that
        // are partly vertical.
        vPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    default:
                        break;

                }

                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });


        // Without extras no request is made and the progress overlay is never shown, so the screen
        // stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String magazineId = extras.getString("MagazineId");
            if (IsInternetConnected(this)) {
                // Shown here and hidden again by the error listener, by a reply status other than
                // 200 or 401, or by myWebClient once the description page finishes loading.
                layoutProgressbar.setVisibility(View.VISIBLE);
                magazineDetailRequest(magazineId);
            } else {
                showSnackBar(this, getString(R.string.str_msg_internet_error));
            }
        }

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and comment need the magazine, so they do nothing until it has loaded.
                if (magazineDetailModel == null) return;
                if (IsInternetConnected(FeatureActivity.this)) {
                    showProgressDialog(FeatureActivity.this);
                    // Sends the opposite of the current like flag. For example, isLike 1 sends "0"
                    // (unlike) and isLike 0 sends "1". The model itself changes only when
                    // isLikeListener sees status 200.
                    VolleyNetworkRequest mRequest = NetWorkCallRequest.isMagazineLikeRequest(FeatureActivity.this, isLikeListener, isLikeErrorListener, pref,
                            String.valueOf(magazineDetailModel.getMagazineId()),
                            String.valueOf(magazineDetailModel.getIsLike() == 1 ? 0 : 1));
                    // Queued under its own tag so it stays apart from the detail request in the
                    // shared queue.
                    Volley.getInstance(getApplicationContext()).addToRequestQueue(mRequest, volley_isLike_req_tag);
                } else {
                    showSnackBar(getApplicationContext(), getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (magazineDetailModel == null) return;
                Intent mMagazineIntent = new Intent(FeatureActivity.this, MagazineCommentActivity.class);
                // The id goes as a string built by concatenation, while CommentCount is passed
                // with whatever type getTotalComments returns.
                mMagazineIntent.putExtra("PostId", "" + magazineDetailModel.getMagazineId());
                mMagazineIntent.putExtra("CommentCount", magazineDetailModel.getTotalComments());
                startActivity(mMagazineIntent);
            }
        });


        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Sharing always passes through the storage permission check; the share menu
                // appears only from the granted callback.
                storagePermission(view);

            }
        });


        // Each "MagazineCommentsCount" broadcast received while this activity exists adds one to
        // the shown comment count.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MagazineCommentsCount");
        registerReceiver(receiver, filter);
    }

    private void storagePermission(final View view) {
        // Asks for both storage permissions under request code 100, with the share message as the
        // rationale. Granted leads to the share popup anchored on the tapped view. Denied shows a
        // snackbar. Permanently declined shows a dialog that can open app settings.
        EasyPermissions.requestPermissions(this, new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        AppLog.d(TAG, "onPermissionsGranted:");
                        showPopup(FeatureActivity.this, view, 0);

                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        showSnackBar(FeatureActivity.this, "Permission denied");
                    }

                    @Override
                    public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) {
                        permissionDialog = new PermissionDialog(FeatureActivity.this,
                                onOkClickListener, onCancelClickListener, getResources().getString(R.string.str_msg_permanent_denied_storage),
                                getResources().getString(R.string.str_setting));
                        permissionDialog.show();
                    }
                },
                getResources().getString(R.string.str_msg_share),
                100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }


    private void appDetailIntent() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI built from this app's package name selects this app's details page in
        // system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }


    private void magazineDetailRequest(String magazineId) {
        final Map<String, String> stringParam = new HashMap<>();
        stringParam.put("magazine_id", magazineId);
        // The magazine id is the only parameter; successListener and errorListener receive the
        // reply.
        VolleyNetworkRequest mRequest = NetWorkCallRequest.MagazineDetailRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(mRequest, volley_req_tag);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript is enabled so page script can call this activity through the object named
        // "MyApp", whose only annotated method here is resize.
        webDetail.getSettings().setJavaScriptEnabled(true);
        webDetail.addJavascriptInterface(this, "MyApp");
        webDetail.setWebViewClient(new myWebClient());
    }

    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                webDetail.setLayoutParams(new LinearLayout.LayoutParams(getResources()
                        .getDisplayMetrics().widthPixels,
                        (int) (height * getResources().getDisplayMetrics().density)));
            }
        });
    }


    private void setData(MagazineDetailModel detailModel) {
        // Appends rather than replaces, so imageList holds every item this method has been given.
        imageList.addAll(detailModel.getMedia());
        tvZone.setText(detailModel.getZone());
        tvLike.setText(String.valueOf(detailModel.getTotalLikes()));
        tvComment.setText(String.valueOf(detailModel.getTotalComments()));
        // Sets the liked or unliked icon to match the server's flag before any tap.
        isLike(detailModel.getIsLike());
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown color string. It is
            // caught so the zone label keeps its default background and the rest of the data still
            // gets filled.
            String color = detailModel.getZoneColor(); // zone color
            tvZone.setBackgroundColor(Color.parseColor(color)); // zone color
        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "onBindViewHolder: InValid color");
        }
        tvTitle.setText(detailModel.getTitle());
        tvDescription.setText(detailModel.getSubTitle());
        // The WebView is configured just before loading, so the JavaScript bridge and client are
        // in place when the page runs.
        setupWebView();
        String html = detailModel.getDescription();
        webDetail.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + html + "</body></HTML>", "text/html", "utf-8", null);
        // With media, the placeholder hides and the pager and indicator show the images, with taps
        // going to eventCallbackListener. With an empty list only the placeholder shows.
        if (detailModel.getMedia().size() > 0) {
            layoutNoImage.setVisibility(View.GONE);
            vPager.setAdapter(new FeaturePagerAdapter(this, detailModel.getMedia(), eventCallbackListener));
            mIndicator.setViewPager(vPager);
        } else {
            layoutNoImage.setVisibility(View.VISIBLE);
        }
        // Builds one thumbnail per media item in the horizontal strip, loading each image with
        // Glide.
        if (detailModel.getMedia().size() > 0) {
            final LinearLayout ll_feature_gallery = (LinearLayout) findViewById(R.id.ll_feature_gallery);

            for (int i = 0; i < detailModel.getMedia().size(); i++) {

                MagazineImageModel model = detailModel.getMedia().get(i);
                // Inflated with no parent, so the row's own layout params from its XML root are
                // not applied until addView attaches it.
                View layoutView = LayoutInflater.from(this).inflate(R.layout.raw_feature_recycle, null);

                ImageView ivFeature = (ImageView) layoutView.findViewById(R.id.iv_feature_image);
                Glide.with(this).load(model.getImage()).into(ivFeature);
                ll_feature_gallery.addView(layoutView);
                // The tag stores the item's index so the shared click logic knows which page to
                // show. For example, tapping the third thumbnail (tag 2) moves pager and indicator
                // to page 2.
                layoutView.setTag(i);
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        vPager.setCurrentItem(pos);
                        mIndicator.setCurrentItem(pos);

                    }
                });
            }

        }

    }

    /**
     * Only 1 counts as liked; any other value shows the unliked icon.
     */
    private void isLike(int status) {

        if (status == 1) {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magazine_liked, 0, 0, 0);
        } else {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magazine_unlike, 0, 0, 0);
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable d = new LevelListDrawable();
        new LoadImage().execute(source, d);
        return d;
    }

    /**
     * Every menu item returns true, so the click is always consumed. Items whose app is missing
     * open that app's store page instead of sharing.
     */
    private void showPopup(Context context, View v, int pos) {
        PopupMenu popup = new PopupMenu(context, v);
        // this is the menu resource already createed in xml
        popup.getMenuInflater().inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_facebook:
                        // Either the full Facebook app or the lite app counts as installed. The
                        // store link opens only when neither is present.
                        if (Utility.isAppInstalled(FeatureActivity.this, "com.facebook.katana") || Utility.isAppInstalled(FeatureActivity.this, "com.facebook.lite")) {
                            facebookLogin();
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.facebook.katana")));
                        }
                        break;
                    case R.id.action_twitter:
                        if (Utility.isAppInstalled(FeatureActivity.this, "com.twitter.android")) {
                            twitterSharing(magazineDetailModel);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.twitter.android")));
                        }

                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        popup.show(); // showing popup menu
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager. The Twitter client gets it only
        // after twitterSharing has created one.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void facebookLogin() {
        // Logging out first makes every share start a fresh Facebook login. onFBLoginSuccessCalled
        // then starts the upload.
        mFacebookHelper.logout();
        mFacebookHelper.login();
    }


    private void twitterSharing(final MagazineDetailModel magazineDetailModel) {
        // A new client is made for each share and kept in the field so onActivityResult can pass
        // it the authorization result.
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {
                TwitterSession data = twitterSessionResult.data;
                Log.e(TAG, "success: twitter");
                try {
                    // After Twitter authorizes, DownloadFile runs with true as its first flag. The
                    // Facebook path passes false there, and both pass true as the second flag.
                    new DownloadFile(FeatureActivity.this, magazineDetailModel, mFacebookHelper, true, true).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                Log.e(TAG, "failure: twitter");
            }
        });
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Handles the detail reply. Only MagazineModel responses are acted on; any other type is
     * ignored and the overlay stays up.
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof MagazineModel) {
                MagazineModel magazineModel = (MagazineModel) response;
                int STATUS = magazineModel.getStatus();
                String MESSAGE = magazineModel.getMessage();
                // 200 stores the detail model and fills the screen. 401 shows the auth dialog with
                // the server's message. Any other status hides the overlay and reports that no
                // magazine was found.
                if (STATUS == 200) {
                    hideErrorMessage();
                    if (magazineModel != null) {
                        magazineDetailModel = magazineModel.getData();
                        setData(magazineDetailModel);
                    }
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(FeatureActivity.this, MESSAGE);
                } else {
                    layoutProgressbar.setVisibility(View.GONE);
                    showSnackBar(FeatureActivity.this, getString(R.string.str_msg_no_magazine));
                }
            }
        }
    };


    /**
     * A network or server failure hides the progress overlay and shows a server-error snackbar.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: MagazineFragment=" + error.toString());
                layoutProgressbar.setVisibility(View.GONE);
                showSnackBar(FeatureActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };


    /**
     * Given to FeaturePagerAdapter. A tapped page opens GalleryViewActivity with the whole image
     * list and the tapped position, but only while a connection is reported.
     */
    ClickEventCallbackListener eventCallbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            if (IsInternetConnected(FeatureActivity.this)) {
                Intent intent = new Intent(FeatureActivity.this, GalleryViewActivity.class);
                intent.putParcelableArrayListExtra("ZoomPagerImageList", imageList);
                intent.putExtra("Position", position);
                startActivity(intent);
            } else {
                showSnackBar(FeatureActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };

    @Override
    public void onFBLoginSuccessCalled(LoginResult loginResult) {
        Log.e(TAG, "onFBLoginSuccessCalled: ");
        try {
            new DownloadFile(this, magazineDetailModel, mFacebookHelper, false, true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFBLoginCancelledCalled() {
        Log.e(TAG, "onFBLoginCancelledCalled: ");
        showSnackBar(this, "Failed to post, please try again!");
        mFacebookHelper.logout();
    }

    @Override
    public void onFBLoginonErrorCalled(FacebookException e) {
        Log.e(TAG, "onFBLoginonErrorCalled: " + e);
    }

    @Override
    public void onFBGetInfo(String data, String accesstoken) {
        Log.e(TAG, "onFBGetInfo: ");
    }

    @Override
    public void onFBSuccessSharing(boolean isSuccess) {
        if (isSuccess) {
            showSnackBar(this, "You shared this post");
        } else {
            showSnackBar(this, "Failed to shareLink this post.");
        }
        mFacebookHelper.logout();
    }

    /**
     * Adds one to the stored comment total and shows it, so the count stays in step with comments
     * posted from MagazineCommentActivity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            magazineDetailModel.setTotalComments(magazineDetailModel.getTotalComments() + 1);
            tvComment.setText(String.valueOf(magazineDetailModel.getTotalComments()));
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver at the end of Initialization.
        unregisterReceiver(receiver);
    }


    /**
     * Handles the like reply. It is read as JSON with "status" and "message". Any parse or
     * missing-key error lands in the catch and only prints the trace.
     */
    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                hideProgressDialog();
                if (STATUS == 200) {
                    // Flips from the local state rather than from the reply. For example, unliked
                    // with 4 likes becomes liked with 5, and liked with 5 becomes unliked with 4.
                    if (magazineDetailModel.getIsLike() == 0) {
                        magazineDetailModel.setIsLike(1);
                        magazineDetailModel.setTotalLikes(magazineDetailModel.getTotalLikes() + 1);
                        tvLike.setText(String.valueOf(magazineDetailModel.getTotalLikes()));
                    } else {
                        magazineDetailModel.setIsLike(0);
                        magazineDetailModel.setTotalLikes(magazineDetailModel.getTotalLikes() - 1);
                        tvLike.setText(String.valueOf(magazineDetailModel.getTotalLikes()));
                    }
                    isLike(magazineDetailModel.getIsLike());
                } else {
                    showSnackBar(FeatureActivity.this, MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A failed like request hides the progress dialog and leaves the like state and count
     * unchanged.
     */
    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(getApplicationContext(), getResources().getString(R.string.str_msg_server_error));
            }
        }
    };


    /**
     * Downloads one inline HTML image off the UI thread and fills the LevelListDrawable that
     * getDrawable returned.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Arguments come as the URL string first and the target drawable second, matching the
            // execute call in getDrawable.
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any failure yields null, and onPostExecute then leaves the drawable empty.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                Log.d(TAG, " + bitmap height + " + bitmap.getHeight() + "+ bitmap width +" + bitmap.getWidth());
            }
            if (bitmap != null) {
                // The bitmap goes in as the only drawable for level 1, the level selected below.
                mDrawable.addLevel(1, 1, new BitmapDrawable(bitmap));
                // Only the width is limited; the height stays the bitmap's own. For example, a
                // 1440x800 bitmap on a 1080-wide screen gets bounds 1080x800, while a 600x400
                // bitmap keeps 600x400.
                if (bitmap.getWidth() > deviceWidth) {
                    mDrawable.setBounds(0, 0, deviceWidth, bitmap.getHeight());
                } else {
                    mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                mDrawable.setLevel(1);
            }
        }
    }


    /**
     * Keeps the description page in place and uses page load completion as the signal that the
     * detail screen is ready.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String urlNewString = request.getUrl().toString();
            return true;
        }


        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }


        /**
         * The progress overlay shown before the detail request is hidden only once the description
         * page has finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            layoutProgressbar.setVisibility(View.GONE);
        }
    }


    @Override
    public void ClickEvent(View v, int position) {
        vPager.setCurrentItem(position);
        mIndicator.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
