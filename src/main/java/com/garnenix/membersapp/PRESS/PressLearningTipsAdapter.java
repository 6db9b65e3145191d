/*
 * Flattens the learning-tip categories into one row list at construction. Each row's class then
 * picks its view type and how it is bound. Headers get bold text once, when their holder is
 * created; RecyclerView reuses holders only within a view type, so a resource row never shows bold
 * text. Resource rows forward taps to the learning tips activity's callback.
 */
package com.garnenix.membersapp.PRESS;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.components.PressEducationCategoriesModel.PressEducationCategory;
import com.garnenix.membersapp.components.PressEducationCategoriesModel.PressEducationalResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Each category as a bold header row followed by its resources; a tap on a resource hands it to
 * the callback, headers do nothing.
 */
public class PressLearningTipsAdapter extends RecyclerView.Adapter<PressLearningTipsAdapter.ViewHolder> {

    /**
     * View-type ids, returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER = 0;
    private static final int RESOURCE = 1;

    /**
     * Flattened rows: a PressEducationCategory or a PressEducationalResource.
     */
    private final List<Object> rows = new ArrayList<>();
    private final PRESSLearningTipsActivity.PRESSLearningTipsActivityOnClick onClick;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_press_row_title);
            v.findViewById(R.id.tv_press_row_detail).setVisibility(View.GONE);
        }
    }

    public PressLearningTipsAdapter(List<PressEducationCategory> categories, PRESSLearningTipsActivity.PRESSLearningTipsActivityOnClick onClick) {
        this.onClick = onClick;
        // Order is kept: each category is followed directly by its own resources. Categories A
        // (two resources) and B (none) give rows A, a1, a2, B. The categories list must not be
        // null; a category with null resources adds only its header.
        for (PressEducationCategory category : categories) {
            rows.add(category);
            if (category.resources != null) {
                rows.addAll(category.resources);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof PressEducationCategory ? HEADER : RESOURCE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_press_row, parent, false));
        if (viewType == HEADER) {
            // Keeps the inflated typeface's family and only adds bold.
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof PressEducationCategory) {
            holder.title.setText(((PressEducationCategory) row).name);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Every row that is not a category came from some category's resources list, so this cast
        // holds.
        final PressEducationalResource resource = (PressEducationalResource) row;
        holder.title.setText(resource.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onEntryClick(resource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
