package com.garnenix.membersapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnenix.membersapp.common.helpers.LocaleHelper;

/**
 * Confirms that the recovery email went out. "DATA_TYPE_SENT" is "password" or "username", as
 * ForgotDataActivity sends it; the button returns to the login screen.
 */
public class ForgotDataSentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_data_sent);

        TextView sentText = findViewById(R.id.forgot_data_sent_text);
        if ("password".equals(getIntent().getStringExtra("DATA_TYPE_SENT"))) {
            sentText.setText(R.string.forgot_data_sent_password);
        } else {
            sentText.setText(R.string.forgot_data_sent_username);
        }

        Button backButton = findViewById(R.id.forgot_data_sent_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to the login screen that opened ForgotDataActivity, closing both on the way.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
