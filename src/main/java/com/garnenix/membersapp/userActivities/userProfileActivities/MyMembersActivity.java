package com.garnenix.membersapp.userActivities.userProfileActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.profile.RegistrationActivity;

import java.util.ArrayList;

/**
 * The caregiver's members (User.getMembers(), filled by ActionGetMyMembersHandler). Opening one
 * puts the app in read-only mode for that member and shows Home as the member's; the add button
 * starts the registration flow in its add-member mode. A long press on a member, once confirmed,
 * removes the member from the caregiver's care; the row goes when the server agrees.
 */
public class MyMembersActivity extends MMMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_members);

        ListView list = findViewById(R.id.members_list);
        UIHelper.setEmptyView(this, list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Beneficiary member = members.get(position);
            // CaregiverManager keeps the caregiver's identity; HeaderReadOnly copies it back on exit.
            CaregiverManager.getInstance().setMemberProfileId(member.getBeneficiaryProtectedId(), getApplicationContext());
            User.getInstance().setDisplayName(member.getDisplayName());
            User.getInstance().setGenderShortName(member.getGenderShortName());
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            Beneficiary member = members.get(position);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.my_members_confirm_remove, member.getDisplayName()))
                    .setNegativeButton(R.string.language_no, null)
                    .setPositiveButton(R.string.language_yes, (dialog, which) -> {
                        removing = member;
                        MMMIntentService.startActionRemoveAffiliate(getApplicationContext(), member.getBeneficiaryProtectedId());
                    })
                    .show();
            return true;
        });
        findViewById(R.id.btn_add_member).setOnClickListener(v ->
                startActivity(new Intent(this, RegistrationActivity.class).putExtra("addAffiliate", true)));

        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.MyMembers, null);
    }

    /** The rows are User's current members, which an added member's list replaces. */
    private ArrayList<Beneficiary> members;

    private void showMembers() {
        members = User.getInstance().getMembers() != null ? User.getInstance().getMembers() : new ArrayList<Beneficiary>();
        ArrayList<String> names = new ArrayList<>();
        for (Beneficiary member : members) {
            names.add(member.getDisplayName());
        }
        ((ListView) findViewById(R.id.members_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    // ---- Removal of a member: the row (and User's cached member) goes, or the server's reason shows.

    private Beneficiary removing;

    private final BroadcastReceiver removed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("result", 8) != 28) {
                UIHelper.promptMessage(null, intent.getStringExtra("fail-reasons"), MyMembersActivity.this, null);
                return;
            }
            for (Beneficiary member : User.getInstance().getMembers()) {
                if (member.getBeneficiaryProtectedId().equals(removing.getBeneficiaryProtectedId())) {
                    User.getInstance().getMembers().remove(member);
                    break;
                }
            }
            showMembers();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        showMembers();
        registerReceiver(removed, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.removeAffiliate"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(removed);
    }
}
