/*
 * Gives fragment subclasses shared feedback helpers: a progress bar, a second simpler progress
 * bar, a "no data" text view, styled snackbars, a modal progress dialog and a connectivity check.
 * The three widgets are looked up by id in onViewCreated, so their show and hide helpers only act
 * after that point and only when the subclass layout has those ids. Each widget helper checks for
 * null, so a layout without one of the ids just skips it. updateList and updateMessage do nothing
 * here and are hooks for subclasses to override.
 */
package com.mirerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.RetryCallbackListener;

public class BaseFragment extends Fragment{

    private static final String TAG = "-BaseFragment-";
    /**
     * Null when the layout has no R.id.progressbar; this is the bar driven by showProgressbar and
     * hideProgressbar.
     */
    private ProgressBar progressBar;
    private ProgressBar progressSimple;
    private TextView tvNoData;
    /**
     * Replaced on every showProgressDialog call, so an earlier dialog that is still showing is no
     * longer referenced here and hideProgressDialog cannot reach it.
     */
    ProgressDialog progressDialog;
    public BaseFragment() {
    }

    /**
     * Subclasses that override this must call super, or the three widget fields stay null and
     * every show/hide helper for them does nothing.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressSimple=(ProgressBar)view.findViewById(R.id.progress_simple);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
    }

    public void showSnackBar(Context ctx, View view, String message) {
        // Concatenating with "" turns a null message into the text "null" instead of failing; the
        // bar stays on screen for the long duration.
        Snackbar snackbar = Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
        ViewGroup group = (ViewGroup) snackbar.getView();
        // The background color goes on the snackbar's root view and the message color on its text
        // view, so both follow the app's colors instead of the default theme.
        group.setBackgroundColor(ctx.getResources().getColor(R.color.color_button_bg));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ctx.getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    public void showSnackBar(Context ctx, String message) {
        // Anchors to the first child of the activity's content frame, so it needs the fragment
        // attached (getActivity non-null), and that child must be a ViewGroup for the cast to
        // hold.
        ViewGroup view = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        Snackbar snackbar = Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(ctx.getResources().getColor(R.color.color_button_bg));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ctx.getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    public void showActionSnackBar(Context ctx, String message, final RetryCallbackListener retryCallbackListener) {
        ViewGroup view = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        // INDEFINITE keeps the bar until it is dismissed or its action is tapped; the second
        // setActionTextColor overrides the red one, so the Retry label shows yellow.
        Snackbar snackbar = Snackbar
                .make(view, "" + message, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                .setActionTextColor(ContextCompat.getColor(ctx, R.color.color_yellow))
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "onClick: action click");
                        // Tapping Retry passes true to the caller's listener, which decides what
                        // to retry.
                        retryCallbackListener.Retry(true);
                    }
                });

        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(ctx.getResources().getColor(R.color.color_button_bg));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ctx.getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    public void updateList(boolean update) {
    }

    public void updateMessage(boolean update) {
    }

    public void showSimpleProgressbar(){
        if (progressSimple!=null){
            progressSimple.setVisibility(View.VISIBLE);
        }
    }

    public void hideSimpleProgressbar() {
        if (progressSimple != null) {
            progressSimple.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog(Context ctx){
        // ProgressDialog builds its own layout the first time it is shown, so show() runs before
        // setContentView and the custom layout then replaces it.
        progressDialog=new ProgressDialog(ctx,R.style.CustomDialog);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_wait_dailog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showProgressDialog(Context ctx,String msg){
        progressDialog=new ProgressDialog(ctx,R.style.CustomDialog);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_wait_dailog);
        // The custom layout must contain tv_progress_msg, since the result is used without a null
        // check.
        TextView tvmessage= (TextView) progressDialog.findViewById(R.id.tv_progress_msg);
        tvmessage.setText(msg);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public void hideProgressDialog(){
        // Dismisses only the most recent dialog; the field is not cleared afterwards.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }


    // Show error message
    public void showErrorMessage(boolean isInternet) {
        if (tvNoData != null) {
            // true selects the internet-error string and false the no-data string; either way the
            // view is then made visible.
            if(isInternet){
                tvNoData.setText(getResources().getString(R.string.str_msg_internet_error));
            }else {
                tvNoData.setText(getResources().getString(R.string.str_msg_no_data_found));
            }
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorMessage(String message){
        // Shows an arbitrary caller text in the same view used by the boolean overload.
        if (tvNoData!=null){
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

    public void showProgressbar(Context context) {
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
     * Returns true only when there is an active network and its type is Wi-Fi or mobile; a missing
     * ConnectivityManager, no active network or any other network type gives false. Example: on
     * Wi-Fi getActiveNetworkInfo returns a TYPE_WIFI info, so the result is true; in airplane mode
     * it returns null, so the result is false.
     */
    public boolean IsInternetConnected(Context context) {
        // The initial true never survives, since every branch below assigns a value.
        boolean bIsNetworkAvailable = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null)
        {
            // Check network is present or not(if true - network present false - network is not present)
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            if( nInfo != null
                    && ((nInfo.getType() == ConnectivityManager.TYPE_WIFI) || (nInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                    )
                bIsNetworkAvailable = true;
            else
                bIsNetworkAvailable = false;
        }
        else
            bIsNetworkAvailable = false;
        return bIsNetworkAvailable;
    }


}
