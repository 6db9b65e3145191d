/*
 * Shows a receipt for the order held in the User singleton: order number, issue date, raw status
 * text, total, a formatted delivery address, and one table row per cart item. The Done button
 * clears the stored order and restarts the app at HomeActivity in a fresh task.
 */
package com.garnenix.membersapp.otc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OTCAddress;
import com.garnenix.membersapp.model.OTCOrder;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OTCOrderDetailActivity extends MMMActivity
{
    /**
     * Read from the User singleton in onCreate; it must be non-null before this activity starts,
     * because its fields are read without checks.
     */
    private OTCOrder otcOrder;
    private TextView orderNumberTextView, issueDateTextView, statusTextView, addressTextView, orderTotalTextView;
    private TableLayout itemsTableLayout;
    private Button doneButton;
    /**
     * Month/day/year, then hour on a 12-hour clock, minutes and an AM/PM marker.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy - hh:mm a");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        this.otcOrder = User.getInstance().getOtcOrder();
        User.getInstance().setOtcOrder(otcOrder);

        orderNumberTextView = findViewById(R.id.orderNumberTextView);
        issueDateTextView = findViewById(R.id.issueDateTextView);
        statusTextView = findViewById(R.id.statusTextView);
        addressTextView = findViewById(R.id.addressTextView);
        orderTotalTextView = findViewById(R.id.orderTotalTextView);
        itemsTableLayout = findViewById(R.id.itemsTableLayout);

        doneButton = findViewById(R.id.doneButton);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTCOrderDetailActivity.this, HomeActivity.class);
                // Clears the stored order so later screens do not see it. The two flags make
                // HomeActivity the only activity in a new task, so back does not return to this
                // receipt.
                User.getInstance().setOtcOrder(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            }
        });

        orderNumberTextView.setText(String.format("#%s", otcOrder.getOrderNumber()));
        issueDateTextView.setText(dateFormatter.print(otcOrder.getIssueDate()));
        // Shows the raw status string as stored, without mapping it through
        // OTCMainActivity.getStatusName.
        statusTextView.setText(otcOrder.getOrderStatus());
        orderTotalTextView.setText(UIHelper.getCurrencyFormat(otcOrder.getTotal()));

        OTCAddress address = otcOrder.getPrimaryDeliveryInfo();

        StringBuilder sb = new StringBuilder();
        sb.append(address.getBeneficiaryAddress().getAddressLine1());

        if(address.getBeneficiaryAddress().getAddressLine2() != null)
        {
            sb.append("\n").append(address.getBeneficiaryAddress().getAddressLine2());
        }

        sb.append("\n").append(String.format("%s %s, %s", address.getBeneficiaryAddress().getCountryName(), address.getBeneficiaryAddress().getStateName(), address.getBeneficiaryAddress().getZipCode()));

        if(address.getPrimaryPhone() != null)
            sb.append("\n").append(String.format("%s: %s", getString(R.string.primaryPhone), address.getPrimaryPhone()));

        if(address.getSecondaryPhone() != null)
            sb.append("\n").append(String.format("%s: %s", getString(R.string.secondaryPhone), address.getSecondaryPhone()));

        addressTextView.setText(sb.toString());

        CatalogItem currentCatalogItem;
        TableRow row;
        TextView itemNameTextView, itemQtyTextView, itemPriceTextView;

        // One row per cart item, with quantity always "1" and the item's msrp as the price, so
        // repeated items show as separate rows. Odd indexes (1, 3, 5…) get a light gray
        // background, which stripes the table.
        for(int i = 0; i < otcOrder.getItemsInCart().size(); i++)
        {
            currentCatalogItem = otcOrder.getItemsInCart().get(i);
            row = (TableRow) getLayoutInflater().inflate(R.layout.otc_lineitem_receipt_row_layout, null);

            itemNameTextView = row.findViewById(R.id.itemNameReceiptTextView);
            itemQtyTextView = row.findViewById(R.id.itemQtyReceiptTextView);
            itemPriceTextView = row.findViewById(R.id.itemPriceReceiptTextView);

            if(i % 2 != 0)
            {
                row.setBackgroundResource(R.color.backgroundLightGray);
            }

            itemNameTextView.setText(currentCatalogItem.getName());
            itemQtyTextView.setText("1");
            itemPriceTextView.setText(UIHelper.getCurrencyFormat(currentCatalogItem.getMsrp()));

            itemsTableLayout.addView(row);
        }
    }
}
