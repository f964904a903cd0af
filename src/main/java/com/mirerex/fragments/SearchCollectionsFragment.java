/*
 * Shows a paged, searchable list of hashtag collections and lets the user open a collection as an
 * album or toggle following it. Every list load goes through webCallSearchCollection, which queues
 * a request for the current PAGE and search text: the first blank query, a typed search, a retry
 * or a next page. searchSuccessListener appends the returned rows and re-arms paging, while
 * errorListener undoes a failed page step. The flags isSearch and isLoadMoreTrue gate the
 * scroll-to-bottom handler so that only one page request is sent at a time. A follow toggle
 * records the clicked row in pos and flips that row in the adapter when the server answers 200; a
 * broadcast from another screen flips a row the same way.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.AlbumActivity;
import com.mirerex.adapters.SearchCollectionAdapter;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.CollectionsModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchCollectionsFragment extends BaseFragment {

    /**
     * Built in onCreateView and handed to the adapter, which reports each row click with a type
     * string and the row position.
     */
    ExposurePostCallbackListener callbackListener;

    private static final String TAG = "-HasTagFragment-";
    /**
     * Every request this fragment queues carries this tag, so a single cancelAll drops searches
     * and follow calls alike.
     */
    String volley_req_tag = "hastag_req_tag";

    private TextView tvEmptyView;
    private RecyclerView mRecyclerView;
    private SearchCollectionAdapter collectionAdapter;

    /**
     * The same list instance is handed to the adapter in onCreateView and is only cleared or
     * appended to, never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<CollectionsModel.CollectionInfo> collectionList = new ArrayList<>();
    SharedPreferences pref;

    private LinearLayoutManager mLayoutManager;
    /**
     * True while another page may be requested; set after a successful page, and cleared when a
     * page request starts or when a page comes back with no rows.
     */
    private boolean isLoadMoreTrue;
    ProgressBar progressLoadMore;
    private int TOTAL_RECORDS = 0;
    /**
     * One-based page number sent with each search request. A new search or a retry resets it to 1,
     * the bottom handler raises it before requesting, and a failure lowers it again: if page 3
     * fails, PAGE returns to 2 and the next bottom event asks for 3 again.
     */
    private int PAGE = 1;
    /**
     * Row of the most recent click; isFollowListener flips this row when a follow reply arrives,
     * so it always refers to the latest click.
     */
    private int pos;

    /**
     * Text last given to OnTextSearch, empty until then; retries and later pages reuse it so that
     * they stay on the same query.
     */
    private String _StrSearch = "";
    /**
     * Gates the bottom handler. OnTextSearch clears it so scrolling cannot page before the new
     * query's first page arrives, and a successful search reply sets it again.
     */
    private boolean isSearch;

    /**
     * Another screen sends "UpdateCollectionStatus" with the row position so this list toggles the
     * same row; a missing extra falls back to row 0. Albums opened from other lists send their own
     * positions, so the row is toggled only when it holds the album's hashtag.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("Position", 0);
            // The size check keeps get from throwing when the list holds fewer rows than the
            // sender's position, for example after a new search has cleared it.
            if (position < collectionList.size() && collectionList.get(position).getHashtagId() == intent.getIntExtra("extra_hashtag_id", 0))
                collectionAdapter.isFollow(position);
        }
    };

    public SearchCollectionsFragment() {

    }

    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(getActivity())) {
                if (collectionList != null) {
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                }
                // Unlike OnTextSearch, a retry turns paging on at once; like it, the retry starts
                // again from the first page.
                isSearch = true;
                PAGE = 1;
                showProgressbar(getActivity());
                webCallSearchCollection(_StrSearch);
            } else {
                // With no connection, nothing is cleared and PAGE is left as it was.
                setNoInternetView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_serach_collection, container, false);

        // Passed to every request builder below.
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        callbackListener = new ExposurePostCallbackListener() {

            @Override
            public void Listener(String type, int position, View view) {

                // Stored before the connectivity check, so an offline click still updates pos even
                // though no request is sent.
                pos = position;

                if (IsInternetConnected(getActivity())) {
                    // Any click type other than the album click is treated as a follow toggle.
                    if (type.equalsIgnoreCase(SearchCollectionAdapter.ALBUM_CLICKEVENT)) {

                        Intent intent = new Intent(getActivity(), AlbumActivity.class);
                        intent.putExtra("Strhastag", collectionList.get(position).getHastagName());
                        intent.putExtra("extra_hashtag_id", collectionList.get(position).getHashtagId());
                        // These extras carry the same keys the receiver reads back: "Position" and
                        // "extra_hashtag_id".
                        intent.putExtra("Position", position);
                        startActivity(intent);
                        AnimatorClass.appearLeftAnimation(getActivity());
                    } else {
                        // Sends the opposite of the row's current state: an isFollow of 1 sends 0,
                        // and any other value sends 1.
                        isFollowRequest(collectionList.get(position).getHashtagId(), collectionList.get(position).getIsFollow() == 1 ? 0 : 1);
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            }
        };


        progressLoadMore = (ProgressBar) rootView.findViewById(R.id.progress_load_more);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rc_universal);
        tvEmptyView = (TextView) rootView.findViewById(R.id.tv_search_empty);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        collectionAdapter = new SearchCollectionAdapter(getActivity(), callbackListener, collectionList);
        mRecyclerView.setAdapter(collectionAdapter);

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener((OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR), new OnBottomListener() {
            @Override
            public void onBottom() {
                // While isSearch is false, the first page of a new query has not arrived yet, so
                // bottom events are ignored.
                if (isSearch) {
                    try {
                        if (IsInternetConnected(getActivity())) {
                            // isLoadMoreTrue is cleared before the request goes out, so repeated
                            // bottom events while it is in flight add no more requests; the
                            // success or error listener sets it again.
                            if (isLoadMoreTrue) {
                                Log.d(TAG, "loading old data");
                                isLoadMoreTrue = false;
                                PAGE = PAGE + 1;
                                Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                progressLoadMore.setVisibility(View.VISIBLE);
                                webCallSearchCollection(_StrSearch);
                            }
                        } else {
                            showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null));

        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateCollectionStatus");
        // Registered on the activity rather than the fragment, and paired with unregisterReceiver
        // in onDestroy.
        getActivity().registerReceiver(receiver, filter);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load uses an empty query. isSearch is set at once because no earlier request
        // can be pending at this point.
        if (IsInternetConnected(getActivity())) {
            showProgressbar(getActivity());
            isSearch = true;
            webCallSearchCollection("");
        } else {
            showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
        }

    }

    /**
     * Shows a blocking progress dialog that is hidden by either isFollowListener or
     * isFollowErrorListener.
     */
    private void isFollowRequest(int hastagId, final int isFollow) {
        showProgressDialog(getActivity());
        hideErrorMessage();

        // The follow call goes out with the same tag as searches, so onDestroy cancels it too.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isFollowHasTagRequest(getActivity(), isFollowListener, isFollowErrorListener, pref, String.valueOf(hastagId), isFollow);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * Called from outside the fragment with new search text; it restarts the list from page 1 for
     * that text.
     */
    public void OnTextSearch(String search) {

        _StrSearch = search;

        // The empty-result text is hidden even when offline, so setNoInternetView decides what is
        // shown instead.
        tvEmptyView.setVisibility(View.GONE);
        if (IsInternetConnected(getActivity())) {

            if (collectionList != null) {
                collectionList.clear();
                collectionAdapter.notifyDataSetChanged();
            }
            showProgressbar(getActivity());
            isSearch = false;
            PAGE = 1;
            // A reply still pending for an earlier text would add its rows to this one's.
            Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
            webCallSearchCollection(_StrSearch);

        } else {
            setNoInternetView();
        }

    }

    Response.Listener searchSuccessListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof CollectionsModel) {
                CollectionsModel hasTagModel = (CollectionsModel) response;
                int STATUS = hasTagModel.getStatus();
                String MESSAGE = hasTagModel.getMessage();
                // On 200 the page's rows are appended after any rows already loaded, and paging is
                // re-armed for the next bottom event.
                if (STATUS == 200) {
                    hideErrorMessage();
                    tvEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    collectionList.addAll(hasTagModel.getData().getCollectionInfo());
                    collectionAdapter.notifyDataSetChanged();
                    isSearch = true;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // An empty page ends paging: if page 4 returns 0 rows, isLoadMoreTrue stays
                    // false and later bottom events send nothing more.
                    if (hasTagModel.getData().getCollectionInfo().size() == 0) {
                        isLoadMoreTrue = false;
                    }
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                } else {
                    // Any status other than 200 or 401 swaps the list for the empty-result text.
                    tvEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }

                // This runs after every status, so a first page that returns 200 with zero rows
                // still shows the no-collections message.
                if (collectionList == null || collectionAdapter.getItemCount() <= 0) {
                    showErrorMessage(getString(R.string.str_msg_no_collection_found));
                }
            }
            // The progress bar is hidden for any reply, including one that is not a
            // CollectionsModel.
            hideProgressbar();
        }
    };

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof CollectionsModel) {
                CollectionsModel hasTagModel = (CollectionsModel) response;
                int STATUS = hasTagModel.getStatus();
                String MESSAGE = hasTagModel.getMessage();
                TOTAL_RECORDS = hasTagModel.getData().getTotalRecords();
                if (STATUS == 200) {
                    hideErrorMessage();
                    tvEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    collectionList.addAll(hasTagModel.getData().getCollectionInfo());
                    collectionAdapter.notifyDataSetChanged();
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    if (collectionList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_no_collection_found));
                }
            }
            hideProgressbar();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored, leaving the progress bar and the load-more footer as they
            // were.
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

    /**
     * The parameter hides the field of the same name; load-more calls pass the stored search.
     */
    public void webCallSearchCollection(String _StrSearch) {
        // Reads PAGE when the request is built, so callers must set PAGE before calling. Replies
        // go to searchSuccessListener or errorListener.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.searchCollectionRequest(getActivity(), searchSuccessListener, errorListener, pref, PAGE, _StrSearch, 0);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * If rows are already shown, they stay, and a snackbar offers a retry that reloads from page
     * 1; with no rows, the full error view replaces the list.
     */
    private void setNoInternetView() {
        if (collectionList != null && collectionList.size() > 0) {
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // All search and follow requests share volley_req_tag, so leaving the screen for good
        // drops any pending reply; a pause lets them finish.
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }

    Response.Listener isFollowListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                hideProgressDialog();
                // The reply is parsed as JSON with "status" and "message" keys. The dialog is
                // hidden before parsing, so a parse failure is only logged.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == 200) {
                    // Flips whichever row pos names when the reply arrives.
                    collectionAdapter.isFollow(pos);
                    showSnackBar(getActivity(), MESSAGE);
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                } else {
                    showSnackBar(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener isFollowErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // A failed follow call leaves the row's follow state unchanged; it only hides the
            // dialog and reports a server error.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(getActivity(), getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: SearchCollectionFragment");
        super.onPause();
    }

}
