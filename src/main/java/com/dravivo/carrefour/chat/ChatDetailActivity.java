/*
 * Runs a one-to-one chat screen between the signed-in employee and one receiver, backed by
 * Firebase Realtime Database. Startup resolves the receiver, watches the pair's block-status node,
 * streams the newest page of messages and looks up the receiver's push token. Sending writes
 * mirrored message copies and chat heads for both sides in one multi-path update, then sends an
 * optional push notification. Attachments go through a permission check, a picker or camera
 * intent, a preview dialog and an upload. The upload result is then sent as a chat message. The
 * dialogFragment, mCurrentCapturePath, itemPos and the two message-key fields are shared state
 * that these steps read and write in turn.
 */
package com.dravivo.carrefour.chat;

import com.dravivo.carrefour.api.AppConfig;
import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.Chat;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.models.PushNotificationBody;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.models.UploadResponse;
import com.dravivo.carrefour.models.VideoUploadProgress;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.pushnotification.PushNotificationAPI;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.vimeoAPI.ProgressRequestBody;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, pull-to-refresh and upload-progress listener, and takes the message
 * type and read/block constants from ChatConstants.
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ProgressRequestBody.UploadCallbacks, ChatConstants {
    private static final String TAG = ChatDetailActivity.class.getSimpleName();

    /**
     * Page size for the first live query and for each pull-to-refresh page. It is also the step by
     * which scrollPosOffset grows.
     */
    private static final int NUM_OF_ITEMS_TO_LOAD = 10;
    //Files sharing variables
    private static final int PICK_FROM_GALLERY = 2;
    /**
     * The request codes for gallery (2), documents (3), photo (10) and video (12) route results in
     * onActivityResult. They are kept apart from the 1001–1004 permission codes handled in
     * onRequestPermissionsResult.
     */
    private static final int PICK_DOCUMENTS = 3;
    private static final int REQUEST_TAKE_PHOTO = 10;
    private static final int REQUEST_RECORD_VIDEO = 12;
    //String array of required permissions for the app
    public static final String[] REQ_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Each media action requests all of REQ_PERMISSIONS together. The code only tells
     * onRequestPermissionsResult which action to resume once they are granted.
     */
    private static final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1001;
    private static final int REQUEST_CODE_ASK_STORAGE_PERMISSION = 1002;
    private static final int REQUEST_CODE_ASK_VIDEO_PERMISSION = 1003;
    private static final int REQUEST_CODE_ASK_DOCUMENTS_PERMISSION = 1004;
    private ChatAdapter adapter;
    private List<Chat> chatList = new ArrayList<>();
    /**
     * The live listener counts up each message it receives. onRefresh then resets it to 0 and
     * reuses it as the insertion index at the front of chatList while an older page is merged in.
     */
    private int itemPos = 0;
    private RecyclerView rvChat;
    private LinearLayoutManager layoutManager;
    private DatabaseReference chatNodeReference;
    private DatabaseReference blockedUserNodeRef;
    private ValueEventListener blockStatusListener;
    /**
     * Key of the oldest message loaded so far. It is the inclusive endAt bound for the next older
     * page, and null means no page can be requested yet.
     */
    private String _lastMessageId = null;
    /**
     * Key that the next older page will contain as its last child, because endAt is inclusive. It
     * is skipped so that message is not added twice.
     */
    private String _prevMessageId = null;
    private EditText etChatField;
    private TextView tvChatUserName;
    private ImageButton btnChatSend;
    /**
     * Both block flags come from the block-status listener. They decide the block menu items, the
     * block fields written into both chat heads, and whether the receiver's copies are written at
     * all.
     */
    private boolean isBlockedByMe = false;
    private boolean isReceiverBlockedMe = false;
    private boolean isVideoInChatEnabled = false;
    private boolean isImageInChatEnabled = false;
    /**
     * The pixel offset passed to scrollToPositionWithOffset after each older page. It grows by
     * NUM_OF_ITEMS_TO_LOAD per page, for example to 30 after three pulls.
     */
    private int scrollPosOffset = 0;
    private SwipeRefreshLayout swipeChatLayout;
    private Employee sender = null, emp = null;
    /**
     * Starts as the intent extra and is replaced by every block-status snapshot. blockOrUnblock
     * and clearChat may therefore see a head that was not passed in.
     */
    private ChatHead chatHead = null;
    private LinearLayout bottomSheet;
    private BottomSheetBehavior sheetBehavior;
    /**
     * The preview dialog currently shown. The upload methods cast it to the dialog class that
     * showPreview chose for the file.
     */
    private DialogFragment dialogFragment = null;
    /**
     * Absolute path of the media picked or captured. It is set before the camera launches or when
     * a result arrives, and the preview and upload steps read it.
     */
    private String receiverId = null, receiverName = null, receiverFirebaseId = null, mCurrentCapturePath = null;

    /**
     * Builds the screen only when both a signed-in employee and a receiver source exist. The
     * receiver source is an Employee extra when a chat is started from a profile, or a ChatHead
     * extra when an existing chat is opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        isVideoInChatEnabled = ServerConfig.isVideoInChatEnabled(this);
        isImageInChatEnabled = ServerConfig.isImageInChatEnabled(this);

        UIHandlers.finishOnSlideRight(this);

        sender = AppData.getEmployee(ChatDetailActivity.this);
        emp = (Employee) getIntent().getSerializableExtra("emp");
        chatHead = (ChatHead) getIntent().getSerializableExtra("chat");

        // These early returns leave the layout inflated but attach no listeners. chatNodeReference
        // stays null, so onDestroy skips its cleanup.
        if (sender == null)
            return;

        if (emp == null && chatHead == null)
            return;

        // An Employee extra wins over a ChatHead extra when both are present.
        if (emp != null) {
            receiverId = emp.getEmpId();
            receiverName = emp.getEmpName();
        } else {
            // Values set here from chat head object
            receiverId = chatHead.getReceiverId();
            receiverName = chatHead.getReceiverName();
        }

        FirebaseChatUtil.markAsRead(chatHead);

        // The reference is keyed by the sender and receiver ids in that order. sendMessage pushes
        // its keys from it.
        chatNodeReference = FirebaseChatUtil.getChatReference(sender.getEmpId(), receiverId);
        // TODO: Check if this is beneficial
        chatNodeReference.keepSynced(true);

        Toolbar toolbar = findViewById(R.id.toolbar_chat_detail);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        swipeChatLayout = findViewById(R.id.chat_swipe_layout);
        rvChat = findViewById(R.id.rv_chat_detail);
        etChatField = findViewById(R.id.et_chat_field);
        tvChatUserName = findViewById(R.id.tv_chat_user_name);
        btnChatSend = findViewById(R.id.btn_chat_send);

        // Only the send button's icon changes. Its enabled state is untouched, and empty input is
        // rejected in onClick instead.
        etChatField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btnChatSend.setImageResource(R.drawable.ic_send_chat);
                } else {
                    btnChatSend.setImageResource(R.drawable.ic_comment);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvChatUserName.setText(receiverName);

        bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        adapter = new ChatAdapter(this, chatList);

        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and in view when the list
        // is shorter than the screen.
        layoutManager.setStackFromEnd(true);
        rvChat.setHasFixedSize(false);
        rvChat.setLayoutManager(layoutManager);
        rvChat.setAdapter(adapter);

        swipeChatLayout.setOnRefreshListener(this);

        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        findViewById(R.id.btn_chat_attach).setOnClickListener(this);
        findViewById(R.id.btn_cancel_bottom_sheet).setOnClickListener(this);
        findViewById(R.id.img_camera).setOnClickListener(this);
        findViewById(R.id.img_video).setOnClickListener(this);
        findViewById(R.id.img_gallery).setOnClickListener(this);
        findViewById(R.id.img_documents).setOnClickListener(this);

        ImageView ivCamera = findViewById(R.id.img_camera);
        ImageView ivVideo = findViewById(R.id.img_video);
        ImageView ivGallery = findViewById(R.id.img_gallery);
        TextView tvVideoIcon = findViewById(R.id.txt_video_icon);
        TextView tvPhotoIcon = findViewById(R.id.txt_photo_icon);
        TextView tvGalleryIcon = findViewById(R.id.txt_gallery_icon);

        // These branches only make views visible; none of them hides one. With both flags false
        // the layout's own visibility stands, and the documents icon is never touched here.
        if (isVideoInChatEnabled && isImageInChatEnabled) {
            ivCamera.setVisibility(View.VISIBLE);
            ivVideo.setVisibility(View.VISIBLE);
            ivGallery.setVisibility(View.VISIBLE);

            tvVideoIcon.setVisibility(View.VISIBLE);
            tvPhotoIcon.setVisibility(View.VISIBLE);
            tvGalleryIcon.setVisibility(View.VISIBLE);
        } else if (isVideoInChatEnabled) {
            ivVideo.setVisibility(View.VISIBLE);
            ivGallery.setVisibility(View.VISIBLE);

            tvVideoIcon.setVisibility(View.VISIBLE);
            tvGalleryIcon.setVisibility(View.VISIBLE);
        } else if (isImageInChatEnabled) {
            ivCamera.setVisibility(View.VISIBLE);
            ivGallery.setVisibility(View.VISIBLE);

            tvPhotoIcon.setVisibility(View.VISIBLE);
            tvGalleryIcon.setVisibility(View.VISIBLE);
        }

        // The block listener is attached before sending is possible, but it fills the block flags
        // asynchronously. A message sent before its first snapshot uses the default false flags.
        checkIfBlocked();

        loadMessages();

        retrieveFirebaseId();
    }

    /**
     * Dispatches taps on the send button, the attach and cancel buttons that both toggle the
     * sheet, and the four attachment icons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_chat_send:
                // Only a zero-length field is rejected here, so text of only spaces is sent.
                if (TextUtils.isEmpty(getChatText()))
                    return;
                sendMessage(getChatText(), null, MT_TEXT);
                break;

            case R.id.btn_chat_attach:
                toggleBottomSheet();
                break;

            case R.id.btn_cancel_bottom_sheet:
                toggleBottomSheet();
                break;

            case R.id.img_camera:
                openCameraForImage();
                break;

            case R.id.img_documents:
                browseDocuments();
                break;

            case R.id.img_video:
                openCameraForVideo();
                break;

            case R.id.img_gallery:
                openGallery();
                break;
        }
    }

    /**
     * A pull resets itemPos to 0 so loadMoreMessagesListener inserts the older page at the top of
     * chatList in key order.
     */
    @Override
    public void onRefresh() {
        itemPos = 0;
        loadMoreMessages();
    }

    /**
     * Detaches the listeners that were attached in onCreate and onRefresh. The check on
     * chatNodeReference covers the early returns in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatNodeReference != null) {
            chatNodeReference.removeEventListener(loadMessageListener);
            chatNodeReference.removeEventListener(loadMoreMessagesListener);
            blockedUserNodeRef.removeEventListener(blockStatusListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs before the menu shows. Clear chat needs at least one loaded message, and exactly one of
     * block and unblock is enabled, depending on isBlockedByMe.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasMessages = chatList.size() > 0;
        menu.findItem(R.id.action_clear_chat).setEnabled(hasMessages);
        menu.findItem(R.id.action_block).setEnabled(!isBlockedByMe);
        menu.findItem(R.id.action_unblock).setEnabled(isBlockedByMe);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_view_profile:
                openProfile();
                return true;

            case R.id.action_clear_chat:
                clearChat();
                return true;

            case R.id.action_block:
                blockOrUnblock(true);
                return true;

            case R.id.action_unblock:
                blockOrUnblock(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity is already finishing after super, but the chat head is marked read again when
     * it still shows unread messages.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if ((chatHead != null) && (chatHead.getMessageCount() > 0))
            FirebaseChatUtil.markAsRead(chatHead);
    }

    /**
     * With no chat head known yet, the Employee-based overload also needs isReceiverBlockedMe.
     * With a chat head, that head carries both block states.
     */
    private void blockOrUnblock(boolean block) {
        if (chatHead == null)
            FirebaseChatUtil.blockUnblockUser(ChatDetailActivity.this, emp, block, isReceiverBlockedMe);
        else
            FirebaseChatUtil.blockUnblockUser(ChatDetailActivity.this, chatHead, block);
    }

    /**
     * Fetches the receiver's current profile and opens it. A null employee from a successful call
     * is treated as an inactive account.
     */
    private void openProfile() {

        UIHandlers.showLoading(this);

        SaadaAPI.getProfile(this, receiverId, new IDataResponse<Employee>() {
            @Override
            public void onSuccess(Employee employee) {
                // The loading indicator is hidden on every path, including both success branches
                // and the error path.
                if (employee != null) {
                    UIHandlers.hideLoading();
                    Intent intent = new Intent(ChatDetailActivity.this, ProfileActivity.class);
                    intent.putExtra("emp", employee);
                    startActivity(intent);
                } else {
                    UIHandlers.hideLoading();
                    UIHandlers.shortToast(ChatDetailActivity.this, "Account no longer active");
                }
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ChatDetailActivity.this, response.getDescription());
            }
        });

    }

    /**
     * Asks for confirmation, then clears the chat node remotely. The local list and the chat head
     * are cleared only after the callback reports success.
     */
    private void clearChat() {
        UIHandlers.confirmDialog(ChatDetailActivity.this, "Are you sure want to clear chat?",
                (dialogInterface, i) -> FirebaseChatUtil.clearChat(sender.getEmpId(), receiverId, new FirebaseCallback<Boolean>() {
                    @Override
                    public void success(Boolean isCleared) {
                        // clearHead is given the possibly replaced chatHead, and the local list is
                        // emptied only after the remote delete succeeds.
                        if (isCleared) {
                            FirebaseChatUtil.clearHead(chatHead, sender.getEmpId(), receiverId);
                            if (chatList != null && adapter != null) {
                                chatList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else
                            Log.e(TAG, "Something went wrong while clearing chat");
                    }

                    @Override
                    public void error(Exception e) {
                        Log.e(TAG, "Error while clearing chat : ", e);
                    }
                }));
    }

    /**
     * Attached to the limitToLast query, so it receives the newest NUM_OF_ITEMS_TO_LOAD messages
     * in key order and then every new one. Changes, removals and moves are ignored, so chatList
     * only grows from this listener.
     */
    private ChildEventListener loadMessageListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            try {
                Chat chat = dataSnapshot.getValue(Chat.class);

                // The first child received is the oldest of the initial page. Its key seeds both
                // paging keys, so the first pull asks for messages ending at it.
                itemPos++;
                if (itemPos == 1) {
                    String messageKey = dataSnapshot.getKey();
                    _lastMessageId = messageKey;
                    _prevMessageId = messageKey;
                }
                chatList.add(chat);
                adapter.notifyDataSetChanged();
                // Scrolls to the last item on each addition, so every new message brings the view
                // to the bottom.
                rvChat.scrollToPosition(adapter.getItemCount() - 1);
            } catch (Throwable t) {
                Log.e("onChildAdded", t.getMessage());
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Log.e(TAG, "onCancelled: Error while loading messages => " + databaseError.getMessage());
        }
    };

    /**
     * Keeps a live listener on the pair's block-status node and copies its two flags into the
     * fields. When the node is absent the snapshot is null and the previous flag values stay.
     */
    private void checkIfBlocked() {
        blockedUserNodeRef = FirebaseChatUtil.getBlockedUserNode(sender.getEmpId(), receiverId);
        blockedUserNodeRef.keepSynced(true);

        blockStatusListener = blockedUserNodeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // The snapshot is parsed as a ChatHead, and it replaces the chatHead field
                    // that came from the intent.
                    chatHead = dataSnapshot.getValue(ChatHead.class);
                    if (chatHead != null) {
                        isBlockedByMe = chatHead.isMeBlocked();
                        isReceiverBlockedMe = chatHead.isReceiverBlocked();
                    }
                } catch (Throwable t) {
                    Log.e("onDataChange", t.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Builds a sent copy for the sender and a received copy for the receiver, plus a chat head for
     * each. All of them are written in one updateChildren call under a single push key. url is
     * null for text messages and holds the uploaded media path otherwise.
     */
    public void sendMessage(String message, String url, Integer type) {

        // The field is cleared before anything is written, so the text is gone even if the write
        // later fails.
        etChatField.setText("");

        Chat senderMessage = new Chat(message, url, type, MT_SENT);
        Chat receiverMessage = new Chat(message, url, type, MT_RECEIVED);

        ChatHead senderHead = new ChatHead(sender.getEmpId(), sender.getEmpName(),
                receiverId, receiverName,
                message, type, MT_SENT);
        // Each head stores the other party's id as its profile picture path, so each side's chat
        // list shows the person they are talking to.
        senderHead.setProfilePicPath(receiverId);

        ChatHead receiverHead = new ChatHead(receiverId, receiverName,
                sender.getEmpId(), sender.getEmpName(),
                message, type, MT_RECEIVED);
        receiverHead.setProfilePicPath(sender.getEmpId());

        senderHead.setMessageCount(0);
        senderHead.setSeen(READ);

        // The flags are mirrored between the two heads. The receiver's "my" status is the sender's
        // receiver status, and the reverse.
        senderHead.setMyBlockStatus(isBlockedByMe ? BLOCKED : null);
        senderHead.setReceiverBlockStatus(isReceiverBlockedMe ? BLOCKED : null);

        receiverHead.setMessageCount(1);
        receiverHead.setSeen(UNREAD);

        // The receiver's head starts with count 1 and UNREAD. incrementUnreadCount replaces the 1
        // with the stored count plus one when a head already exists.
        receiverHead.setMyBlockStatus(isReceiverBlockedMe ? BLOCKED : null);
        receiverHead.setReceiverBlockStatus(isBlockedByMe ? BLOCKED : null);

        String senderId = sender.getEmpId();

        // push() only generates a unique, time-ordered key locally. The same key is used in both
        // chat rooms, so the two copies share an id.
        String pushId = chatNodeReference.push().getKey();

        String senderReceiverId = senderId + "/" + receiverId;
        String receiverSenderId = receiverId + "/" + senderId;

        String senderPath = "chat_rooms/" + senderReceiverId + "/" + pushId;
        String receiverPath = "chat_rooms/" + receiverSenderId + "/" + pushId;

        String senderMessagePath = "last_sent_messages/" + senderReceiverId;
        String receiverMessagePath = "last_sent_messages/" + receiverSenderId;

        // Keys are full paths from the database root, so one updateChildren call applies the
        // sender's message, the receiver's message and the sender's head together.
        Map<String, Object> updateObject = new HashMap<>();
        updateObject.put(senderPath, senderMessage.toMap());

        // When the receiver has blocked the sender, only the sender's copy and head are written.
        // The receiver gets no message, no head update and no push.
        if (!isReceiverBlockedMe)
            updateObject.put(receiverPath, receiverMessage.toMap());

        updateObject.put(senderMessagePath, senderHead.toMap());

        // The receiver's head is written by its own transaction, outside the multi-path update. It
        // can therefore succeed or fail separately from the messages.
        if (!isReceiverBlockedMe)
            incrementUnreadCount(receiverMessagePath, receiverHead);

        FirebaseChatUtil.getDatabaseBaseReference().updateChildren(updateObject, (databaseError, reference) -> {
            if (databaseError != null) {
                Log.e(TAG, "sendMessage: Error => " + databaseError.getMessage());
            }
        });

        // No push is sent until retrieveFirebaseId has filled receiverFirebaseId, or when server
        // config disables chat pushes.
        if (!isReceiverBlockedMe && receiverFirebaseId != null && !receiverFirebaseId.equals("")) {
            if (ServerConfig.isChatPushEnabled(getApplicationContext())) {
                try {
                    String pushMessage = message;
                    // A text push body is cut to 50 characters plus "...". For example, a
                    // 60-character message becomes its first 50 characters with "..." appended.
                    // Media types get a fixed label instead of the file name.
                    if (type == MT_TEXT)
                        pushMessage = (message.length() > 50) ? message.substring(0, 50).concat("...") : message;
                    else if (type == MT_IMAGE)
                        pushMessage = "Shared image";
                    else if (type == MT_DOC)
                        pushMessage = "Shared document";
                    else if (type == MT_VIDEO)
                        pushMessage = "Shared video";
                    PushNotificationBody pnBody = new PushNotificationBody(receiverFirebaseId, sender.getEmpName(), pushMessage, Notification.MESSAGE_RECEIVED, 0);
                    PushNotificationAPI.sendPushNotification(pnBody);
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Registers the live listener on the newest NUM_OF_ITEMS_TO_LOAD messages. It must run before
     * any refresh because it sets the paging keys.
     */
    private void loadMessages() {
        chatNodeReference.limitToLast(NUM_OF_ITEMS_TO_LOAD)
                .addChildEventListener(loadMessageListener);
    }

    /**
     * Requests one older page ending at the oldest loaded key. Until the first message has arrived
     * there is no key, and a pull does nothing.
     */
    private void loadMoreMessages() {
        if (_lastMessageId == null || _lastMessageId.isEmpty())
            return;

        // endAt is inclusive, so the page holds up to NUM_OF_ITEMS_TO_LOAD keys ending with
        // _lastMessageId itself. Only older messages are added, so at most nine new ones per pull.
        chatNodeReference.orderByKey().endAt(_lastMessageId).limitToLast(NUM_OF_ITEMS_TO_LOAD)
                .addListenerForSingleValueEvent(loadMoreMessagesListener);
    }

    /**
     * Merges one older page into the front of chatList and moves both paging keys back. Example:
     * with k11..k20 loaded and both keys at k11, the page k2..k11 inserts k2..k10 at indexes 0..8
     * and sets _lastMessageId to k2. When k11 comes up, _prevMessageId is set to k2.
     */
    private ValueEventListener loadMoreMessagesListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            for (DataSnapshot child : dataSnapshot.getChildren())
                try {
                    Chat chat = child.getValue(Chat.class);
                    String messageKey = child.getKey();

                    // The child equal to _prevMessageId is already shown. Reaching it moves
                    // _prevMessageId to the new oldest key, so the next page skips that key in
                    // turn.
                    if (!_prevMessageId.equals(messageKey)) {
                        chatList.add(itemPos++, chat);

                    } else {
                        _prevMessageId = _lastMessageId;
                    }

                    // After the first insert of a page, itemPos is 1, so the oldest child of this
                    // page becomes the next endAt bound. If the page holds only the boundary key,
                    // nothing changes.
                    if (itemPos == 1)
                        _lastMessageId = messageKey;
                } catch (Throwable t) {
                    // TODO: Handle error
                }

            swipeChatLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();

            // The row to show is always position 0, at an offset that grows by 10 with each pull.
            scrollPosOffset += NUM_OF_ITEMS_TO_LOAD;
            layoutManager.scrollToPositionWithOffset(0, scrollPosOffset);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            swipeChatLayout.setRefreshing(false);
            Log.e(TAG, "onCancelled: Error while loading messages => " + databaseError.getMessage());
        }
    };

    /**
     * Flips the attachment sheet. A hidden sheet expands and the keyboard is closed first, and any
     * other state hides it.
     */
    private void toggleBottomSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            UIHandlers.hideSoftKeyboard(ChatDetailActivity.this);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Checks all of REQ_PERMISSIONS again rather than the grant results. When all are held, it
     * re-runs the action for the request code and toggles the sheet. Otherwise it offers the app's
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (hasRequiredPermissions()) {
            if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION) {
                openCameraForImage();
                toggleBottomSheet();
            } else if (requestCode == REQUEST_CODE_ASK_VIDEO_PERMISSION) {
                openCameraForVideo();
                toggleBottomSheet();
            } else if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSION) {
                openGallery();
                toggleBottomSheet();
            } else if (requestCode == REQUEST_CODE_ASK_DOCUMENTS_PERMISSION) {
                browseDocuments();
                toggleBottomSheet();
            }
        } else {
            UIHandlers.confirmDialog(ChatDetailActivity.this, "Please Grant Permission to continue!",
                    (dialogInterface, i) -> openSettingsPage());
        }
    }

    /**
     * Turns a picker or camera result into a preview. Each branch sets mCurrentCapturePath, opens
     * showPreview with a type code and toggles the sheet. Failures and cancels only show a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Launching camera app to capture image
            case REQUEST_TAKE_PHOTO:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // The photo result has no data because the camera wrote to EXTRA_OUTPUT.
                        // The path saved in openCameraForImage is used, with type 1 for image.
                        showPreview(mCurrentCapturePath, 1);
                        toggleBottomSheet();
                    } else {
                        UIHandlers.shortToast(this, "Unable to get media from Camera");
                        // On a cancelled or failed capture, the empty temp file created for the
                        // camera is removed.
                        FileUtils.deleteTempFile(mCurrentCapturePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHandlers.shortToast(this, "Failed to select file. Please try again");
                }
                break;

            case REQUEST_RECORD_VIDEO:
                try {
                    if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                        // Video capture returns a content Uri. It is resolved to a file path and
                        // previewed as type 2, which uploadFiles maps to uploadVideo.
                        mCurrentCapturePath = FileUtils.getRealPathFromURI(this, data.getData());
                        showPreview(mCurrentCapturePath, 2);
                        toggleBottomSheet();
                    }
                    else {
                        UIHandlers.shortToast(this, "Unable to get media from Camera");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHandlers.shortToast(this, "Failed to select file. Please try again");
                }
                break;

            // Selecting image/video from gallery
            case PICK_FROM_GALLERY:
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // A successful result without a Uri ends here without a toast.
                        if (data.getData() == null) {
                            return;
                        }

                        mCurrentCapturePath = FileUtils.getRealPathFromURI(this, data.getData());
                        // The gallery accepts only image or video paths. The documents branch
                        // below uses the opposite test, so each picker rejects the other's kind.
                        if (FileUtils.isImageOrVideo(mCurrentCapturePath)) {
                            int fileType = FileUtils.getFileType(mCurrentCapturePath);
                            showPreview(mCurrentCapturePath, fileType);
                            toggleBottomSheet();
                        } else {
                            UIHandlers.shortToast(this, "Please select image or video");
                        }
                    } else
                        UIHandlers.shortToast(this, "You haven't picked file");

                } catch (Exception e) {
                    e.printStackTrace();
                    UIHandlers.shortToast(this, "Failed to select file. Please try again");
                }
                break;

            case PICK_DOCUMENTS:
                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (data.getData() == null) {
                            return;
                        }

                        mCurrentCapturePath = FileUtils.getRealPathFromURI(this, data.getData());

                        // Any path that is not an image or video counts as a document. Its type
                        // code comes from FileUtils.getFileType.
                        if (!FileUtils.isImageOrVideo(mCurrentCapturePath)) {
                            int fileType = FileUtils.getFileType(mCurrentCapturePath);
                            showPreview(mCurrentCapturePath, fileType);
                            toggleBottomSheet();
                        } else {
                            UIHandlers.shortToast(this, "Please select document");
                        }
                    } else
                        UIHandlers.shortToast(this, "You haven't picked file");

                } catch (Exception e) {
                    e.printStackTrace();
                    UIHandlers.shortToast(this, "Failed to select file. Please try again");
                }
                break;
        }
    }

    //Check permissions
    private boolean hasRequiredPermissions() {
        // Below Android 6.0 permissions are granted at install, so this returns true. On 6.0 and
        // above it is true only when every entry in REQ_PERMISSIONS is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : REQ_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    //Request permission
    private void requestRequiredPermission(int requestCode) {
        // If any permission is missing, all three are requested in one dialog, including ones
        // already granted.
        boolean ask = false;
        for (String perm : REQ_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                ask = true;
            }
        }

        if (ask) {
            ActivityCompat.requestPermissions(this, REQ_PERMISSIONS, requestCode);
        }
    }

    /**
     * Opens a content picker limited to the media types that server config enables, for a single
     * item.
     */
    private void openGallery() {
        // If don't have required permission then ask for it
        if (!hasRequiredPermissions()) {
            requestRequiredPermission(REQUEST_CODE_ASK_STORAGE_PERMISSION);
            return;
        }

        final Intent galleryIntent = new Intent();
        // The combined type string is backed by EXTRA_MIME_TYPES below, which lists each enabled
        // type on its own.
        galleryIntent.setType(getContentType());

        // Restrict the picker to the enabled media types
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, getMimetypes());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), PICK_FROM_GALLERY);
    }

    //Prepare specific media type
    private String getContentType() {
        // Both flags true gives images and videos, video only gives video, and every other case,
        // including both false, falls back to images.
        if (isImageInChatEnabled && isVideoInChatEnabled) {
            return "image/* video/*";
        } else if (isVideoInChatEnabled) {
            return "video/*";
        }

        return "image/*";
    }

    //Prepare specific mime type
    private String[] getMimetypes() {
        // Mirrors getContentType case for case as separate entries for EXTRA_MIME_TYPES.
        if (isImageInChatEnabled  && isVideoInChatEnabled) {
            return new String[]{"image/*", "video/*"};
        } else if (isVideoInChatEnabled) {
            return new String[]{"video/*"};
        }

        return new String[]{"image/*"};
    }

    //Camera Image
    private void openCameraForImage() {
        // If don't have required permission then ask for it
        if (!hasRequiredPermissions()) {
            requestRequiredPermission(REQUEST_CODE_ASK_CAMERA_PERMISSION);
            return;
        }

        // Creates a temp file for the camera to write into and records its path before launching.
        // onActivityResult reads that path because the photo result carries no data.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If creating the file throws, photoFile stays null and the camera is not
                // launched.
                photoFile = FileUtils.createTempImageFile(this);
                mCurrentCapturePath = photoFile.getAbsolutePath();

            } catch (IOException e) {
                Log.e(TAG, "openCameraForImage: ", e);
            }

            if (photoFile != null) {
                Uri photoURI;
                try {
                    // A FileProvider content Uri lets the camera app write to the app's file.
                    // getUriForFile throws IllegalArgumentException when the file is outside the
                    // provider's configured paths.
                    photoURI = FileProvider.getUriForFile(this, "com.saadaconnect.android.fileprovider", photoFile);
                } catch (IllegalArgumentException e) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    photoURI = Uri.fromFile(photoFile);
                }

                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    //Camera video
    private void openCameraForVideo() {
        // If don't have required permission then ask for it
        if (!hasRequiredPermissions()) {
            requestRequiredPermission(REQUEST_CODE_ASK_VIDEO_PERMISSION);
            return;
        }

        // Launches the camera for video without an output file. The result Uri is resolved in
        // onActivityResult.
        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (recordVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(recordVideoIntent, REQUEST_RECORD_VIDEO);
        }
    }

    //For opening documents
    private void browseDocuments() {
        // If don't have required permission then ask for it
        if (!hasRequiredPermissions()) {
            requestRequiredPermission(REQUEST_CODE_ASK_DOCUMENTS_PERMISSION);
            return;
        }

        // Word, PowerPoint and Excel in their legacy and Open XML forms, plus plain text, PDF and
        // ZIP.
        String[] mimeTypes = {
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "text/plain",
                "application/pdf",
                "application/zip"
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // From Android 4.4, EXTRA_MIME_TYPES narrows a wildcard type. Older versions get the types
        // joined by "|" as the intent type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            intent.setType(TextUtils.join("|", mimeTypes));
        }

        startActivityForResult(Intent.createChooser(intent, "Choose File"), PICK_DOCUMENTS);
    }

    private String getChatText() {
        return etChatField.getText().toString();
    }

    /**
     * Opens the system details page for this app's package, where the user can grant the denied
     * permissions.
     */
    private void openSettingsPage() {
        Intent intent = new Intent();
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows the send preview. Images and videos get the image/video dialog with the full path and
     * type, and other files get the file dialog with only the file name. The dialog is kept in
     * dialogFragment for the upload and progress callbacks.
     */
    private void showPreview(String filePath, int fileType) {
        Bundle args = new Bundle();

        String fragmentTag;

        // The dialog is chosen from the path, not from fileType, so the later casts in the upload
        // methods depend on this test.
        if (FileUtils.isImageOrVideo(filePath)) {
            dialogFragment = new ShareImageVideoDialog();
            dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ZoomImageDialogStyle);
            args.putInt(ShareImageVideoDialog.ARGS_FILE_TYPE, fileType);
            args.putString(ShareImageVideoDialog.ARGS_FILE_URL, filePath);
            fragmentTag = ShareImageVideoDialog.class.getSimpleName();
        } else {
            dialogFragment = new ShareFilesDialog();
            dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FileShareDialog);
            args.putInt(ShareFilesDialog.ARGS_FILE_TYPE, fileType);
            args.putString(ShareFilesDialog.ARGS_FILE_NAME, FileUtils.getFileName(filePath));
            fragmentTag = ShareFilesDialog.class.getSimpleName();
        }

        dialogFragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialogFragment.show(ft, fragmentTag);
    }

    /**
     * Called with the type code the preview received: 1 uploads an image, 2 a video, and anything
     * else a document. The matching dialog must be in dialogFragment, or the cast in the chosen
     * upload method fails.
     */
    public void uploadFiles(int type) {
        if (1 == type)
            uploadImage();
        else if (2 == type)
            uploadVideo();
        else
            uploadDocuments();
    }

    /**
     * Compresses the picked image and uploads it. The send button stays hidden while the upload
     * runs and reappears on error. On success the dialog closes and the image is sent with the
     * server's file name as text and its path as url.
     */
    private void uploadImage() {

        File compressedFile = FileUtils.compressFile(this, mCurrentCapturePath);

        UIHandlers.shortToast(this, "Please wait...");
        ((ShareImageVideoDialog) dialogFragment).btnSendFiles.setVisibility(View.GONE);

        // The image message is sent only on success, with MT_IMAGE.
        SaadaAPI.chatImageUpload(this, compressedFile, new IDataResponse<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse response) {
                if (dialogFragment != null)
                    dialogFragment.dismiss();

                sendMessage(response.getActualFileName(), response.getPath(), MT_IMAGE);
            }

            @Override
            public void onError(APIResponse response) {
                Log.e(TAG, "onError: " + response.getStatus() + " " + response.getDescription());
                ((ShareImageVideoDialog) dialogFragment).btnSendFiles.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uploads the file unchanged and sends it as MT_DOC, with the actual file name as the message.
     * downloadFile later uses that name for the local file.
     */
    private void uploadDocuments() {

        File documentFile = new File(mCurrentCapturePath);

        UIHandlers.shortToast(this, "Please wait...");
        ((ShareFilesDialog) dialogFragment).btnSendFile.setVisibility(View.GONE);

        SaadaAPI.chatFileUpload(this, documentFile, new IDataResponse<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse response) {
                if (dialogFragment != null)
                    dialogFragment.dismiss();

                sendMessage(response.getActualFileName(), response.getPath(), MT_DOC);
            }

            @Override
            public void onError(APIResponse response) {
                Log.e(TAG, "onError: " + response.getStatus() + " " + response.getDescription());
                ((ShareFilesDialog) dialogFragment).btnSendFile.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rejects a file whose FileUtils.getSize value exceeds 50, and the toast states the limit as
     * 50 MB. Otherwise ChatVideoUploader runs and reports back through one callback.
     */
    private void uploadVideo() {
        File videoFile = new File(mCurrentCapturePath);
        // A rejected video returns before the send button is hidden, so the preview stays usable.
        if (FileUtils.getSize(videoFile) > 50) {
            UIHandlers.longToast(this, "Selected media exceeds size limit. Max allowed is 50 MB");
            return;
        }

        UIHandlers.shortToast(this, "Please wait...");
        ((ShareImageVideoDialog) dialogFragment).btnSendFiles.setVisibility(View.GONE);

        // On success, progress data is the uploaded video's location, and it is sent as url with
        // no text. On failure the same field holds the message shown in the toast.
        new ChatVideoUploader(videoFile, ChatDetailActivity.this, (VideoUploadProgress progress) -> {
            if (progress.isSuccessful()) {
                if (dialogFragment != null)
                    dialogFragment.dismiss();

                sendMessage(null, progress.getData(), MT_VIDEO);
            } else {
                UIHandlers.longToast(ChatDetailActivity.this, progress.getData());
                ((ShareImageVideoDialog) dialogFragment).btnSendFiles.setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    /**
     * Upload progress from ProgressRequestBody. The bar on whichever preview dialog is showing is
     * revealed and set to the percentage. With no preview dialog, nothing happens.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        if (dialogFragment instanceof ShareImageVideoDialog) {
            ((ShareImageVideoDialog) dialogFragment).progressBar.setVisibility(View.VISIBLE);
            ((ShareImageVideoDialog) dialogFragment).progressBar.setProgress(percentage);
        } else if (dialogFragment instanceof ShareFilesDialog) {
            ((ShareFilesDialog) dialogFragment).progressBar.setVisibility(View.VISIBLE);
            ((ShareFilesDialog) dialogFragment).progressBar.setProgress(percentage);
        }
    }

    /**
     * Writes the receiver's chat head in a transaction so concurrent senders don't lose counts.
     * The stored count plus one replaces the preset 1, for example 4 becomes 5. With no stored
     * head the preset 1 is kept. The whole head object replaces the node.
     */
    private void incrementUnreadCount(String path, ChatHead curMessage) {
        FirebaseChatUtil.getDatabaseBaseReference().child(path).runTransaction(new Transaction.Handler() {

            @Override
            @NonNull
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                // The handler can run more than once. Each run reads the current stored head, so a
                // retry recomputes the count from the latest value.
                ChatHead existingHead = mutableData.getValue(ChatHead.class);
                if (existingHead != null) {
                    int unreadCount = existingHead.getMessageCount();
                    unreadCount++;
                    curMessage.setMessageCount(unreadCount);
                }

                // Set value and report transaction success
                mutableData.setValue(curMessage);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed,
                                   @Nullable DataSnapshot dataSnapshot) {
                if (committed) {
                    Log.i(TAG, "Unread counter transaction committed");
                } else {
                    Log.i(TAG, "Unread counter transaction aborted due to an error");
                }

                if (databaseError != null)
                    Log.e(TAG, databaseError.getMessage());
            }
        });
    }

    //For downloading files
    public void downloadFile(Chat chat) {
        // The message text holds the file name and the media url holds the server path. The file
        // is opened from the app's document folder, and it is downloaded there first when missing.
        String url = AppConfig.MEDIA_URL + chat.getMediaUrl();
        String fileName = chat.getMessage();
        String localPath = FileUtils.getAppDocumentDir(this) + File.separator;

        // Rejects a name that would resolve outside the document folder, such as one containing
        // "..", before any file is opened or written.
        if (!isInsideDir(localPath, fileName)) {
            UIHandlers.longToast(this, "Unable to open file");
            Log.e(TAG, "downloadFile: invalid file name");
            return;
        }

        // A file already present is opened directly. A repeat tap on the same document does not
        // download it again.
        if (FileUtils.isFileExistsInAppDocDir(this, fileName)) {
            FileUtils.openFile(this, localPath + fileName);
        } else {
            UIHandlers.showProgressDialog(this, "Downloading...");
            SaadaAPI.downloadFile(this, fileName, url, new IDataResponse<APIResponse>() {
                @Override
                public void onSuccess(APIResponse response) {
                    UIHandlers.dismissProgressDialog();
                    UIHandlers.shortToast(ChatDetailActivity.this, response.getDescription());
                    FileUtils.openFile(ChatDetailActivity.this, localPath + fileName);
                }

                @Override
                public void onError(APIResponse response) {
                    UIHandlers.dismissProgressDialog();
                    UIHandlers.longToast(ChatDetailActivity.this, response.getDescription());
                    Log.e(TAG, "onError: " + response.getDescription());
                }
            });
        }
    }

    /**
     * Returns true only when dirPath joined with fileName resolves to a path below the directory.
     * Null, empty and unresolvable names return false.
     */
    private static boolean isInsideDir(String dirPath, String fileName) {
        if (fileName == null || fileName.isEmpty())
            return false;
        try {
            // The trailing separator stops a sibling with a matching prefix from passing. With dir
            // /a/docs, the name "../docs2/f" resolves to /a/docs2/f, which does not start with
            // /a/docs/. The name "." resolves to /a/docs itself and also fails.
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            String target = new File(dirPath, fileName).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up the receiver's push token in the HomeActivity cache, and fetches the profile when
     * it is missing. The lookup is asynchronous, and sendMessage sends no push until the field is
     * set.
     */
    private void retrieveFirebaseId() {
        receiverFirebaseId = HomeActivity.getFirebaseId(receiverId);

        // A blank cached token counts as missing and triggers the profile request.
        if (receiverFirebaseId == null || receiverFirebaseId.trim().equals("")) {
            SaadaAPI.getProfile(this, receiverId, new IDataResponse<Employee>() {
                @Override
                public void onSuccess(Employee employee) {
                    if (employee == null || employee.getFirebaseId() == null)
                        return;

                    // The field takes whatever addToFirebaseIdsList returns for the fetched token,
                    // not the raw value.
                    receiverFirebaseId = HomeActivity.addToFirebaseIdsList(receiverId, employee.getFirebaseId());
                }

                @Override
                public void onError(APIResponse response) {
                    Log.e(TAG, "Unable to get Firebase ID : " + response.getDescription());
                }
            });
        }
    }
}
