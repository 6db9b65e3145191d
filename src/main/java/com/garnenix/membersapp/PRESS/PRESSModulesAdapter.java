/*
 * Lists questionnaires by name for PRESSModulesActivity and, through PRESSAdapter, for
 * PRESSActivity. The list is kept by reference, not copied. Later changes to it show only after
 * the caller notifies the adapter.
 */
package com.garnenix.membersapp.PRESS;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.model.PRESS.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per questionnaire, by name; a tap hands the questionnaire to the callback.
 */
public class PRESSModulesAdapter extends RecyclerView.Adapter<PRESSModulesAdapter.ViewHolder> {

    private final List<Questionnaire> questionnaires;
    private final PRESSModulesActivity.PRESSActivityOnClick onClick;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_press_row_title);
            // Rows share item_press_row with the other PRESS lists; the detail line is unused
            // here.
            v.findViewById(R.id.tv_press_row_detail).setVisibility(View.GONE);
        }
    }

    /**
     * A null list shows no rows.
     */
    public PRESSModulesAdapter(List<Questionnaire> questionnaires, PRESSModulesActivity.PRESSActivityOnClick onClick) {
        // An empty list replaces null here, so getItemCount and onBindViewHolder need no null
        // checks.
        this.questionnaires = questionnaires != null ? questionnaires : new ArrayList<Questionnaire>();
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_press_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The questionnaire is captured per bind, so a recycled holder reports whichever
        // questionnaire it shows now.
        final Questionnaire questionnaire = questionnaires.get(position);
        holder.title.setText(questionnaire.Name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onPressModuleClick(questionnaire);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionnaires.size();
    }
}
