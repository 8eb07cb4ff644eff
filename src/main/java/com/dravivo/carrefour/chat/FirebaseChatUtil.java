/*
 * Static helpers over one Realtime Database reference rooted at SAADA_ROOT, created on first use
 * and shared. Presence is written under users_status/{empId}, messages under
 * chat_rooms/{sender}/{receiver}, and per-conversation chat heads under
 * last_sent_messages/{owner}/{other}. The heads carry the block flags and read state. Writes
 * complete asynchronously and report through logs, toasts or a FirebaseCallback. Query getters
 * return ordered references for callers to attach listeners to.
 */
package com.dravivo.carrefour.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Chat;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.UserAvailabilityStatus;
import com.dravivo.carrefour.util.AppData;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * All methods of this class include ROOT path of FireBase database
 */
public class FirebaseChatUtil {

    private static final String TAG = FirebaseChatUtil.class.getSimpleName();
    /**
     * Cached root reference, assigned on the first call to getDatabaseBaseReference and reused by
     * every helper.
     */
    private static DatabaseReference dbBaseReference;

    @NonNull
    public static DatabaseReference getDatabaseBaseReference() {
        if (dbBaseReference == null) {
            dbBaseReference = FirebaseDatabase.getInstance().getReference(FirebaseConstants.SAADA_ROOT);
        }
        return dbBaseReference;
    }

    public static void removeEventListener(@NonNull ValueEventListener valueEventListener) {
        getDatabaseBaseReference().removeEventListener(valueEventListener);
    }

    public static void removeEventListener(@NonNull ChildEventListener childEventListener) {
        getDatabaseBaseReference().removeEventListener(childEventListener);
    }

    public static void setAvailability(Context context, boolean isOnline) {
        Employee employee = AppData.getEmployee(context);
        // With no stored employee there is no id to write under, so nothing happens.
        if (employee == null)
            return;
        String empId = employee.getEmpId();
        UserAvailabilityStatus status = new UserAvailabilityStatus(isOnline);
        DatabaseReference statusReference = getDatabaseBaseReference().child(FirebaseConstants.USERS_STATUS).child(empId);
        // The offline-on-disconnect write is registered only after the status write succeeds.
        // Example: setAvailability(ctx, true) stores online, then the server stores offline when
        // this client's connection drops.
        statusReference.setValue(status).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                statusReference.onDisconnect().setValue(new UserAvailabilityStatus(false));
            } else {
                Log.e(TAG, "Unable to set user status : ", task.getException());
            }
        });
    }

    public static DatabaseReference getChatReference(String senderId, String receiverId) {
        // Sender comes first in the path, so swapping the two ids addresses a different node.
        return getDatabaseBaseReference().child(FirebaseConstants.CHAT_ROOMS).child(senderId).child(receiverId);
    }

    public static void clearChat(String senderId, String receiverId, @NonNull FirebaseCallback<Boolean> callback) {
        Chat chat = new Chat();
        // Keyed by the full room path, updateChildren replaces that whole node with a freshly
        // constructed Chat's map, which removes the existing room contents.
        String room = FirebaseConstants.CHAT_ROOMS + "/" + senderId + "/" + receiverId;
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(room, chat.toMap());
        getDatabaseBaseReference().updateChildren(childUpdates, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                // The callback gets success(true), or error with the database message wrapped in
                // an Exception.
                callback.error(new Exception(databaseError.getMessage()));
            } else {
                callback.success(true);
            }
        });
    }

    public static void clearHead(ChatHead chatHead, String senderId, String receiverId) {
        if (chatHead != null) {
            // Mutates the caller's head object and writes it whole over
            // last_sent_messages/{sender}/{receiver}, so the caller's copy also shows the new
            // text.
            chatHead.setMessage("You cleared chat");
            getDatabaseBaseReference().child(FirebaseConstants.LAST_MESSAGES).child(senderId).child(receiverId)
                    .setValue(chatHead).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "Chat Head cleared");
                        } else {
                            Log.e(TAG, "Error while clearing Chat Head", task.getException());
                        }
                    });
        }
    }

    public static DatabaseReference getBlockedUserNode(String empId, String blockId) {
        // Points at the same head node whose mb and rb fields blockUnblockUser writes.
        return getDatabaseBaseReference().child(FirebaseConstants.LAST_MESSAGES).child(empId).child(blockId);
    }

    public static void blockUnblockUser(Context context, ChatHead chatHead, boolean isBlocked) {
        if (chatHead != null) {
            String senderId = chatHead.getSenderId();
            String receiverId = chatHead.getReceiverId();

            // Only the two flag fields are touched, and the rest of each head is kept. Example: A
            // blocks B, which sets last_sent_messages/A/B/mb and last_sent_messages/B/A/rb to
            // BLOCKED. Unblocking puts null at the same paths, which deletes both keys. Both go in
            // one updateChildren, so they are written together.
            String senderPath = FirebaseConstants.LAST_MESSAGES + "/" + senderId + "/" + receiverId + "/mb";
            String receiverPath = FirebaseConstants.LAST_MESSAGES + "/" + receiverId + "/" + senderId + "/rb";
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(senderPath, isBlocked ? ChatConstants.BLOCKED : null);
            childUpdates.put(receiverPath, isBlocked ? ChatConstants.BLOCKED : null);
            getDatabaseBaseReference().updateChildren(childUpdates, (databaseError, databaseReference) -> {
                if (databaseError != null) {
                    Log.e(TAG, "blockUnblockUser: ", databaseError.toException());
                    UIHandlers.longToast(context, databaseError.getMessage());
                } else {
                    UIHandlers.shortToast(context, isBlocked ? "Blocked" : "Unblocked");
                }
            });
        }
    }

    public static void blockUnblockUser(Context context, Employee receiver, boolean receiverBlocked, boolean senderBlocked) {
        Employee employee = AppData.getEmployee(context);
        if (employee == null || receiver == null)
            return;

        String senderId = employee.getEmpId();
        String receiverId = receiver.getEmpId();
        // Unlike the other overload, these are whole-head paths. Both heads are rebuilt from
        // scratch and replace any earlier message, count or read state.
        String senderPath = FirebaseConstants.LAST_MESSAGES + "/" + senderId + "/" + receiverId;
        String receiverPath = FirebaseConstants.LAST_MESSAGES + "/" + receiverId + "/" + senderId;
        ChatHead senderHead = new ChatHead(employee.getEmpId(), employee.getEmpName(), receiver.getEmpId(), receiver.getEmpName());
        // Each head's picture path is set to the other party's id.
        senderHead.setProfilePicPath(receiverId);
        // The flags are mirrored across the two heads. With receiverBlocked=true and
        // senderBlocked=false, senderHead gets my=1, receiver=null, and receiverHead gets my=null,
        // receiver=1.
        senderHead.setMyBlockStatus(receiverBlocked ? ChatConstants.BLOCKED : null);
        senderHead.setReceiverBlockStatus(senderBlocked ? ChatConstants.BLOCKED : null);
        senderHead.setMessage("~");

        ChatHead receiverHead = new ChatHead(receiver.getEmpId(), receiver.getEmpName(), employee.getEmpId(), employee.getEmpName());
        receiverHead.setProfilePicPath(senderId);
        receiverHead.setMyBlockStatus(senderBlocked ? ChatConstants.BLOCKED : null);
        receiverHead.setReceiverBlockStatus(receiverBlocked ? ChatConstants.BLOCKED : null);
        receiverHead.setMessage("~");

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(senderPath, senderHead.toMap());
        childUpdates.put(receiverPath, receiverHead.toMap());

        getDatabaseBaseReference().updateChildren(childUpdates, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.e(TAG, "blockUnblockUser: ", databaseError.toException());
                UIHandlers.longToast(context, databaseError.getMessage());
            } else {
                // The toast reflects only receiverBlocked, whatever senderBlocked was.
                UIHandlers.shortToast(context, receiverBlocked ? "Blocked" : "Unblocked");
            }
        });
    }

    public static Query getRecentMessagesReference(String senderId) {
        // Orders this user's heads by the "st" field, so listeners see them ascending by sent
        // time.
        return getDatabaseBaseReference().child(FirebaseConstants.LAST_MESSAGES).child(senderId).orderByChild(FirebaseConstants.SENT_TIME);
    }

    /**
     * limitToLast(1) returns only the single most recently sent head.
     */
    public static Query getLatestMessageReference(String senderId) {
        return getDatabaseBaseReference().child(FirebaseConstants.LAST_MESSAGES)
                .child(senderId).orderByChild(FirebaseConstants.SENT_TIME).limitToLast(1);
    }

    public static void markAsRead(ChatHead chatHead) {
        if (chatHead != null) {
            String senderId = chatHead.getSenderId();
            String receiverId = chatHead.getReceiverId();
            // Resets the unread count to 0 and seen to READ on the caller's object, then writes
            // the whole head back over the stored one.
            chatHead.setMessageCount(0);
            chatHead.setSeen(ChatConstants.READ);
            getDatabaseBaseReference().child(FirebaseConstants.LAST_MESSAGES).child(senderId).child(receiverId)
                    .setValue(chatHead).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i(TAG, "Chat marked as read");
                } else {
                    Log.e(TAG, "Error while marking unread messages", task.getException());
                }
            });
        }
    }
}
