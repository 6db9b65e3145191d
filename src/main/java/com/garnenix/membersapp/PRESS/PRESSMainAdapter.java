/*
 * Builds the PRESS landing menu from the user's features when the adapter is constructed, then
 * binds each row to a fixed title. The options list maps a row's position to its option number.
 * That number picks the title from TITLES and is what the click callback receives, so the host
 * never has to work out which optional rows are present.
 */
package com.garnenix.membersapp.PRESS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The PRESS landing menu: questionnaires (option 0), results (1) and learning tips (2). Results and
 * learning tips show only with their features, so each row reports its option, not its position.
 */
public class PRESSMainAdapter extends RecyclerView.Adapter<PRESSMainAdapter.ViewHolder> {

    private final Context context;
    private final PRESSMainActivity.PRESSMainActivityOnClick onClick;
    private final List<Integer> options = new ArrayList<>();
    /**
     * Indexed by option number, not by position. With only learning tips enabled, options is [0,
     * 2], so position 1 shows TITLES[2] and reports 2.
     */
    private static final int[] TITLES = {R.string.press_main_questionnaires, R.string.press_main_results, R.string.press_main_learning_tips};

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_press_row_title);
            // Menu rows show a title only; the shared row layout's detail line is hidden.
            v.findViewById(R.id.tv_press_row_detail).setVisibility(View.GONE);
        }
    }

    public PRESSMainAdapter(Context context, PRESSMainActivity.PRESSMainActivityOnClick onClick) {
        this.context = context;
        this.onClick = onClick;
        // Features are read only here, so a change to the user's features shows only in a newly
        // built adapter.
        options.add(0);
        if (User.hasFeature(FeaturesConstants.ViewPRESSResults)) {
            options.add(1);
        }
        if (User.hasFeature(FeaturesConstants.ViewPRESSLearningTips)) {
            options.add(2);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_press_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The option is captured per bind, so a recycled holder reports the option of the row it
        // currently shows.
        final int option = options.get(position);
        holder.title.setText(TITLES[option]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onEntryClick(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
