package com.garnenix.membersapp.broadcastReceivers;

import android.app.Activity;
import android.content.Intent;

import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.messageActivities.MessageDetailActivity;

/**
 * Ends a message removal ("messageDelete"). The handler recorded the message as
 * MessagesManager's deleted message: the detail screen closes (the list drops it on resume), the
 * list screen is recreated so that its resume drops it at once.
 */
public class MessageRemovedReceiver extends ActionDoneReceiver {

    public <T extends Activity & SpinnerDialog> MessageRemovedReceiver(T activity) {
        super(activity);
    }

    @Override
    void onSuccess(Intent result) {
        if (activity instanceof MessageDetailActivity) {
            activity.finish();
        } else {
            activity.recreate();
        }
    }
}
