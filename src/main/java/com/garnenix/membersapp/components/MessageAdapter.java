/*
 * Builds each message_row from a UserMessage through ArrayAdapter's getView. Every part that
 * varies between messages (title style, date, remove icon) is set on each bind, so a recycled row
 * never keeps another message's look.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.common.helpers.UIHelper;

import java.util.List;

/**
 * Rows of the message inbox over MessagesManager's own list (so add/remove change that list):
 * title in bold while unread, the date, and a remove mark while the row is in edit mode.
 */
public class MessageAdapter extends ArrayAdapter<UserMessage> {

    public MessageAdapter(Context context, List<UserMessage> messages) {
        // The layout id given to ArrayAdapter is not used for rows, because getView inflates
        // message_row on its own.
        super(context, R.layout.message_row, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_row, parent, false);
        }
        UserMessage message = getItem(position);

        TextView title = convertView.findViewById(R.id.tv_message_title);
        title.setText(message.getTitle());
        // getIsViewed may be null, and Boolean.TRUE.equals treats null like false, so a message
        // without a viewed flag shows bold. A null typeface with a style means the default font in
        // that style.
        title.setTypeface(null, Boolean.TRUE.equals(message.getIsViewed()) ? Typeface.NORMAL : Typeface.BOLD);

        TextView date = convertView.findViewById(R.id.tv_message_date);
        // A missing created date gives an empty string, which clears the date left on a recycled
        // view.
        date.setText(message.getCreatedDate() != null ? UIHelper.maskDateNotMilitary(message.getCreatedDate()) : "");

        ImageView remove = convertView.findViewById(R.id.iv_message_remove);
        // GONE, unlike INVISIBLE, frees the icon's space outside edit mode. A null edit flag
        // counts as off.
        remove.setVisibility(Boolean.TRUE.equals(message.getInEditMode()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
