/*
 * Shows a searchable, paged list of photographers in which tapping a row opens that user's profile
 * or toggles following them. onCreateView builds the list over photographerList, adds a
 * bottom-of-list pager and registers a follow-status receiver; onViewCreated then loads page 1
 * with an empty search. New search text resets PAGE to 1 and clears the rows, and every page
 * request goes through webCallSearchUser, whose replies reach successListener. That listener
 * appends rows and re-arms paging until the list holds TOTAL_RECORDS rows. A follow toggle keeps
 * the tapped row in pos, and addFollowerListener later flips that row.
 */
package com.mirerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.SearchPhotographerAdapter;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.PhotographerDetailModel;
import com.mirerex.models.PhotographerModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Progress, snackbar, connectivity and error-view helpers come from BaseFragment's hierarchy, not
 * from this class.
 */
public class SearchPhotographerFragment extends BaseFragment {

	/**
	 * Used to Create Fragment when search photographer
	 * Handle the profile click and follow unfollow click
	 */

	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private SearchPhotographerAdapter photographerAdapter;
	SharedPreferences pref;

	private TextView tvEmptyView;

	private static final String TAG = "--PhotographerFrag--";
	String volley_req_tag = "photographer_req_tag";

	private String _StrSearch = "";
	/**
	 * Row of the latest tap, shared by the tap callback and addFollowerListener; only one value is
	 * kept, so it names the right row only while a single follow request is pending.
	 */
	private int pos;

	/**
	 * Set after a page arrives with fewer rows than TOTAL_RECORDS, or a next page fails; cleared
	 * before each next-page call so one scroll to the bottom fires a single request.
	 */
	private boolean isLoadMoreTrue;
	ProgressBar progressLoadMore;
	private List<PhotographerDetailModel> photographerList = new ArrayList<>();
	/**
	 * Server-reported total for the current search, refreshed on each successful page and compared
	 * with the list size to stop paging.
	 */
	private int TOTAL_RECORDS = 0;
	/**
	 * 1-based page number sent with each search request.
	 */
	private int PAGE = 1;

	//callback for click on profile or follow
	ExposurePostCallbackListener eventCallbackListener = new ExposurePostCallbackListener() {
		@Override
		public void Listener(String type,final int position,View view) {
			pos = position;

			if (type.equalsIgnoreCase("userProfile")) {
				Intent intent = new Intent(getActivity(), UserProfileActivity.class);
				// The id is held as a string and parsed here, so a non-numeric id throws
				// NumberFormatException; Position lets the profile screen broadcast back which row
				// to update.
				intent.putExtra("UserId", Integer.parseInt(photographerList.get(position).pnUserid));
				intent.putExtra("Position", position);
				startActivity(intent);
				AnimatorClass.appearLeftAnimation(getActivity());
			}
			else {
				if (IsInternetConnected(getActivity())){
					// The second argument is the requested new state: a row with isFollowing 1
					// sends 0 (unfollow), any other value sends 1.
					addFollowerRequest(photographerList.get(position).pnUserid,(photographerList.get(position).isFollowing == 1)?0:1);
				}else {
					showSnackBar(getActivity(),getActivity().getResources().getString(R.string.str_msg_internet_error));
				}
			}
		}
	};

	//BroadcastReceiver use for when following/unfollowing changes elsewhere
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a "Position" extra updates row 0. Profiles opened from other
			// lists send their own positions, so the row is updated only when it holds that user.
			int position = intent.getIntExtra("Position", 0);
			// The size check keeps a position from an old, longer list from indexing past the end
			// after a new search cleared it.
			if (position < photographerList.size() && photographerList.get(position).pnUserid.equals(String.valueOf(intent.getIntExtra("UserId", 0))))
				photographerAdapter.updateFollowStatus(position);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_photogr, container, false);

		// These preferences go into every request builder below.
		pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycle_photogr);
		progressLoadMore = (ProgressBar)v.findViewById(R.id.progress_load_more);
		tvEmptyView = (TextView) v.findViewById(R.id.tv_search_empty);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		photographerAdapter = new SearchPhotographerAdapter(getActivity(), photographerList, eventCallbackListener);
		mRecyclerView.setAdapter(photographerAdapter);
		mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
			@Override
			public void onBottom() {
				try {
					if (IsInternetConnected(getActivity())) {
						if (isLoadMoreTrue) {
							Log.d(TAG, "loading old data");
							isLoadMoreTrue = false;
							// PAGE is raised before the call so the request asks for the next
							// page; after page 1 it becomes 2, and errorListener steps it back if
							// that request fails.
							PAGE++;
							Log.e(TAG, "onScrolled: perPage="+PAGE );
							progressLoadMore.setVisibility(View.VISIBLE);
							webCallSearchUser(_StrSearch);
						}
					}
					else {
						showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
					}

				} catch (Exception e){
					e.printStackTrace();
				}
			}

			
		}, null));
		IntentFilter filter = new IntentFilter();
		filter.addAction("FollowUnfollowStatus");
		// Registered on the host activity, so onDestroy must unregister it on the same activity.
		getActivity().registerReceiver(receiver, filter);
		
		return v;
	}


	//Load the initial photographer list
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (IsInternetConnected(getActivity())) {
			tvEmptyView.setVisibility(View.GONE);
			showProgressbar(getActivity());
			// The first load uses empty text, the same request a cleared search box makes.
			webCallSearchUser("");
		} else {
			showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
		}
	}

	//event use for when text search from the search view from parent class
	public void OnTextSearch(String search) {

		_StrSearch = search;
		// Any new text, empty or not, restarts at page 1 before the old rows are dropped.
		PAGE = 1;
		if (TextUtils.isEmpty(_StrSearch)) {
			if (photographerList != null) {
				photographerList.clear();
				photographerAdapter.notifyDataSetChanged();
				// Clearing the text reloads the unfiltered first page, without a connectivity
				// check or progress bar.
				webCallSearchUser("");
			}

		} else {
			if (IsInternetConnected(getActivity())) {
				if (photographerList != null) {
					photographerList.clear();
					photographerAdapter.notifyDataSetChanged();
				}
				if (!TextUtils.isEmpty(_StrSearch)) {
					showProgressbar(getActivity());
					webCallSearchUser(_StrSearch);
				}
			} else {
				// Offline, the old rows are still cleared, and either a retry snackbar or the full
				// error view is shown.
				setNoInternetView();
			}
		}
	}

	//Retry the search after a connection error
	RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {

		@Override
		public void Retry(boolean isretry) {

			if (IsInternetConnected(getActivity())) {
				if (photographerList != null) {
					photographerList.clear();
					photographerAdapter.notifyDataSetChanged();
				}

				// With empty search text a retry only clears the list and sends no request.
				if (!TextUtils.isEmpty(_StrSearch)) {
					PAGE = 1;
					showProgressbar(getActivity());
					webCallSearchUser(_StrSearch);
				}
			} else {
				setNoInternetView();

			}
		}
	};


	//responseListener for SearchPhotographer
	Response.Listener successListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			if (response instanceof PhotographerModel) {
				PhotographerModel photographerModel = (PhotographerModel) response;
				int STATUS = photographerModel.status;
				String MESSAGE = photographerModel.message;

				if (STATUS == 200) {
					// Taken from every successful page, so a changed server count moves the
					// stopping point.
					TOTAL_RECORDS = photographerModel.data.total_record;
					mRecyclerView.setVisibility(View.VISIBLE);
					tvEmptyView.setVisibility(View.GONE);
					photographerList.addAll(photographerModel.data.photographerList);
					photographerAdapter.notifyDataSetChanged();
					isLoadMoreTrue = true;
					progressLoadMore.setVisibility(View.GONE);
					// Example: if TOTAL_RECORDS is 25 and pages hold 10 rows, the third page
					// brings the size to 25, 25 >= 25, and no further page is requested.
					if (photographerList.size() >= TOTAL_RECORDS) {
						isLoadMoreTrue = false;
					}
				} else if(STATUS == 401){
					//UnAuthorized
					Utility.showAuthDialog(getActivity(),MESSAGE);
				} else {
					// Any status other than 200 or 401 swaps the list for the empty view.
					tvEmptyView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				}
				// Runs for every status, 401 included, so an empty adapter always ends with the
				// no-photographer message.
				if (photographerAdapter == null || photographerAdapter.getItemCount() <= 0) {
					showErrorMessage(getString(R.string.str_msg_no_photographer_found));
				}
			}
			// Reached even when the reply is not a PhotographerModel, so the progress bar never
			// stays up after a reply.
			hideProgressbar();

		}
	};

	//ErrorListener for SearchPhotographer
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			if (error != null) {
				Log.e(TAG, "onErrorResponse: error=" + error.toString());
				hideProgressbar();
				// A failed next page hides the footer, steps PAGE back and re-arms paging.
				if (PAGE > 1) {
					PAGE--;
					isLoadMoreTrue = true;
					progressLoadMore.setVisibility(View.GONE);
				}
				showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
			}

		}
	};

	//responseListener for AddFollower
	Response.Listener addFollowerListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			try {
				// Hidden before parsing so a malformed reply, whose JSONException is caught below,
				// still removes the dialog.
				hideProgressDialog();
				JSONObject obj = new JSONObject(response.toString());
				int STATUS = obj.getInt("status");
				String MESSAGE = obj.getString("message");
				if (STATUS == 200) {
					// Flips the row recorded in pos when the request was made.
					photographerAdapter.isFollow(pos);
					showSnackBar(getActivity(), MESSAGE);
					// A bare broadcast with no extras; this fragment's own receiver listens for a
					// different action.
					Intent intent = new Intent("UpdateFollowerFollowingCOunt");
					getActivity().sendBroadcast(intent);

				} else {
					showSnackBar(getActivity(), MESSAGE);
				}

			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	//ErrorListener for AddFollower
	Response.ErrorListener addFollowerErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			if (error != null) {
				Log.e(TAG, "onErrorResponse: error=" + error.toString());
				hideProgressDialog();
				// getResources throws when the fragment is detached, which can happen because
				// follow requests outlive onDestroy.
				if (isAdded())
					showSnackBar(getActivity(), getResources().getString(R.string.str_msg_server_error));
			}

		}
	};

	//webcall for SearchPhotographer search
	public void webCallSearchUser(String _StrSearch) {
		// The parameter shadows the field of the same name, so the text actually sent is the
		// argument, together with the current PAGE.
		hideErrorMessage();
		// A reply still pending for an earlier search text would add its rows to this one's.
		Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);

		VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.PhotographerRequest(getActivity(), successListener, errorListener, pref, PAGE, _StrSearch);
		Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);

	}

	//webcall for AddFollower
	private String volley_addfollow_req_tag = "addfollow_request_tag";
	/**
	 * Follow requests use their own tag, so cancelling the search tag in webCallSearchUser or
	 * onDestroy leaves them running.
	 */
	private void addFollowerRequest(String userId, int isFollowing) {
		showProgressDialog(getActivity());
		VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addFollowingRequest(getActivity(), addFollowerListener, addFollowerErrorListener, pref, userId,isFollowing);
		Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_addfollow_req_tag);

	}


	private void setNoInternetView() {

		// With rows on screen the list stays and a retry snackbar appears; with none, the full
		// error view replaces it.
		if (photographerList != null && photographerList.size() > 0) {
			showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
		}
		else {
			showErrorMessage(true);
		}

	}

	//Pending requests go on while the app/fragment is paused
	@Override
	public void onPause() {
		// Only logs; paused requests keep running.
		Log.e(TAG, "onPause: SearchCollectionFragment");
		super.onPause();
	}

	//unregister receiver and cancel the volley request queue when the fragment is destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView on the same activity.
		getActivity().unregisterReceiver(receiver);
		// Only search requests are cancelled, here and not on pause so that a pending page still
		// comes; a follow request keeps running, and its listener may then find the fragment
		// detached.
		Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
	}

}
