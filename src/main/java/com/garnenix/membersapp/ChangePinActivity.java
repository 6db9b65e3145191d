package com.garnenix.membersapp;

import android.os.Bundle;

import com.garnenix.membersapp.common.MMMActivity;

/**
 * Runs the PIN lock's change flow (current PIN, then the new one twice); MMMActivity's
 * onPinChangeSucceed / onPinChangeCancel close the screen and onPinChangeFail tells the user.
 */
public class ChangePinActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPinChange();
    }
}
