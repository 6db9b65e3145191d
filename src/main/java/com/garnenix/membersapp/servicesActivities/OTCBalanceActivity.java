/*
 * Shows the beneficiary's OTC balance from the User singleton. It has three parts: an expandable
 * list of the balance details through OtcBalanceAdapter, a donut chart of the amount percentage
 * drawn by UIHelper, and the available and benefit amounts shown as whole dollars. Everything is
 * read once in onCreate, so the screen reflects the balance held when it was created.
 */
package com.garnenix.membersapp.servicesActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMDonutChart;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.HeaderReadOnly;
import com.garnenix.membersapp.components.OtcBalanceAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.OtcBalance;

public class OTCBalanceActivity extends MMMActivity {
    private OtcBalance mOtcBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_balance);

        HeaderReadOnly readOnly = findViewById(R.id.header_view_read_only_layout);

        if (CaregiverManager.getInstance().isInReadOnlyMode()) {
            readOnly.setVisibility(View.VISIBLE);
        } else {
            readOnly.setVisibility(View.GONE);
        }

        mOtcBalance = User.getInstance().getBeneficiary().getOtcBalance();

        ExpandableListView expListView = findViewById(R.id.expensesListView);
        OtcBalanceAdapter adapter = new OtcBalanceAdapter(this, User.getInstance().getBeneficiary().getOtcBalance().getDetailses());
        expListView.setAdapter(adapter);

        UIHelper.drawDonutGraphic((MMMDonutChart) findViewById(R.id.donut_chart), (TextView) findViewById(R.id.donut_percent), mOtcBalance.getAmountPercentage());

        TextView limitValue = findViewById(R.id.limit_value);
        // The (int) cast truncates toward zero instead of rounding, so an available amount of
        // 12.75 shows as " $12". The leading space is part of the text.
        limitValue.setText(" $" + ((int) mOtcBalance.getAvailableAmount()));

        TextView myExpensesValue = findViewById(R.id.my_expenses_value);
        // The same truncation applies here: a benefit amount of 99.99 is shown as " $99".
        myExpensesValue.setText(" $" + ((int) mOtcBalance.getBenefitAmount()));

        // Log the screen event to analytics.
        App application = (App) getApplication();

        Bundle params = new Bundle();
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Services.OtcBalance, params);
    }
}
