/*
 * Landing screen for the innovation section, with a notifications button and two entries, each
 * reachable by a button or a card, that open GeneralActivity or SpecialActivity. On every resume
 * the notification button's icon is refreshed from the local database and AppData.
 */
package com.dravivo.carrefour.innovation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.util.AppData;

public class InnovationFragment extends Fragment implements View.OnClickListener {

    ImageView generalAnimation;
    ImageView specialAnimation;
    private ImageButton notif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_innovation, container, false);
        notif = rootView.findViewById(R.id.btn_inno_notification);

        // The fragment is the single listener for all five views and dispatches by view id in
        // onClick.
        rootView.findViewById(R.id.btn_inno_notification).setOnClickListener(this);
        rootView.findViewById(R.id.btn_inno_gen).setOnClickListener(this);
        rootView.findViewById(R.id.inno_gen_card).setOnClickListener(this);
        rootView.findViewById(R.id.btn_inno_spl).setOnClickListener(this);
        rootView.findViewById(R.id.inno_spl_card).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_inno_notification:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;

            case R.id.btn_inno_gen:
            case R.id.inno_gen_card:
                startActivity(new Intent(getActivity(), GeneralActivity.class));
                break;

            case R.id.btn_inno_spl:
            case R.id.inno_spl_card:
                startActivity(new Intent(getActivity(), SpecialActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the icon reflects notifications read or received while
        // another screen was open.
        setNotificationIcon();
    }

    public void setNotificationIcon() {
        // Skipped when the fragment is not attached, since both checks need a context.
        if (getActivity() != null) {
            try {
                // Either source reporting new notifications selects the layered icon; a database
                // error is printed and leaves the current icon as it was.
                if (SAADADB.hasNewNotifications(getActivity()) || AppData.hasNewNotifications(getActivity())) {
                    notif.setImageResource(R.drawable.icon_notification_layer);
                } else {
                    notif.setImageResource(R.drawable.icon_notification);
                }
            } catch (DBAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
