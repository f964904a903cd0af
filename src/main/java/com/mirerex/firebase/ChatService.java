package com.mirerex.firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mirerex.activeandroid.ActiveAndroid;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activities.ChatActivity;
import com.mirerex.models.UserDetailModel;
import com.mirerex.utils.BadgeUtils;
import com.mirerex.utils.Utility;
import com.mirerex.utils.dbHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ChatService extends FriendlyService {

	private static final String TAG = "ChatService";
	private ArrayList<ChatCallback> callbackList = new ArrayList<>();
	private long loggedInUserId = -1;
	private DatabaseReference messages;
	private DatabaseReference mDatabase;
	private long receiverId; // To whom the user is currently chatting
	private final static int CHILD_ADDED = 1;
	private final static int CHILD_CHANGED = 2;
	private final static int CHILD_REMOVED = 3;
	private final static int CHILD_MOVED = 4;
	private final static int CHILD_CANCELLED = 5;
	SharedPreferences pref;
	ArrayList<String> blockedUserId;
	long lastChatTimeStamp;
	@Nullable @Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	public void addChatCallback(ChatCallback _callback) {
		callbackList.add(_callback);
	}

	public void removeChatCallback(ChatCallback _callback) {
		callbackList.remove(_callback);
		Log.e("ChatService", "removeChatCallback: ");
	}

	public void configChat(long _loggedInUserId) {
		Log.e("ChatService", "configChat: ");
		loggedInUserId = _loggedInUserId;
		if (callbackList != null && callbackList.size() > 0) {
			for (ChatCallback cb : callbackList) {
				cb.onRecentChatHistory(true);
			}
		}

		setUpTypingListener();
		setupRecentMessageListener();
	}

	public void logout() {
		sendPresence(false);
		removeMessageListener();
		removeRecentMessageListener();
		removeTypingListener();

		messages = null;
	}

	@Override public void onCreate() {
		Log.e("ChatService", "onCreate: "+"service");
		super.onCreate();
		ActiveAndroid.initialize(getApplicationContext());
		pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
		ChatUser cu = ChatUtils.getLoggedInUser(pref);
		if (cu != null) {
			configChat(cu.id);


		}
		mDatabase = FirebaseDatabase.getInstance().getReference();
	}

	public void addUserInfo(UserDetailModel userDetailModel) {
		DatabaseReference userRef = FirebaseHelper.getUserInfoRef(userDetailModel.pnUserid);
		UserInfoModel userInfoModel = new UserInfoModel();
		userInfoModel.userId = userDetailModel.pnUserid;
		userInfoModel.name = userDetailModel.pnUserName;
		userInfoModel.url = userDetailModel.pnUserimage;
		userRef.setValue(userInfoModel);
	}

	public void getUserInfo(long _userId) {
		DatabaseReference userRef = FirebaseHelper.getUserInfoRef(_userId);
		userRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot != null) {
					UserInfoModel userDetail = dataSnapshot.getValue(UserInfoModel.class);
					if (userDetail != null) {
						userDetail.save();

					}

				} else {
					Log.d(TAG, "onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");
				}
			}

			@Override public void onCancelled(DatabaseError databaseError) {
				Log.d(TAG, "onCancelled() called with: databaseError = [" + databaseError + "]");

			}
		});

	}

	public void sendMessage(final Message _message) {
		Log.d(TAG, "sendMessage() called with: message = [" + _message +
				"]" + _message.toString());
		if (_message.attachmentLocalPath != null
				&& _message.attachmentLocalPath.trim().length() > 0) {
			File file = new File(_message.attachmentLocalPath);
			StorageReference chatAttachmentRef = FirebaseHelper.getUserStorageRef(loggedInUserId)
					.child (file.getName());

			chatAttachmentRef.putFile(Uri.fromFile(file))
					.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
						@Override public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
							messages.push().setValue(_message);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override public void onFailure(@NonNull Exception exception) {
							// Handle unsuccessful uploads
							Log.i(TAG, "Cannot upload file");
							Toast.makeText(ChatService.this, "Cannot upload file", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			messages = FirebaseHelper.getUserMessageRef(senderReceiverId(_message.senderUserId,
					_message.receiverUserId));
			messages.push().setValue(_message);
		}

	}

	public String senderReceiverId(long senderid, long receiverid) {
		return senderid > receiverid
				? String.format(Locale.US, "%d_%d", receiverid, senderid)
				: String.format(Locale.US, "%d_%d", senderid, receiverid);
	}

	public void blockUnblockUser(long _userId, boolean _isBlock) {
		if (_isBlock) {
			FirebaseHelper.getMyBlockedUserRef(loggedInUserId).child("" + _userId).setValue("1");
		} else {
			FirebaseHelper.getMyBlockedUserRef(loggedInUserId).child("" + _userId).setValue("0");
		}

	}

	public void getBlockUserStatus(long _userId) {
		FirebaseHelper.getMyBlockedUserRef(loggedInUserId)
				.child("" + _userId)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override public void onDataChange(DataSnapshot dataSnapshot) {
						blockedByMeUserChildEventListener.onChildChanged(dataSnapshot, "");
					}

					@Override public void onCancelled(DatabaseError firebaseError) {
						blockedByMeUserChildEventListener.onCancelled(firebaseError);
					}
				});

	}

	public void sendReadbyMeReport(final Message _message) {
		_message.isReadByTarget = true;
		_message.save();
		FirebaseHelper.getUserMessageRef(senderReceiverId(_message.senderUserId,
				_message.receiverUserId))
				.child(_message._messageId)
				.setValue(_message);

	}

	public void updateTypingStatus(boolean _isTyping) {
		if (receiverId >= 0) {
			FirebaseHelper.getUserTypingRef(receiverId)
					.child("" + loggedInUserId)
					.setValue(_isTyping ? "1" : "0");
		}
	}

	public void sendPresence(final boolean _isLogin) {
		Log.e("-MyApplication-", "sendPresence: called=" + _isLogin + "LoggedUserId=" + loggedInUserId);
		if (loggedInUserId !=-1) {
			FirebaseHelper.getUserPresenceRef().child("" + loggedInUserId).setValue(_isLogin ? "1" : "0");
		}
	}

	public void setReceiverId(long _receiverId) {
		receiverId = _receiverId;
		if (receiverId >= 0) {
			setUpPresenceListener(_receiverId);
		}
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null && "ACTION_LOGOUT".equalsIgnoreCase(intent.getAction())) {
			logout();
			stopSelf();
		}

		return START_STICKY;
	}

	/**
	 * Called when the user receives a new message;
	 * shows the unread badge count on the launcher icon.
	 */
	private void setBadges() {
		dbHelper helper = new dbHelper(this);
		ArrayList<RecentMessage> lastMessageList = helper.fetchRecentMessages();
		int count = 0;
		for (RecentMessage msg : lastMessageList) {
			count = count + msg.unreadCount;
		}
		Log.e(TAG, "setBadges: count=" + count);
		BadgeUtils.setBadge(ChatService.this, count);

	}

	public void setUpBlockingUserListener() {
		FirebaseHelper.getMyBlockedUserRef(loggedInUserId)
				.addChildEventListener(blockedByMeUserChildEventListener);
	}

	private void removeBlockingUserListener() {
		FirebaseHelper.getMyBlockedUserRef(loggedInUserId)
				.removeEventListener(blockedByMeUserChildEventListener);
	}

	public void setUpTypingListener() {
		FirebaseHelper.getUserTypingRef(loggedInUserId).addChildEventListener(typingChildEventListener);
	}

	private void removeTypingListener() {
		FirebaseHelper.getUserTypingRef(loggedInUserId).removeEventListener(typingChildEventListener);
	}

	private void setUpPresenceListener(long _userId) {
		FirebaseHelper.getUserPresenceRef().child("" + _userId).addValueEventListener(presenceValueEventListener);
	}

	public void removePresenceListener(long _userId) {
		FirebaseHelper.getUserPresenceRef().child("" + _userId).removeEventListener(presenceValueEventListener);
	}

	public void setUpMessagesListener(long _receiverId, long deleteChatTimeStamp, long _lastChatdbTimeTamp) {
		String senderReceiverId = senderReceiverId(loggedInUserId, _receiverId);
		messages = FirebaseHelper.getUserMessageRef(senderReceiverId);
		if (deleteChatTimeStamp >= _lastChatdbTimeTamp) {
			lastChatTimeStamp = deleteChatTimeStamp;
		} else {
			lastChatTimeStamp = _lastChatdbTimeTamp;
		}
		if (lastChatTimeStamp < 1) {
			if (callbackList != null && callbackList.size() > 0) {
				for (ChatCallback cb : callbackList) {
					cb.onChatHistory(true);
				}
			}
			messages.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override public void onDataChange(DataSnapshot dataSnapshot) {
					Log.d(TAG, " onDataChange() called with exits: dataSnapshot = [" + dataSnapshot +
							"]");
					if (dataSnapshot.getChildrenCount() > 0) {
						long index = 0;
						for (DataSnapshot child : dataSnapshot.getChildren()) {
							Log.d(TAG, "onDataChange: child=" + child.getValue());
							Message message = child.getValue(Message.class);
							message.save();
							++index;
							if (index == dataSnapshot.getChildrenCount() && callbackList != null
									&& callbackList.size() > 0) {

								for (ChatCallback cb : callbackList) {
									cb.onChatHistory(false);
								}
							}


						}

					} else {
						if (callbackList != null && callbackList.size() > 0) {

							for (ChatCallback cb : callbackList) {
								cb.onChatHistory(false);
							}
						}

					}
					pref.edit().putLong("LastTimeStamp", lastChatTimeStamp).commit();
					Query query = messages.orderByChild("timestamp").startAt(lastChatTimeStamp + 1000);
					query.addChildEventListener(messageChildEventListener);
				}

				@Override public void onCancelled(DatabaseError databaseError) {

					Log.d(TAG, "onCancelled() called with not exists: databaseError = [" + databaseError + "]");
				}
			});
			
		} else {
			messages.orderByChild("timestamp")
					.startAt(lastChatTimeStamp + 1000)
					.addChildEventListener (messageChildEventListener);
			
			if (callbackList != null && callbackList.size() > 0) {
				for (ChatCallback cb : callbackList) {
					cb.onChatHistory(false);
				}
			}



		}
		

	}

	ChildEventListener messageChildEventListener = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.e("ChatService", "onChildAdded: messageChildEventListener");
			if (dataSnapshot.getValue() != null) {
				Message message = dataSnapshot.getValue(Message.class);
				message._messageId = dataSnapshot.getKey();
				Message messagedb = new Select().from(Message.class)
						.where("_messageId=?", message._messageId)
						.executeSingle();
				if (messagedb == null && loggedInUserId != -1) {
					SharedPreferences sharedPreferences = ChatService.this.getSharedPreferences("Mirerex", MODE_PRIVATE);
					sharedPreferences.edit().putLong("LastTimeStamp", message.timestamp).commit();
					if (message.senderUserId == loggedInUserId) {
						if (message.chatType == 1) {
							message.isSent = true;
							FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(
									message.senderUserId, message.receiverUserId))
									.child(message._messageId)
									.setValue(message);
						}
						Bundle bnd = new Bundle();
						bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
						sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
						insertLastMessage(message, message.senderUserId, message.receiverUserId);
						insertLastMessage(message, message.receiverUserId, message.senderUserId);

					} else {
						Bundle bnd = new Bundle();
						bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
						sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);

					}
				}
			} else {
				Bundle bnd = new Bundle();
				bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
				sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
			}
		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
			sendDataToUIThread(CHILD_CHANGED, bnd, dataSnapshot);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
			sendDataToUIThread(CHILD_REMOVED, bnd, dataSnapshot);
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
			sendDataToUIThread(CHILD_MOVED, bnd, dataSnapshot);
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			// Something went wrong. firebaseError will indicate what.
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_MESSAGE);
			sendDataToUIThread(CHILD_CANCELLED, bnd, firebaseError);
		}
	};

	ChildEventListener messageListenerOnUI = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.e("ChatService", "onChildAdded: messageListenerOnUI");
			Log.d(TAG, "onChildAdded() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			if (dataSnapshot.getValue() != null) {
				Message message = dataSnapshot.getValue(Message.class);
				message._messageId = dataSnapshot.getKey();
				if (message.chatType == 1) {
					if (message.senderUserId == loggedInUserId) {
						if (message.isSent && message.isDelivered) {
							message.isReadByTarget = true;
						} else {
							message.isSent = true;
							message.isDelivered = false;
							message.isReadByTarget = false;
						}
						Log.e("ChatService", " James messageListenerOnUI:onChildAdded sender isSent=" + message.isSent);
						message.save();
						FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(message.senderUserId, message.receiverUserId))
								.child(message._messageId)
								.setValue(message);
						if (callbackList != null && callbackList.size() > 0) {
							for (ChatCallback cb : callbackList) {
								cb.onMessageSending(message.senderUserId, message);    // sending
							}
						}

					} else {
						message.isSent = true;
						message.isDelivered = true;
						message.save();
						FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(message.senderUserId, message.receiverUserId))
								.child(message._messageId)
								.setValue(message);
						Log.e("ChatService", " James messageListenerOnUI:onChildAdded receiver isSent=" + message.isSent);
						if (callbackList != null && callbackList.size() > 0) {
							for (ChatCallback cb : callbackList) {
								cb.onNewMessage(message.senderUserId, message);     // received
							}
						}
						if (message.isSent && message.isDelivered) {
							sendReadbyMeReport(message);
						}
					}
				}

			}

		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG,
					"onChildChanged() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s +
							"]");
			Message message = dataSnapshot.getValue(Message.class);
			message._messageId = dataSnapshot.getKey();
			if (message.chatType == 1) {

				if (message.senderUserId == loggedInUserId) {
					if (message.isDelivered) {
						Log.e("ChatService", " James messageListenerOnUI:onChildChanged sender isDelivered=" + message.isDelivered);
						message.save();
						if (callbackList != null && callbackList.size() > 0) {
							for (ChatCallback cb : callbackList) {
								cb.onMessageDelivered(message.receiverUserId, message);    // delivered
							}
						}
					} else {
						if (callbackList != null && callbackList.size() > 0) {
							for (ChatCallback cb : callbackList) {
								cb.onMessageSent(message.senderUserId, message);    // sent
							}
						}
					}
				}
			}

		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Log.d(TAG, "onChildRemoved() called with: dataSnapshot = [" + dataSnapshot + "]");
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildMoved() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Log.d(TAG, "onCancelled() called with: firebaseError = [" + firebaseError + "]");
		}
	};

	public void clearUnReadCount(long senderId, long receiverId) {



		final DatabaseReference recentMessageRef = FirebaseHelper.getrecentChatRef(senderId)
				.child("" + receiverId);
		recentMessageRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot.getValue() != null) {
					recentMessageRef.child("unreadCount").setValue(0);
				}
			}

			@Override public void onCancelled(DatabaseError databaseError) {

			}
		});


	}

	/*
* Method to handle delete conversation data
* */
	public void deleteConversationTimeStamp(final long _receiverId,
											final long deleteTimeStamp) {

		final DatabaseReference recentMessageRef = FirebaseHelper.getrecentChatRef(loggedInUserId);
		recentMessageRef.child("" + _receiverId)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override public void onDataChange(DataSnapshot dataSnapshot) {
						if (dataSnapshot.getValue() != null) {
							RecentMessage msg = dataSnapshot.getValue(RecentMessage.class);
							msg.convdelete_timestamp = deleteTimeStamp;
							msg.isDelete = 1;
							msg.unreadCount = 0;

							FirebaseHelper.getrecentChatRef(loggedInUserId)
									.child("" + _receiverId)
									.setValue(msg);
						}
					}

					@Override public void onCancelled(DatabaseError databaseError) {

					}
				});
	}

	public void removeMessageListener() {
		if (messageChildEventListener != null && messages != null) {
			messages.removeEventListener(messageChildEventListener);
		}

	}

	public void removeRecentMessageListener() {
		final DatabaseReference recentMessageRef = FirebaseHelper.getrecentChatRef(loggedInUserId);
		if (recentMessageRef != null) {
			recentMessageRef.removeEventListener(recentChatChildEventListener);
		}
	}

	public ArrayList<String> getBlockedUserId() {
		if (blockedUserId == null) {
			String data = getSharedPreferences("FIREBASE", MODE_PRIVATE).getString("BLOCKED_USER", "");
			blockedUserId = new ArrayList<String>(Arrays.asList(data.split(",")));
		}
		return blockedUserId;
	}

	private void saveBlockUserId() {
		SharedPreferences sp = getSharedPreferences("FIREBASE", MODE_PRIVATE);
		sp.edit().putString("BLOCKED_USER", TextUtils.join(",", blockedUserId)).commit();
	}

	private void addOrRemoveToBlockedUser(String userId, boolean _isAdd) {
		if (_isAdd) {
			if (!getBlockedUserId().contains("" + userId)) {
				getBlockedUserId().add(userId);
			}
		} else {
			if (getBlockedUserId().contains("" + userId)) {
				getBlockedUserId().remove(userId);
			}
		}
		saveBlockUserId();
	}

	ChildEventListener recentChatChildEventListener = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.e("ChatService", "onChildAdded: RecentMessage");
			if (dataSnapshot != null) {
				Log.d(TAG, "onDataChange: child=" + dataSnapshot.getValue());

				RecentMessage recentNewMessage = dataSnapshot.getValue(RecentMessage.class);

				RecentMessage existsMessage = new Select().from(RecentMessage.class)
						.where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND " +
								"receiverUserId=?)", recentNewMessage.senderUserId, recentNewMessage.receiverUserId,
								recentNewMessage.receiverUserId, recentNewMessage.senderUserId)
						.executeSingle();
				if (existsMessage == null) {
					recentNewMessage.save();

				} else {
					existsMessage.delete();
					recentNewMessage.save();
				}
				Log.e("ChatService", "onChildAdded: data insert into database");

				if (recentNewMessage.senderUserId == loggedInUserId) {

					/**
					 * user which we chating with
					 */
					setupUserInfoMessageListener(recentNewMessage.receiverUserId);


				} else {

					/**
					 * user who sent the message to the logged-in user; fetch their information
					 * from firebase
					 */
					setupUserInfoMessageListener(recentNewMessage.senderUserId);


				}




				if(ChatService.this.loggedInUserId != recentNewMessage.senderUserId){
					Log.e("ChatService", "recentMessage: other");
					Log.e("ChatService", "recentMessage: lastmessage="+recentNewMessage._messageId);

					if ( pref.getLong("LastTimeStamp", 0) != 0){
						DatabaseReference messageRef = FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(recentNewMessage.senderUserId, recentNewMessage.receiverUserId))
								.child(recentNewMessage._messageId);
						messageRef.addListenerForSingleValueEvent(new ValueEventListener() {
							@Override public void onDataChange(DataSnapshot dataSnapshot) {
								Message message = dataSnapshot.getValue(Message.class);
								message.isDelivered = true;
								message.save();
								FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(
										message.senderUserId, message.receiverUserId))
										.child(message._messageId)
										.setValue(message);

								Log.e("ChatService", " James onChildAdded recentChatChildEventListener receiver isDelivered=" + message.isDelivered);
								if (!ChatActivity.ISVISIBLE &&
										Utility.fetchIntSharePrefValue(pref, "chatNotification") == 1 &&
										message.isReadByTarget == false) {

									ChatUtils.generateNotification(getApplicationContext(), message);
									setBadges();
								}
								if (callbackList != null && callbackList.size() > 0) {
									for (ChatCallback cb : callbackList) {
										cb.onMessageDelivered(message.receiverUserId,
												message);    // delivered
									}
								}
							}

							@Override public void onCancelled(DatabaseError databaseError) {
								Log.e("ChatService", "onCancelled: ="+databaseError.getMessage());
							}
						});
					}

				}


				if (callbackList != null && callbackList.size() > 0) {

					for (ChatCallback cb : callbackList) {
						cb.onUpdateRecentChatMessage(true);
					}
				}

			}
		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Log.e("ChatService", "onChildChanged: RecentMessage");
			RecentMessage recentNewMessage = dataSnapshot.getValue(RecentMessage.class);
			RecentMessage existsMessage = new Select().from(RecentMessage.class)
					.where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND " +
							"receiverUserId=?)", recentNewMessage.senderUserId, recentNewMessage.receiverUserId,
							recentNewMessage.receiverUserId, recentNewMessage.senderUserId)
					.executeSingle();
			if (existsMessage == null) {
				recentNewMessage.save();

			} else {
				existsMessage.delete();
				recentNewMessage.save();
			}
			if(ChatService.this.loggedInUserId != recentNewMessage.senderUserId){
				Log.e("ChatService", "recentMessage: other");
				Log.e("ChatService", "recentMessage: lastmessage="+recentNewMessage._messageId);

				DatabaseReference messageRef =  FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(recentNewMessage.senderUserId, recentNewMessage.receiverUserId))
						.child(recentNewMessage._messageId);
				messageRef.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override public void onDataChange(DataSnapshot dataSnapshot) {
						Message message = dataSnapshot.getValue(Message.class);
						message.isDelivered = true;
						message.save();
						FirebaseHelper.getUserMessageRef(ChatService.this.senderReceiverId(
								message.senderUserId, message.receiverUserId))
								.child(message._messageId)
								.setValue(message);

						Log.e("ChatService", " James onChildChanged recentChatChildEventListener receiver isDelivered=" + message.isDelivered);
						if (!ChatActivity.ISVISIBLE &&
								Utility.fetchIntSharePrefValue(pref, "chatNotification") == 1 &&
								message.isReadByTarget == false) {

							ChatUtils.generateNotification(getApplicationContext(), message);
							setBadges();
						}
						if (callbackList != null && callbackList.size() > 0) {
							for (ChatCallback cb : callbackList) {
								cb.onMessageDelivered(message.receiverUserId, message);    // delivered
							}
						}
					}

					@Override public void onCancelled(DatabaseError databaseError) {

					}
				});
			}

			if (callbackList != null && callbackList.size() > 0) {

				for (ChatCallback cb : callbackList) {
					cb.onUpdateRecentChatMessage(true);
				}

			}

		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Log.e("ChatService", "onChildRemoved: RecentMessage");
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Log.e("ChatService", "onChildMoved: RecentMessage");
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Log.e("ChatService", "onCancelled: RecentMessage");
		}
	};

	ChildEventListener blockedByMeUserChildEventListener = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			if (dataSnapshot.getValue() != null) {
				if (dataSnapshot.getValue().toString().equals("1")) {
					addOrRemoveToBlockedUser(dataSnapshot.getKey(), true);
				} else {
					addOrRemoveToBlockedUser(dataSnapshot.getKey(), false);
				}
				Bundle bnd = new Bundle();
				bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_BLOCKING);
				sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
			}
		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			if (dataSnapshot.getValue() != null) {
				if (dataSnapshot.getValue().toString().equals("1")) {
					addOrRemoveToBlockedUser(dataSnapshot.getKey(), true);
				} else {
					addOrRemoveToBlockedUser(dataSnapshot.getKey(), false);
				}
				Bundle bnd = new Bundle();
				bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_BLOCKING);
				sendDataToUIThread(CHILD_CHANGED, bnd, dataSnapshot);
			}
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_BLOCKING);
			sendDataToUIThread(CHILD_REMOVED, bnd, dataSnapshot);
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_BLOCKING);
			sendDataToUIThread(CHILD_MOVED, bnd, dataSnapshot);
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_BLOCKING);
			sendDataToUIThread(CHILD_CANCELLED, bnd, firebaseError);
		}

	};

	ChildEventListener iAmBlockedByUserChildEventListener = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_CHANGED, bnd, dataSnapshot);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_REMOVED, bnd, dataSnapshot);
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_MOVED, bnd, dataSnapshot);
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_CANCELLED, bnd, firebaseError);
		}
	};

	ChildEventListener typingChildEventListener = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_CHANGED, bnd, dataSnapshot);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_REMOVED, bnd, dataSnapshot);
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_MOVED, bnd, dataSnapshot);
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_TYPING);
			sendDataToUIThread(CHILD_CANCELLED, bnd, firebaseError);
		}
	};

	ValueEventListener presenceValueEventListener = new ValueEventListener() {
		@Override public void onDataChange(DataSnapshot dataSnapshot) {
			Bundle bnd = new Bundle();
			bnd.putString(FirebaseHelper.ACTION, FirebaseHelper.ACTION_PRESENCE);
			sendDataToUIThread(CHILD_ADDED, bnd, dataSnapshot);
		}

		@Override public void onCancelled(DatabaseError databaseError) {

		}
	};

	private void setupRecentMessageListener() {
		final DatabaseReference recentMessageRef = FirebaseHelper.getrecentChatRef(loggedInUserId);
		recentMessageRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override public void onDataChange(DataSnapshot dataSnapshot) {
				if (callbackList != null && callbackList.size() > 0) {
					for (ChatCallback cb : callbackList) {
						cb.onRecentChatHistory(true);
					}
				}

				if (dataSnapshot.getChildrenCount() > 0 ) {
					long index = 0;
					for (final DataSnapshot child : dataSnapshot.getChildren()) {
						Log.d(TAG, "onDataChange: child=" + child.getValue());
						final RecentMessage message = child.getValue(RecentMessage.class);
						message.save();
						++index;
						if (message.senderUserId == loggedInUserId) {

							/**
							 * user which we chating with
							 */
							setupUserInfoMessageListener(message.receiverUserId,
									dataSnapshot.getChildrenCount(), index);

						} else {

							/**
							 * user who sent the message to the logged-in user; fetch their information
							 * from firebase
							 */
							setupUserInfoMessageListener(message.senderUserId,
									dataSnapshot.getChildrenCount(), index);

						}
						if (index == dataSnapshot.getChildrenCount()) {
							recentMessageRef.addChildEventListener(recentChatChildEventListener);
						}
					}
				} else {

					recentMessageRef.addChildEventListener(recentChatChildEventListener);

				}



			}

			@Override public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	private void setupUserInfoMessageListener(long receiverId) {
		final DatabaseReference recentMessageRef = FirebaseHelper.getUserInfoRef(receiverId);
		recentMessageRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override public void onDataChange(DataSnapshot dataSnapshot) {
				UserInfoModel userDetail = dataSnapshot.getValue(UserInfoModel.class);
				if (userDetail != null) {
					userDetail.save();
				}
				if (callbackList != null && callbackList.size() > 0) {
					for (ChatCallback cb : callbackList) {
						cb.onUpdateRecentChatMessage(true);
					}
				}
			}

			@Override public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	private void setupUserInfoMessageListener(long receiverId, final long chidrenSize,
											  final long count) {
		final DatabaseReference recentMessageRef = FirebaseHelper.getUserInfoRef(receiverId);
		recentMessageRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override public void onDataChange(DataSnapshot dataSnapshot) {
				UserInfoModel userDetail = dataSnapshot.getValue(UserInfoModel.class);
				if (userDetail != null) {
					userDetail.save();
				}

				if (count == chidrenSize) {
					if (callbackList != null && callbackList.size() > 0) {
						for (ChatCallback cb : callbackList) {
							cb.onRecentChatHistory(false);
						}
					}

				}
			}

			@Override public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	private void insertLastMessage(final Message _message, final long senderOrReceiverId,
								   final long Id) {

		final DatabaseReference recentMessageRef = FirebaseHelper.getrecentChatRef(senderOrReceiverId);
		final RecentMessage recentMessage = new RecentMessage();
		recentMessage._messageId = _message._messageId;
		recentMessage.message = _message.message;
		recentMessage.receiverUserId = _message.receiverUserId;
		recentMessage.senderUserId = _message.senderUserId;
		recentMessage.senderName = _message.senderName;
		recentMessage.receiverName = _message.receiverName;
		recentMessage.timestamp = _message.timestamp;

		recentMessageRef.child("" + Id)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override public void onDataChange(DataSnapshot dataSnapshot) {
						Log.e("ChatService", "onDataChange: "+dataSnapshot);
						if (dataSnapshot.getValue() != null) {
							Log.e("ChatService", "onDataChange: if condition");
							RecentMessage dbdata = dataSnapshot.getValue(RecentMessage.class);
							if (loggedInUserId == senderOrReceiverId) {
								recentMessage.unreadCount = 0;

							} else {
								recentMessage.unreadCount = dbdata.unreadCount + 1;
							}
							recentMessage.isDelete = 0;
							recentMessage.convdelete_timestamp = dbdata.convdelete_timestamp;
							recentMessageRef.child("" + Id).setValue(recentMessage);
						} else {
							Log.e("ChatService", "onDataChange: else condition");
							if (loggedInUserId == senderOrReceiverId) {
								recentMessage.unreadCount = 0;

							} else {
								recentMessage.unreadCount = 1;
							}
							recentMessageRef.child("" + Id).setValue(recentMessage);
						}
						if (senderOrReceiverId == loggedInUserId){
							RecentMessage recentNewMessage = recentMessage;
							RecentMessage existsMessage = new Select().from(RecentMessage.class)
									.where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND " +
											"receiverUserId=?)", recentNewMessage.senderUserId, recentNewMessage.receiverUserId,
											recentNewMessage.receiverUserId, recentNewMessage.senderUserId)
									.executeSingle();
							if (existsMessage == null) {
								recentNewMessage.save();

							} else {
								existsMessage.delete();
								recentNewMessage.save();
							}
						}

					}

					@Override public void onCancelled(DatabaseError databaseError) {

					}
				});
	}

	@Override
	public void gotDataOnUIThread(int whatToDo, Bundle data, Object object) {
		
		super.gotDataOnUIThread(whatToDo, data, object);
		if(FirebaseHelper.ACTION_MESSAGE.equals(data.getString(FirebaseHelper.ACTION))){

			switch (whatToDo){
				case CHILD_ADDED:
					messageListenerOnUI.onChildAdded((DataSnapshot) object, "");
					break;
				case CHILD_CHANGED:
					messageListenerOnUI.onChildChanged((DataSnapshot) object, "");
					break;
				case CHILD_REMOVED:
					messageListenerOnUI.onChildRemoved((DataSnapshot) object);
					break;
				case CHILD_MOVED:
					messageListenerOnUI.onChildMoved((DataSnapshot) object, "");
					break;
				case CHILD_CANCELLED:
					messageListenerOnUI.onCancelled((DatabaseError) object);
					break;

			}

		}else if(FirebaseHelper.ACTION_PRESENCE.equals(data.getString(FirebaseHelper.ACTION))){

			switch (whatToDo){
				case CHILD_ADDED:
					presenceListenerOnUI.onChildAdded((DataSnapshot) object, "");
					break;
				case CHILD_CHANGED:
					presenceListenerOnUI.onChildChanged((DataSnapshot) object, "");
					break;
				case CHILD_REMOVED:
					presenceListenerOnUI.onChildRemoved((DataSnapshot) object);
					break;
				case CHILD_MOVED:
					presenceListenerOnUI.onChildMoved((DataSnapshot) object, "");
					break;
				case CHILD_CANCELLED:
					presenceListenerOnUI.onCancelled((DatabaseError) object);
					break;

			}

		} else if(FirebaseHelper.ACTION_TYPING.equals(data.getString(FirebaseHelper.ACTION))){

			switch (whatToDo){
				case CHILD_ADDED:
					typingListenerOnUI.onChildAdded((DataSnapshot) object, "");
					break;
				case CHILD_CHANGED:
					typingListenerOnUI.onChildChanged((DataSnapshot) object, "");
					break;
				case CHILD_REMOVED:
					typingListenerOnUI.onChildRemoved((DataSnapshot) object);
					break;
				case CHILD_MOVED:
					typingListenerOnUI.onChildMoved((DataSnapshot) object, "");
					break;
				case CHILD_CANCELLED:
					typingListenerOnUI.onCancelled((DatabaseError) object);
					break;

			}

		}else if(FirebaseHelper.ACTION_BLOCKING.equals(data.getString(FirebaseHelper.ACTION))){
			switch (whatToDo){
				case CHILD_ADDED:
					blockingListenerOnUI.onChildAdded((DataSnapshot) object, "");
					break;
				case CHILD_CHANGED:
					blockingListenerOnUI.onChildChanged((DataSnapshot) object, "");
					break;
				case CHILD_REMOVED:
					blockingListenerOnUI.onChildRemoved((DataSnapshot) object);
					break;
				case CHILD_MOVED:
					blockingListenerOnUI.onChildMoved((DataSnapshot) object, "");
					break;
				case CHILD_CANCELLED:
					blockingListenerOnUI.onCancelled((DatabaseError) object);
					break;

			}
		}
		

	}

	ChildEventListener presenceListenerOnUI = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildAdded() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			try {
				if (callbackList != null && callbackList.size() > 0) {
					for (ChatCallback cb : callbackList) {
						cb.onUserPresenceChange(Long.parseLong(dataSnapshot.getKey()),
								Integer.parseInt(dataSnapshot.getValue().toString())==1); // presence

					}
				}



			} catch (Exception e) {
				e.printStackTrace();
			}


		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildChanged() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			onChildAdded(dataSnapshot, s);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Log.d(TAG, "onChildRemoved() called with: dataSnapshot = [" + dataSnapshot + "]");
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildMoved() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Log.d(TAG, "onCancelled() called with: firebaseError = [" + firebaseError + "]");
		}
	};

	ChildEventListener typingListenerOnUI = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildAdded() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			try {
				if (callbackList != null && callbackList.size() > 0) {
					for (ChatCallback cb : callbackList) {
						cb.onTyping(Long.parseLong(dataSnapshot.getKey()),
								Integer.parseInt(dataSnapshot.getValue().toString())==1); // Typing..
					}
				}



			} catch (Exception e) {
				e.printStackTrace();
			}


		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildChanged() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			onChildAdded(dataSnapshot, s);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Log.d(TAG, "onChildRemoved() called with: dataSnapshot = [" + dataSnapshot + "]");
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildMoved() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Log.d(TAG, "onCancelled() called with: firebaseError = [" + firebaseError + "]");
		}
	};

	ChildEventListener blockingListenerOnUI = new ChildEventListener() {
		@Override public void onChildAdded(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildAdded() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			try {
				if (callbackList != null && callbackList.size() > 0) {
					for (ChatCallback cb : callbackList) {
						if (dataSnapshot.getValue().toString().equals("1")) {
							cb.onUserBlocked(Long.parseLong(dataSnapshot.getKey()),
									Integer.parseInt(dataSnapshot.getValue().toString())==1); // blocked

						} else {
							cb.onUserBlocked(Long.parseLong(dataSnapshot.getKey()),
									Integer.parseInt(dataSnapshot.getValue().toString())==1); // unblocked
						}

					}
				}


			} catch (Exception e) {
				e.printStackTrace();
			}


		}

		@Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildChanged() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
			onChildAdded(dataSnapshot, s);
		}

		@Override public void onChildRemoved(DataSnapshot dataSnapshot) {
			Log.d(TAG, "onChildRemoved() called with: dataSnapshot = [" + dataSnapshot + "]");
		}

		@Override public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			Log.d(TAG, "onChildMoved() called with: dataSnapshot = [" + dataSnapshot + "], s = [" + s + "]");
		}

		@Override public void onCancelled(DatabaseError firebaseError) {
			Log.d(TAG, "onCancelled() called with: firebaseError = [" + firebaseError + "]");
		}
	};
}
