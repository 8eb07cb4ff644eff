/*
 * Turns employee search hits into card rows showing a circular photo, name and designation, and
 * turns a tap on a card into navigation. The two-argument constructor leaves toChat false, so a
 * tap opens ProfileActivity; passing true makes the same tap open ChatDetailActivity instead.
 * Either way the tapped Employee is sent under the "emp" extra, the same key ReportingToFragment
 * uses. The list is held by reference and refilled by its owner, as ProfileSearchActivity does.
 */
package com.dravivo.carrefour.profile;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.chat.ChatDetailActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.GlideApp;

import java.util.List;

public class ProfileSearchAdapter extends RecyclerView.Adapter<ProfileSearchAdapter.ViewHolder> {

    private List<Employee> employeeList;
    private Context context;
    /**
     * Set only in a constructor and never changed afterwards, so one adapter always leads to the
     * same destination.
     */
    private boolean toChat = false;

    public ProfileSearchAdapter(@NonNull List<Employee> employeeList, Context context) {
        this.employeeList = employeeList;
        this.context = context;
    }

    public ProfileSearchAdapter(@NonNull List<Employee> employeeList, Context context, boolean toChat) {
        this.employeeList = employeeList;
        this.context = context;
        this.toChat = toChat;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.profile_search_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Employee emp = employeeList.get(position);
        holder.profileName.setText(emp.getEmpName());
        holder.designation.setText(emp.getDesignation());

        // The picture rule matches ProfileListAdapter: a blank or null name uses no_pic; otherwise
        // the picUpdatedOn text keys Glide's cache, so a changed photo is fetched again.
        if (emp.getProfilePic() != null && !"".equals(emp.getProfilePic().trim())) {
            GlideApp.with(context).load(AppConfig.MEDIA_URL + emp.getProfilePic())
                    .signature(new ObjectKey(emp.getPicUpdatedOn() + ""))
                    .circleCrop().into(holder.profileImage);
        } else {
            GlideApp.with(context).load(R.drawable.no_pic).circleCrop().into(holder.profileImage);
        }

        // A new listener replaces the old one on each bind. It captures this bind's position and
        // reads the list only when tapped, which stays current because the owner's
        // notifyDataSetChanged rebinds every row.
        holder.parentView.setOnClickListener(v -> {
            if (toChat) {
                Intent cdIntent = new Intent(context, ChatDetailActivity.class);
                cdIntent.putExtra("emp", employeeList.get(position));
                context.startActivity(cdIntent);
            } else {
                Intent profile = new Intent(context, ProfileActivity.class);
                profile.putExtra("emp", employeeList.get(position));
                context.startActivity(profile);
            }
        });
    }

    @Override
    public int getItemCount() {
        return employeeList == null ? 0 : employeeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView profileName;
        TextView designation;
        CardView parentView;

        public ViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.iv_profile_search_image);
            profileName = itemView.findViewById(R.id.tv_profile_search_name);
            designation = itemView.findViewById(R.id.tv_profile_search_designation);
            parentView = itemView.findViewById(R.id.parent_view);
        }
    }
}
