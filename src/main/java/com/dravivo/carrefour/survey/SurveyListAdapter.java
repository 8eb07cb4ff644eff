/*
 * Binds each Survey to a row showing its title and end-date text. Taps on the row's participate
 * button are reported to the SurveyOnClick given at construction, together with the row's adapter
 * position. The callback sits in a static field so that the static ViewHolder class can reach it.
 */
package com.dravivo.carrefour.survey;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Survey;
import com.dravivo.carrefour.util.DateUtil;

import java.util.List;

public class SurveyListAdapter extends RecyclerView.Adapter<SurveyListAdapter.ViewHolder> {


    private Context context;
    private List<Survey> surveyList;
    /**
     * Because the field is static, each new adapter replaces the callback for the rows of every
     * existing adapter too.
     */
    private static SurveyOnClick onClick;

    public SurveyListAdapter(List<Survey> surveyList, Context context, SurveyOnClick surveyOnClick) {
        this.surveyList = surveyList;
        this.context = context;
        onClick = surveyOnClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.survey_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Survey survey = surveyList.get(position);

        holder.remainingDate.setText(DateUtil.getRelativeTimeSpanDetailed(survey.getEndDate()));
        holder.title.setText(survey.getTitle());

    }

    @Override
    public int getItemCount() {
        return surveyList == null ? 0 : surveyList.size();
    }

    public interface SurveyOnClick {
        void handleClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView remainingTimeIcon;
        TextView remainingDate;
        TextView title;
        Button participate;


        public ViewHolder(View itemView) {
            super(itemView);
            remainingTimeIcon = itemView.findViewById(R.id.survey_row_timeicon);
            remainingDate = itemView.findViewById(R.id.survey_row_remaining);
            title = itemView.findViewById(R.id.survey_row_title);
            participate = itemView.findViewById(R.id.survey_row_participate);

            // Only the participate button is clickable; the rest of the row does not respond to
            // taps.
            this.participate.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the list, which the activity
            // uses as an index into its survey list.
            onClick.handleClick(getAdapterPosition());
        }
    }
}
