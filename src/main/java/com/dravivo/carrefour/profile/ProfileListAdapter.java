/*
 * Turns a list of Employee records into rows that show a circular photo, the name and the
 * designation; ReportingToFragment uses it for its three-column grid. onCreateViewHolder inflates
 * a row and keeps its three views in ViewHolder, and onBindViewHolder fills them from the employee
 * at that position. The list is held by reference, so its owner changes the contents and then
 * calls notifyDataSetChanged.
 */
package com.dravivo.carrefour.profile;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.GlideApp;

import java.util.List;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ViewHolder> {

    /**
     * The caller's list object is kept as is, so later adds or clears by the caller show up after
     * a notify.
     */
    private List<Employee> employeeList;
    private Context context;

    public ProfileListAdapter(@NonNull List<Employee> employeeList, Context context) {
        this.employeeList = employeeList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.profile_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Employee emp = employeeList.get(position);
        holder.name.setText(emp.getEmpName());
        holder.desg.setText(emp.getDesignation());
        // A null or blank picture name, such as "  ", uses the bundled no_pic drawable instead of
        // requesting MEDIA_URL with nothing after it.
        if (emp.getProfilePic() != null && !"".equals(emp.getProfilePic().trim())) {
            // The picUpdatedOn value, turned to text, becomes Glide's cache signature, so a new
            // upload time forces a fresh download even when the file name is unchanged.
            GlideApp.with(context).load(AppConfig.MEDIA_URL + emp.getProfilePic())
                    .signature(new ObjectKey(emp.getPicUpdatedOn() + ""))
                    .circleCrop().into(holder.image);
        } else {
            GlideApp.with(context).load(R.drawable.no_pic).circleCrop().into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return employeeList == null ? 0 : employeeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView desg;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_profile_list_image);
            name = itemView.findViewById(R.id.tv_profile_list_name);
            desg = itemView.findViewById(R.id.tv_profile_list_desg);
        }
    }
}
