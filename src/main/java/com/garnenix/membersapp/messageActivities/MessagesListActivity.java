/*
 * Lists the user's messages from MessagesManager in a ListView and loads more pages as the user
 * scrolls. OnDemandScrollListener asks the manager for the next page, and refreshListBR adds the
 * fetched rows when a REFRESH_LIST broadcast arrives. In view mode, tapping a row makes it the
 * manager's current message, marks it read locally and through the service, and opens
 * MessageDetailActivity. The action-bar Edit/Done toggle switches every row into or out of edit
 * mode and swaps the tap handler for a remove confirmation. The unread count in the subtitle is
 * kept in step by hand after each read or deletion.
 */
package com.garnenix.membersapp.messageActivities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.MessageRemovedReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.UserMessage;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.MessageAdapter;
import com.garnenix.membersapp.components.OnDemandScrollListener;
import com.garnenix.membersapp.managers.MessagesManager;

public class MessagesListActivity extends MMMActivity implements SpinnerDialog{
    ListView messages;
    MessageAdapter messagesAdapter;
    ProgressDialog progress;
    TextView subtitle;
    /**
     * Built with this activity, which implements SpinnerDialog.
     */
    private final MessageRemovedReceiver messageRemovedReceiver = new MessageRemovedReceiver(this);

    private boolean editMode = false; //Set to false by default, meaning its in view mode

    @Override
    public void OnProgressShow() {
        progress = new ProgressDialog(this);
        progress.setTitle("");
        String msg = getString(R.string.checking_data);
        SpannableStringBuilder sb = new SpannableStringBuilder(msg);
        sb.setSpan(new CustomTypefaceSpan("", tf), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(sb);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);

        messages = findViewById(R.id.messagesList);
        UIHelper.setEmptyView(getApplicationContext(), messages);
        // getMessages gets true only when the launching intent's action equals the
        // MESSAGESLISTACTIVITY string; a null or different action passes false.
        messagesAdapter = new MessageAdapter(this, MessagesManager.getInstance(getApplicationContext())
                .getMessages("com.garnenix.membersapp.messageActivities.MESSAGESLISTACTIVITY".equals(getIntent().getAction())));

        messages.setAdapter(messagesAdapter);
        // Scrolling near the end calls onLoadMore, which requests the next page.
        messages.setOnScrollListener(onDemandScrollListener);

        _setOnViewModeItemClick();

        //Customize action bar
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_profile_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Helper.setCustomActionBarTitle(getSupportActionBar().getCustomView(), R.string.messages_activity, tf);

        setEditInfoAction(getSupportActionBar().getCustomView());

        subtitle = findViewById(R.id.activity_subtitle);
        // The unread count fills the format argument of messages_unread_messages.
        subtitle.setText(getString(R.string.messages_unread_messages, MessagesManager.getInstance(getApplicationContext()).getUnreadMessages()));

        // Obtain the shared tracker instance.
        Bundle b = new Bundle();
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.Message.Main, b);
    }

    /*
     * @purpose Click on message list
     */
    private void _setOnViewModeItemClick() {
        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserMessage userMessage = (UserMessage) messages.getItemAtPosition(position);
                // The current message must be set before starting MessageDetailActivity, which
                // reads it from the manager.
                MessagesManager.getInstance(getApplicationContext()).setCurrentMessage(userMessage);

                // Only the first open of an unread row counts. For example, unread 3 drops to 2,
                // and tapping the row again leaves it at 2 because isViewed is now true.
                if (!userMessage.getIsViewed()) {
                    userMessage.setIsViewed(true);
                    MessagesManager.getInstance(getApplicationContext()).setUnreadMessages(MessagesManager.getInstance(getApplicationContext()).getUnreadMessages() - 1);
                    subtitle.setText(getString(R.string.messages_unread_messages, MessagesManager.getInstance(getApplicationContext()).getUnreadMessages()));

                    MMMIntentService.startActionMarkMessageAsViewed(
                            getApplicationContext(),
                            userMessage.getUserMessageIdProtected()
                    );
                }

                // Redraws the rows so the opened one shows as read.
                messagesAdapter.notifyDataSetChanged();

                Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     * @purpose Remove Item on Edit Mode Click on message list
     */
    private void _setOnEditModeItemClick() {
        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tapped row becomes the manager's current message, which is the one the
                // service is asked to remove if the user confirms.
                final UserMessage userMessage = (UserMessage) messages.getItemAtPosition(position);
                MessagesManager.getInstance(getApplicationContext()).setCurrentMessage(userMessage);

                AlertDialog.Builder builder = new AlertDialog.Builder(MessagesListActivity.this);
                builder.setMessage(getString(R.string.btn_messages_confirm_remove))
                        .setNegativeButton(getString(R.string.language_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setPositiveButton(R.string.language_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog stays up until messageRemovedReceiver gets the delete
                                // result.
                                OnProgressShow();
                                MMMIntentService.startActionRemoveMessage(
                                        getApplicationContext(),
                                        MessagesManager.getInstance(getApplicationContext()).getCurrentMessage().getUserMessageIdProtected());
                            }
                        });

                // Fonts are applied after show(), once the dialog's message view and buttons
                // exist.
                final AlertDialog alert = builder.create();
                alert.show();

                ((TextView)alert.findViewById(android.R.id.message)).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
            }
        });
    }

    BroadcastReceiver refreshListBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Appends the newly fetched page (page 1 replaces the rows) and clears the loading flag,
            // so scrolling can request the next page again; Edit shows once there are rows.
            if (intent.getIntExtra("result", 8) == 28 && MessagesManager.getInstance(context).getPage() == 1) messagesAdapter.clear();
            messagesAdapter.addAll(MessagesManager.getInstance(context).getLastPage());
            messagesAdapter.notifyDataSetChanged();
            getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action).setVisibility(messagesAdapter.getCount() < 1 ? View.GONE : View.VISIBLE);
            subtitle.setText(getString(R.string.messages_unread_messages, MessagesManager.getInstance(context).getUnreadMessages()));
            onDemandScrollListener.setLoading(false);
        }
    };

    /**
     * The loading flag set while a page is pending is cleared only in refreshListBR, after the
     * page arrives.
     */
    OnDemandScrollListener onDemandScrollListener= new OnDemandScrollListener(){
        @Override
        public boolean onLoadMore() {
            loadNextDataFromApi();
            return true;
        }
    };

    // Request the next page of messages
    public void loadNextDataFromApi() {
        // Only starts the request; the new rows arrive later through the REFRESH_LIST broadcast,
        // so this redraw shows the rows already loaded.
        MessagesManager.getInstance(getApplicationContext()).getNextPage();

        messagesAdapter.notifyDataSetChanged();
    }

    /*
     * @purpose Sets up the action that toggles between edit and done
     */
    private void setEditInfoAction(View view)
    {
        // Sets up the Edit/Done action in the custom action bar; it starts as Edit.
        TextView editInfoAction = view.findViewById(R.id.profile_ab_action);
        editInfoAction.setTypeface(tf);
        editInfoAction.setText(getString(R.string.my_members_edit));

        // Hidden when there are no rows; refreshListBR shows it again once rows load.
        if(messagesAdapter.getCount()<1) editInfoAction.setVisibility(View.GONE);

        editInfoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editMode = (!editMode); //Toggle edit mode

                if(editMode)
                {
                    ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action)).setText(getString(R.string.messages_done));

                    // Flags every loaded row so the adapter can draw it in edit mode; rows added
                    // later by paging are not flagged here.
                    for(int i=0; i< messagesAdapter.getCount(); i++)
                    {
                        UserMessage userMessage = messagesAdapter.getItem(i);
                        userMessage.setTitle(userMessage.getTitle());
                        userMessage.setInEditMode(true);
                    }

                    // While in edit mode, a tap on a row asks to remove it instead of opening it.
                    _setOnEditModeItemClick();

                }else
                {
                    ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action)).setText(getString(R.string.messages_edit));

                    for(int i=0; i< messagesAdapter.getCount(); i++)
                    {
                        UserMessage userMessage = messagesAdapter.getItem(i);
                        userMessage.setInEditMode(false);
                    }

                    _setOnViewModeItemClick();
                }

                // Redraws the rows with the new mode.
                messagesAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextCompat.registerReceiver(this, messageRemovedReceiver, new IntentFilter(
                "com.garnenix.membersapp.common.MMMIntentService.messageDelete"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // A message the manager reports as deleted is removed from the list here; if it was still
        // unread, the unread count is reduced by one first.
        UserMessage usermessage = MessagesManager.getInstance(getApplicationContext()).getDeletedMessage();

        if(usermessage != null){
            if (!usermessage.getIsViewed()) {
                MessagesManager.getInstance(getApplicationContext()).setUnreadMessages(MessagesManager.getInstance(getApplicationContext()).getUnreadMessages() - 1);
                subtitle.setText(getString(R.string.messages_unread_messages, MessagesManager.getInstance(getApplicationContext()).getUnreadMessages()));
            }

            messagesAdapter.remove(usermessage);
            messagesAdapter.notifyDataSetChanged();
        }

        // refreshListBR is registered on the application context, so onPause must unregister it on
        // that same context, or the call throws IllegalArgumentException.
        ContextCompat.registerReceiver(getApplicationContext(), refreshListBR, new IntentFilter("REFRESH_LIST"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters each receiver onResume registered, keeping the two in pairs.
        unregisterReceiver(messageRemovedReceiver);
        getApplicationContext().unregisterReceiver(refreshListBR);
    }
}
