/*
 * Binds each liker in a list to a row showing the name, the relative time of the like and a
 * circular profile picture, and opens that person's profile when the row is tapped. It keeps the
 * list it was given by reference and reads its size on every getItemCount call. Callers therefore
 * add items to that list and then call notifyDataSetChanged.
 */
package com.dravivo.carrefour.userlikes;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.UsersLiked;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;

import java.util.List;

public class UserLikesAdapter extends RecyclerView.Adapter<UserLikesAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    List<UsersLiked.Datum> likeList;
    Context context;
    Integer positionvalue = -1;
    int previous = -1;
    private static int currentPosition;

    /**
     * The list is stored as given, not copied. The context both starts ProfileActivity and scopes
     * the Glide image loads.
     */
    public UserLikesAdapter(Context context, List<UsersLiked.Datum> likeList) {

        this.likeList = likeList;
        this.context = context;
    }

    @Override
    public UserLikesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, because RecyclerView
        // attaches rows itself.
        View sView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_likes, parent, false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_name.setText(likeList.get(position).getEmpName());
        // DateUtil turns the like timestamp into relative day text.
        holder.tv_cmrow_date.setText(DateUtil.getRelativeTimeSpanDays(likeList.get(position).getLikedOn()));
        holder.Ll_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the liker's empRid as the empRid extra; the item is looked up when the
                // row is tapped, using the position captured when it was bound.
                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("empRid", likeList.get(position).getEmpRid()));

            }
        });
        // The remote load runs only when the picture path is non-null and not blank after
        // trimming; a path of spaces falls through to the no_pic drawable.
        if (likeList.get(position).getProfilePic() != null && !"".equals(likeList.get(position).getProfilePic().trim())) {
            // The stored path is appended directly to AppConfig.MEDIA_URL, so it must be relative
            // to that base.
            String url = AppConfig.MEDIA_URL + likeList.get(position).getProfilePic();
            // The ObjectKey signature becomes part of Glide's cache key, so a new picUpdatedOn
            // value forces a fresh download of the same URL. String concatenation turns a null
            // timestamp into the text null.
            GlideApp.with(context).load(url)
                    .signature(new ObjectKey(likeList.get(position).getPicUpdatedOn() + ""))
                    .circleCrop().into(holder.iv_cmrow_image);
        } else {
            GlideApp.with(context).load(R.drawable.no_pic).circleCrop().into(holder.iv_cmrow_image);
        }

    }

    @Override
    public int getItemCount() {

        return likeList.size();

    }

    /**
     * Finds the row's views once when the holder is created, so binding does not repeat the
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_cmrow_date;
        ImageView iv_cmrow_image;
        LinearLayout Ll_pro;

        ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.item_name);
            iv_cmrow_image = itemView.findViewById(R.id.iv_cmrow_image);
            tv_cmrow_date = itemView.findViewById(R.id.tv_cmrow_date);
            Ll_pro = itemView.findViewById(R.id.Ll_pro);
        }
    }
}
