/*
 * Main chat screen. It lists the current employee's recent conversations from the Firebase
 * realtime database and shows a broadcast card taken from the local SAADADB store, plus buttons
 * for notifications, profile and starting a new chat. Broadcasts are downloaded only when AppData
 * flags new ones. They are then stored locally, the flag is cleared and the card is redrawn from
 * the database. For conversations, a single-value read runs first, then a child listener is
 * attached. Its onChildAdded and onChildChanged keep chatHeadList and metaData in step and re-sort
 * the list. onDestroyView removes the listener and clears both collections, so the next view
 * starts from an empty list. curUser comes from onCreate and must be non-null for anything to
 * load.
 */
package com.dravivo.carrefour.chat;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.broadcast.BroadcastActivity;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.BroadcastMessagesWrap;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.RecyclerItemClickListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment implements View.OnClickListener {

  private static final String TAG = "ChatFragment";

  /**
   * The same list instance is passed to ChatHeadAdapter, so changing it and calling
   * notifyDataSetChanged updates the rows.
   */
  private List<ChatHead> chatHeadList = new ArrayList<>();
  /**
   * Maps each snapshot key to the ChatHead object currently in chatHeadList, so onChildChanged can
   * find and remove the old entry.
   */
  private Map<String, ChatHead> metaData = new HashMap<>();
  private Employee curUser = null;
  private ChatHeadAdapter adapter;

  private RecyclerView rvChats;
  TextView bmUnreadCount;
  private ImageButton notif;
  private ImageView profileBtn;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    curUser = AppData.getEmployee(getActivity());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_chat, container, false);

    rvChats = view.findViewById(R.id.rv_chats);
    notif = view.findViewById(R.id.btn_chat_notification);

    // The adapter must exist before loadRecentMessages attaches the listener, because every child
    // event calls adapter.notifyDataSetChanged.
    setRVAdapter();

    view.findViewById(R.id.btn_chat_notification).setOnClickListener(this);
    view.findViewById(R.id.btn_chat_profile).setOnClickListener(this);
    view.findViewById(R.id.admin_card).setOnClickListener(this);
    view.findViewById(R.id.fab_chats_new).setOnClickListener(this);

    bmUnreadCount = view.findViewById(R.id.tv_admin_count);
    // profileBtn is assigned before setProfilePic, which loads the image into it.
    profileBtn = view.findViewById(R.id.btn_chat_profile);

    setProfilePic();

    loadRecentMessages();

    // These views are assigned before either branch below can call setBroacastHead, which writes
    // to them. The else branch calls it right away.
    tvAdminMessage = view.findViewById(R.id.tv_admin_msg);
    tvAdminTime = view.findViewById(R.id.tv_admin_time);

    // The API is called only when the stored flag says new broadcasts exist. Otherwise the card is
    // filled from local data alone.
    if (getActivity() != null && AppData.hasNewBroadcasts(getActivity())) {
      SaadaAPI.getBroadcastMessages(getActivity(), new IDataResponse<BroadcastMessagesWrap>() {
        @Override
        public void onSuccess(BroadcastMessagesWrap data) {
          //Store all the broadcast messages in the database
          if (data.getMessageList() != null && data.getMessageList().size() > 0) {
            try {
              SAADADB.storeBroadcastMessages(getActivity(), data.getMessageList());

              // The flag is cleared only after storing succeeds. If storing throws, the flag stays
              // set and the next view fetches again.
              AppData.setFetchNewBroadcasts(getActivity(), false);
              setBroacastHead();

            } catch (Exception e) {
              UIHandlers.shortToast(getActivity(), e.getMessage());
            }
          } else {
            AppData.setFetchNewBroadcasts(getActivity(), false);
            setBroacastHead();
          }
        }

        @Override
        public void onError(APIResponse errorResponse) {
          // On an API error the flag stays set and setBroacastHead is not called.
          UIHandlers.shortToast(getActivity(), errorResponse.getDescription());
        }
      });
    } else {
      setBroacastHead();
    }

    return view;
  }

  public void setProfilePic() {
    Employee emp = AppData.getEmployee(getActivity());
    // An empty or blank picture path falls back to the no_pic drawable. The employee from AppData
    // must be non-null.
    if (emp.getProfilePic() != null && !"".equals(emp.getProfilePic().trim())) {
      GlideApp.with(this)
              .load(AppConfig.MEDIA_URL + emp.getProfilePic())
              .signature(new ObjectKey(emp.getPicUpdatedOn() + ""))
              .circleCrop()
              .into(profileBtn);
    } else {
      GlideApp.with(this)
              .load(R.drawable.no_pic)
              .circleCrop()
              .into(profileBtn);
    }
  }

  TextView tvAdminMessage;
  TextView tvAdminTime;

  /**
   * Redraws the broadcast card from SAADADB: the unread badge plus the text and time of the first
   * stored message.
   */
  private void setBroacastHead() {
    if (getActivity() != null) {
      try {
        List<BroadcastMessage> messageList = SAADADB.getMessages(getActivity());
        if (messageList != null) {
          int unreadCount = SAADADB.getUnreadCount(getActivity());
          if (unreadCount > 0) {
            bmUnreadCount.setText(String.valueOf(unreadCount));
            bmUnreadCount.setVisibility(View.VISIBLE);
          } else {
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            bmUnreadCount.setVisibility(View.INVISIBLE);
          }
          if (messageList.size() > 0) {
            String msg = messageList.get(0).getMessage();
            // Android N and later take the mode flag. Older versions only have the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              tvAdminMessage.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
            } else {
              tvAdminMessage.setText(Html.fromHtml(msg));
            }
            tvAdminTime.setText(DateUtil.convertTime(messageList.get(0).getCreatedDatetime()));
          }
        }
      } catch (DBAccessException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_chat_notification:
        startActivity(new Intent(getActivity(), NotificationsActivity.class));
        break;
      case R.id.btn_chat_profile:
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // The profile screen gets the current employee under the "emp" extra.
        intent.putExtra("emp", AppData.getEmployee(getActivity()));
        startActivity(intent);
        break;
      case R.id.admin_card:
        startActivity(new Intent(getActivity(), BroadcastActivity.class));
        break;
      case R.id.fab_chats_new:
        showChatProfiles();
        break;
    }
  }

  public void showChatProfiles() {
    if (getActivity() != null) {
      FragmentManager manager = getActivity().getSupportFragmentManager();
      ChatProfilesFragment dialog = new ChatProfilesFragment();
      dialog.show(manager, "caller");
    }
  }

  private void setRVAdapter() {

    adapter = new ChatHeadAdapter(getActivity(), chatHeadList);
    rvChats.setAdapter(adapter);

    rvChats.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvChats, new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // position indexes chatHeadList directly, which works because the adapter shows that same
        // list.
        if (getActivity() != null) {
          getActivity().startActivity(new Intent(getContext(), ChatDetailActivity.class)
                  .putExtra("chat", chatHeadList.get(position)));
        }
      }

      @Override
      public void onLongItemClick(View view, int position) {

      }
    }));
  }

  private ChildEventListener listener = new ChildEventListener() {
    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
      try {
        Log.e("CHAT", dataSnapshot.toString());
        // A child that cannot be turned into a ChatHead gives null and is skipped. Any throwable
        // is logged, so one bad child cannot stop the others.
        ChatHead chatHead = dataSnapshot.getValue(ChatHead.class);
        if (chatHead != null) {
          String empId = dataSnapshot.getKey();
          metaData.put(empId, chatHead);
          chatHeadList.add(chatHead);
          // Sorting uses ChatHead's own ordering after every insert, then the whole list is
          // redrawn.
          Collections.sort(chatHeadList);
          adapter.notifyDataSetChanged();
        }
      } catch (Throwable t) {
        Log.e("onChildAdded", t.getMessage());
      }
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
      try {
        ChatHead chatHead = dataSnapshot.getValue(ChatHead.class);
        if (chatHead != null) {
          String empId = dataSnapshot.getKey();
          // Gets the entry stored for this key so that exact object can be removed from the list
          // before the new one is added.
          ChatHead currentMetaData = metaData.get(empId);

          // If the key is unknown, the lookup gives null and nothing is removed, so the new head
          // is simply added. For a known key, such as "42" with five heads listed, the old head is
          // swapped for the new one and the count stays at five.
          chatHeadList.remove(currentMetaData);
          metaData.remove(empId);
          chatHeadList.add(chatHead);
          metaData.put(empId, chatHead);

          Collections.sort(chatHeadList);
          adapter.notifyDataSetChanged();
        }
      } catch (Throwable t) {
        Log.e("onChildChanged", t.getMessage());
      }
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
      UIHandlers.hideLoading();
      UIHandlers.shortToast(getActivity(), databaseError.getMessage());
      Log.e(TAG, "onCancelled: " + databaseError.getMessage());
    }
  };

  /**
   * Does nothing when no employee is stored, so the list stays empty.
   */
  private void loadRecentMessages() {

    if (curUser == null) {
      return;
    }

    final Query query = FirebaseChatUtil.getRecentMessagesReference(curUser.getEmpId());
    query.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // The child listener is attached only after the first full read completes. It then gets
        // onChildAdded for every existing child and for later ones.
        query.addChildEventListener(listener);
        // The loading indicator is hidden here, and also on either cancel path.
        UIHandlers.hideLoading();
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
        UIHandlers.hideLoading();
        UIHandlers.shortToast(getActivity(), databaseError.getMessage());
        Log.e(TAG, "onCancelled: " + databaseError.getMessage());
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // This only hides the badge when SAADADB reports no new messages. Showing it is left to
      // setBroacastHead.
      if (!SAADADB.hasNewMessages(getActivity())) {
        bmUnreadCount.setVisibility(View.INVISIBLE);
      }
    } catch (DBAccessException e) {
      e.printStackTrace();
    }

    setNotificationIcon();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A new view attaches the listener again, and it adds every chat anew.
    if (curUser != null) {
      // Builds the same query as loadRecentMessages in order to detach the listener from it.
      FirebaseChatUtil.getRecentMessagesReference(curUser.getEmpId()).removeEventListener(listener);
    }
    chatHeadList.clear();
    metaData.clear();
  }

  public void setNotificationIcon() {
    if (getActivity() != null) {
      try {
        // The layered icon is shown when either the database or AppData reports new notifications.
        if (SAADADB.hasNewNotifications(getActivity()) || AppData.hasNewNotifications(getActivity()))
          notif.setImageResource(R.drawable.icon_notification_layer);
        else
          notif.setImageResource(R.drawable.icon_notification);
      } catch (DBAccessException e) {
        e.printStackTrace();
      }
    }
  }
}
