/*
 * Shows the member's PRESS results as two-line rows: the questionnaire name, then a formatted line
 * joining the assessment and the answer date. A tap passes the whole result to
 * PRESSResultsActivity's callback.
 */
package com.garnenix.membersapp.PRESS;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.PressQuestionnaireResultsResponseModel.QuestionnaireResult;

import java.util.List;

/**
 * One row per answered questionnaire: its name, then the assessment and the date it was answered.
 */
public class PressResultsAdapter extends RecyclerView.Adapter<PressResultsAdapter.ViewHolder> {

    private final List<QuestionnaireResult> results;
    private final PRESSResultsActivity.PRESSResultsActivityOnClick onClick;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView detail;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_press_row_title);
            // Unlike the other PRESS lists, this one keeps the detail line visible.
            detail = v.findViewById(R.id.tv_press_row_detail);
        }
    }

    public PressResultsAdapter(List<QuestionnaireResult> results, PRESSResultsActivity.PRESSResultsActivityOnClick onClick) {
        // Kept as given with no null check, so results must not be null; getItemCount reads its
        // size directly.
        this.results = results;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_press_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final QuestionnaireResult result = results.get(position);
        holder.title.setText(result.name);
        // Fills press_result_detail's two placeholders in order, assessment then date. The answer
        // date first goes through UIHelper.maskDateWithFormat with the MM/dd/yyyy pattern.
        holder.detail.setText(holder.itemView.getContext().getString(R.string.press_result_detail,
                result.assessment, UIHelper.maskDateWithFormat(result.answeredDate, "MM/dd/yyyy")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onEntryClick(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
