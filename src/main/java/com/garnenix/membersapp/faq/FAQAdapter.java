/*
 * Binds each FrequentlyAskedQuestion to a faq_row showing the question, the answer and a play
 * icon. A click on the icon asks the callback whether speech is running and compares
 * FAQActivity.itemPlayingId with the row's current adapter position. If both match, speech stops;
 * otherwise the question and answer are spoken, with that position passed as the id. The callback
 * owns the speech state, and the adapter only reads it.
 */
package com.garnenix.membersapp.faq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.model.FAQModels.FAQResponseModel.FrequentlyAskedQuestion;

import java.util.List;

/**
 * One row per question with its answer. The play icon reads the row aloud through the callback;
 * tapping it while that row is read stops the reading.
 */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {

    /** Text to speech of the hosting screen. */
    public interface FAQAdapterCallBack {
        void speak(String header, String body, long id);

        boolean isSpeaking();

        void stop();
    }

    private final List<FrequentlyAskedQuestion> questions;
    /**
     * Not final, so setCallback can swap it. Listeners read this field when clicked, so a new
     * callback also applies to rows that are already bound.
     */
    private FAQAdapterCallBack callback;

    public FAQAdapter(List<FrequentlyAskedQuestion> questions, FAQAdapterCallBack callback) {
        this.questions = questions;
        this.callback = callback;
    }

    public void setCallback(FAQAdapterCallBack callback) {
        this.callback = callback;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_question;
        public final TextView tv_answer;
        public final ImageView iv_play_audio;

        ViewHolder(View v) {
            super(v);
            tv_question = v.findViewById(R.id.tv_faq_question);
            tv_answer = v.findViewById(R.id.tv_faq_answer);
            iv_play_audio = v.findViewById(R.id.iv_play_audio);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FrequentlyAskedQuestion faq = questions.get(position);
        holder.tv_question.setText(faq.question);
        holder.tv_answer.setText(faq.answer);
        // Every bind resets the icon to the play image, so a recycled holder starts from the same
        // picture.
        holder.iv_play_audio.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        holder.iv_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time from the holder rather than taken from the
                // bind, so it stays right after rows shift. It is the id handed to speak and the
                // value matched against itemPlayingId.
                int row = holder.getAdapterPosition();
                if (callback.isSpeaking() && FAQActivity.itemPlayingId == row) {
                    callback.stop();
                } else {
                    callback.speak(faq.question, faq.answer, row);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return questions == null ? 0 : questions.size();
    }
}
