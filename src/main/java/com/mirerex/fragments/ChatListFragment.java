/*
 * Lists the user's recent conversations, read from the local database, in a RecyclerView with
 * pull-to-refresh. fetchSetData is the one reload path: it reads the rows through dbHelper, passes
 * them to the adapter, switches between the list and the empty-state text and stops the refresh
 * spinner. It runs when the activity is created, on resume, on an "UpdateRecentMessage" broadcast,
 * on pull-to-refresh when online, and when the host calls updateList or updateMessage. Row events
 * from the adapter come into chatCallbackListener by type: a tap opens the chat, a profile tap
 * opens the profile, and a long press opens a delete confirmation. Confirming stamps the
 * conversation's RecentMessage with a deletion time, reports it to the host activity and reloads.
 */
package com.mirerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activities.ChatActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.RecentChatAdapter;
import com.mirerex.appdialogs.DeleteChatDialog;
import com.mirerex.callbacklistner.ChatDeleteCallbackListener;
import com.mirerex.callbacklistner.ChatListCallbackListener;
import com.mirerex.firebase.ChatUser;
import com.mirerex.firebase.RecentMessage;
import com.mirerex.utils.dbHelper;

import java.util.ArrayList;

public class ChatListFragment extends BaseFragment {

    private static final String TAG = "-ChatListFragment-";
    RecyclerView recyclerView;
    /**
     * Reassigned to whatever dbHelper.fetchRecentMessages returns on each reload; row positions
     * from the adapter are used as indexes into this list.
     */
    private ArrayList<RecentMessage> lastMessageList = new ArrayList<>();
    RecentChatAdapter recentChatAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences pref;
    private int deletePosition;
    // The conversation whose delete confirmation is open; a reload meanwhile can move its row.
    private RecentMessage deleteMessage;
    /**
     * Event codes from the adapter; Listener treats any value other than TYPE_VIEWCLICK or
     * TYPE_PROFILECLICK as a long press.
     */
    public static int TYPE_VIEWCLICK = 0;
    public static int TYPE_LONGPRESS = 1;
    public static int TYPE_PROFILECLICK = 2;
    ChatDeleteCallbackListener deleteCallbackListener;
    /**
     * Set by setDefaultValues and not reset in this class, so after the first pull-to-refresh
     * fetchSetData no longer hides the progress bar.
     */
    private boolean isPullToRefresh;
    DeleteChatDialog deleteChatDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ChatDeleteCallbackListener, or this cast throws
        // ClassCastException while attaching.
        deleteCallbackListener = (ChatDeleteCallbackListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_recent_chat, container, false);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        recyclerView = (RecyclerView) v.findViewById(R.id.rc_recent_chat);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the list is cleared and reloaded with isUpdate true so an empty
                // result shows the empty-state text; when offline the spinner is stopped by hand,
                // because no reload will stop it.
                if (IsInternetConnected(getActivity())) {
                    setDefaultValues();
                    fetchSetData(true);
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });
        // Registered here and unregistered in onDestroy, so broadcasts reload the list for the
        // rest of the fragment's life.
        IntentFilter filter=new IntentFilter();
        filter.addAction("UpdateRecentMessage");
        getActivity().registerReceiver(receiver,filter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter has to exist before the first fetchSetData, which calls
        // recentChatAdapter.addItem.
        recentChatAdapter = new RecentChatAdapter(getActivity(), lastMessageList, chatCallbackListener);
        recyclerView.setAdapter(recentChatAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fetchSetData(true);
    }

    @Override
    public void updateList(boolean update) {
        super.updateList(update);
        Log.e(TAG, "updateList: update=" + update);
        if (isAdded()) {
            if (update) {
                showErrorMessage(getActivity().getResources().getString(R.string.str_msg_no_chat_found));
                showProgressbar(getActivity());
            } else {
                hideProgressbar();
                fetchSetData(true);
            }
        }
    }

    @Override
    public void updateMessage(boolean update) {
        super.updateMessage(update);
        hideProgressbar();
        fetchSetData(true);
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchSetData(true);
        }
    };

    /**
     * isUpdate only matters for an empty result: with true the list goes INVISIBLE and the no-chat
     * text shows; with false the current visibility stays. Example: onResume passes false, so zero
     * rows leave the screen as it was, while a pull-to-refresh that finds zero rows switches to
     * the empty state.
     */
    private void fetchSetData(boolean isUpdate) {
        // Reloads can come from a broadcast or the host while detached; the guard skips them,
        // since getActivity would be null.
        if (isAdded()) {
            dbHelper dbHelper = new dbHelper(getActivity());
            lastMessageList = dbHelper.fetchRecentMessages();
            Log.e(TAG, "onCreateView: latMesgList=" + lastMessageList.size());
            if (lastMessageList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                hideErrorMessage();
                recentChatAdapter.addItem(lastMessageList);
            } else if (isUpdate) {
                recyclerView.setVisibility(View.INVISIBLE);
                showErrorMessage(getActivity().getResources().getString(R.string.str_msg_no_chat_found));
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (!isPullToRefresh) {
                hideProgressbar();
            }
        }
    }

    /**
     * Prepares a pull-to-refresh: it empties the current list and marks the refresh as
     * user-started.
     */
    private void setDefaultValues() {
        lastMessageList.clear();
        hideProgressbar();
        isPullToRefresh = true;
    }

    ChatListCallbackListener chatCallbackListener = new ChatListCallbackListener() {
        @Override
        public void Listener(int type, int position) {
            // The delete confirmation keeps the long-pressed conversation itself, not this position.
            deletePosition = position;
            // position indexes lastMessageList, so it must match the adapter's current rows.
            if (type == TYPE_VIEWCLICK) {
                ChatUser chatUserTo = new ChatUser();
                chatUserTo.id = lastMessageList.get(position).userId;
                chatUserTo.name = lastMessageList.get(position).name;
                chatUserTo.avatarUrl = lastMessageList.get(position).url;

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("ToUser", chatUserTo);
                startActivity(intent);
            } else if (type == TYPE_PROFILECLICK) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // userId is cast to int, so the extra is stored as an Integer.
                intent.putExtra("UserId", (int) lastMessageList.get(position).userId);
                intent.putExtra("Position", position);
                startActivity(intent);
            } else {
                Log.e(TAG, "Listener: long press position=" + position);
                deleteMessage = lastMessageList.get(position);
                deleteDialog();
            }
        }
    };

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed first, so it closes even when no matching row is found and
            // nothing else happens.
            deleteChatDialog.dismiss();
            // Matches the conversation in either direction: for sender 5 and receiver 9 it finds a
            // row with 5→9 or 9→5, and executeSingle returns the first match or null.
            RecentMessage lastMessage = new Select().from(RecentMessage.class)
                    .where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND receiverUserId=?)",
                            deleteMessage.senderUserId, deleteMessage.receiverUserId, deleteMessage.receiverUserId, deleteMessage.senderUserId)
                    .executeSingle();
            if (lastMessage != null) {
                // The row is kept and stamped with the current time in milliseconds to record the
                // deletion.
                lastMessage.convdelete_timestamp = System.currentTimeMillis();
                lastMessage.save();
                // Tells the host which user's conversation was deleted and when, using the same
                // timestamp that was saved.
                deleteCallbackListener.delete(true, deleteMessage.userId, lastMessage.convdelete_timestamp);
                lastMessageList.remove(deleteMessage);
                recentChatAdapter.notifyDataSetChanged();
                // false keeps an empty reload from switching to the empty-state text right after
                // the delete.
                fetchSetData(false);
            }
        }
    };

    View.OnClickListener cancelClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteChatDialog.dismiss();
        }
    };

    /**
     * Builds a new dialog for each long press; the field keeps it so the ok and cancel listeners
     * can dismiss it.
     */
    private void deleteDialog() {
        deleteChatDialog=new DeleteChatDialog(getActivity(),getActivity().getResources().getString(R.string.str_msg_chat_delete),okClickListener,cancelClickListener);
        deleteChatDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideProgressbar();
        fetchSetData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ChatListFragment");
        // Stops a running refresh spinner so it is not still spinning when the fragment resumes.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the activity is still attached here, so
        // getActivity is non-null.
        getActivity().unregisterReceiver(receiver);
        Log.e(TAG, "onDestroy: chatlistFragment");
    }
}
