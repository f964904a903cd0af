package com.mirerex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.utils.EasyPermissions;

/**
 * Base of every screen: sets the layout from getLayoutId, makes R.id.toolbar the action bar and
 * shares the snackbars, progress indicators and no-data message of BaseFragment. Layouts without
 * the toolbar or one of those views still work, since every helper checks for null views.
 */
public abstract class ExtendedToolbarActivity extends AppCompatActivity {

    private static final String TAG = "-ExtendedToolbar-";
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView tvNoData;
    ProgressDialog progressDialog;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views below can be found.
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // A layout without R.id.toolbar keeps whatever action bar the theme gives, possibly
            // none.
            setSupportActionBar(toolbar);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    /**
     * Shows the toolbar's up arrow; tapping it goes back like the back key.
     */
    public void setNavigationHomeAsUp() {
        setNavigationHomeAsUp(false);
    }

    /**
     * isHome true is for a top-level screen: the toolbar then shows no up arrow.
     */
    public void setNavigationHomeAsUp(boolean isHome) {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isHome);
        // Reaching here with isHome false requires R.id.toolbar in the layout, since its click
        // listener is set below.
        if (!isHome) {
            // Goes through onBackPressed so screens that cancel their requests there do so here too.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Set through the action bar, so the activity label that AppCompat shows after onCreate does
     * not replace it.
     */
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setsubTitle(String subTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    public void showSnackBar(Context ctx, String message) {
        // The first child of android.R.id.content is this screen's layout root; ctx is used only
        // for the colors.
        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Concatenating with "" shows a null message as the text "null" instead of failing.
        Snackbar snackbar = Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(ctx.getResources().getColor(R.color.color_button_bg));
        // snackbar_text is the id of the Snackbar's message view in the design library.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ctx.getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    public void showActionSnackBar(Context ctx, String message, final RetryCallbackListener retryCallbackListener) {
        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // LENGTH_INDEFINITE keeps the bar up until Retry is pressed or it is dismissed.
        Snackbar snackbar = Snackbar
                .make(view, "" + message, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(ctx, R.color.color_yellow))
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "onClick: action click");
                        retryCallbackListener.Retry(true);
                    }
                });

        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(ctx.getResources().getColor(R.color.color_button_bg));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ctx.getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    public void showProgressDialog(Context ctx) {
        // Each call makes a new dialog and the field keeps only the latest, so hideProgressDialog
        // dismisses only that one.
        progressDialog = new ProgressDialog(ctx, R.style.CustomDialog);
        progressDialog.show();
        // setContentView runs after show() so the custom layout applies to the created dialog
        // window.
        progressDialog.setContentView(R.layout.progress_wait_dailog);
        // A transparent window background leaves only the custom layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressDialogVisible() {
        return progressDialog != null && progressDialog.isShowing();
    }

    // Show error message
    public void showErrorMessage(boolean isInternet) {
        // Layouts without R.id.tv_no_data skip the message.
        if (tvNoData != null) {
            if (isInternet) {
                tvNoData.setText(getResources().getString(R.string.str_msg_internet_error));
            } else {
                tvNoData.setText(getResources().getString(R.string.str_msg_no_data_found));
            }
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorMessage(String message) {
        if (tvNoData != null) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(message);
        }
    }

    // Hide error message
    public void hideErrorMessage() {
        if (tvNoData != null) {
            tvNoData.setVisibility(View.GONE);
        }
    }

    public void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // hide progressbar
    public void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only Wi-Fi or mobile active networks as connected, as BaseFragment does.
     */
    public boolean IsInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no default network; an Ethernet or other network type
        // also counts as offline.
        return nInfo != null
                && (nInfo.getType() == ConnectivityManager.TYPE_WIFI || nInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Hands every permission result to EasyPermissions, so requests made from this screen or its
     * fragments reach their callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super first so fragments that asked for a permission get their own result, then
        // EasyPermissions sees every result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
