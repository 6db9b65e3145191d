/*
 * Shows the OTCAddress list it is given and keeps the selection in each address's own selected
 * flag; the adapter stores no selected index. Row and radio taps only report a position to the
 * callback. Selection changes when selectAddressItemAt rewrites the flags and redraws, and
 * getSelectedAddress reads the flags back.
 */
package com.garnenix.membersapp.components;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.model.OTCAddress;

import java.util.List;

/**
 * Delivery address rows of the checkout: address lines, "county state, zip" and the phones, with a
 * single selection (the row marked selected) and an edit button.
 */
public class OTCAddressesAdapter extends RecyclerView.Adapter<OTCAddressesAdapter.ViewHolder> {

    public interface OTCAddressesAdapterCallback {
        void selectAddressAt(int position);
        void editBtnClickedForAddressAt(int position);
    }

    /**
     * The list is held, not copied, so setSelected calls here change the same OTCAddress objects
     * the caller holds, and the caller's edits show after a redraw.
     */
    private final List<OTCAddress> addresses;
    private final OTCAddressesAdapterCallback callback;

    public OTCAddressesAdapter(List<OTCAddress> addresses, OTCAddressesAdapterCallback callback) {
        this.addresses = addresses;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otc_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OTCAddress otcAddress = addresses.get(position);
        Beneficiary.Address address = otcAddress.getBeneficiaryAddress();
        // Lines are added through appendLine, which skips null or empty parts, so a missing second
        // address line or phone leaves no blank line.
        StringBuilder text = new StringBuilder();
        if (address != null) {
            appendLine(text, address.getAddressLine1());
            appendLine(text, address.getAddressLine2());
            // Third line: city (kept in the country-name field) and state, joined by a space with
            // empty parts dropped, then ", zip" only when a zip exists. For example, Miami, FL,
            // 33101 gives "Miami FL, 33101". With only a zip it gives ", 33101".
            appendLine(text, TextUtils.join(" ", nonEmpty(address.getCountryName(), address.getStateName()))
                    + (TextUtils.isEmpty(address.getZipCode()) ? "" : ", " + address.getZipCode()));
        }
        // Phones are appended even when the address object is null, so such a row shows just the
        // phones.
        appendLine(text, otcAddress.getPrimaryPhone());
        appendLine(text, otcAddress.getSecondaryPhone());
        holder.addressTextView.setText(text.toString());
        // The radio state is reset from the flag on every bind, because a recycled holder keeps
        // the previous row's check.
        holder.selectedRadioButton.setChecked(otcAddress.isSelected());
        // getAdapterPosition is read at click time, not at bind time, so the callback gets the
        // row's current place even after items moved. It is RecyclerView.NO_POSITION (-1) while
        // the row is being removed.
        holder.itemView.setOnClickListener(v -> callback.selectAddressAt(holder.getAdapterPosition()));
        holder.selectedRadioButton.setOnClickListener(v -> callback.selectAddressAt(holder.getAdapterPosition()));
        holder.editButton.setOnClickListener(v -> callback.editBtnClickedForAddressAt(holder.getAdapterPosition()));
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            // The newline goes only between lines, so the text has no leading or trailing line
            // break.
            if (text.length() > 0) text.append('\n');
            text.append(line);
        }
    }

    /**
     * Returns a new list holding the non-empty parts in their given order, ready for
     * TextUtils.join.
     */
    private static List<String> nonEmpty(String... parts) {
        List<String> list = new java.util.ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) list.add(part);
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public OTCAddress getOTCAddressAt(int position) {
        return addresses.get(position);
    }

    /** The selected address, or null when none is selected. */
    public OTCAddress getSelectedAddress() {
        // Returns the first flagged address in list order, so if several were flagged outside
        // selectAddressItemAt, the earliest one wins.
        for (OTCAddress address : addresses) {
            if (address.isSelected()) return address;
        }
        return null;
    }

    /** Selects only the address at position and redraws the rows. */
    public void selectAddressItemAt(int position) {
        // Every flag is rewritten, so a position outside 0..size-1 leaves no address selected
        // rather than throwing.
        for (int i = 0; i < addresses.size(); i++) {
            addresses.get(i).setSelected(i == position);
        }
        // All rows are redrawn because both the previously and the newly selected rows change, and
        // the old one is not tracked.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton selectedRadioButton;
        final TextView addressTextView;
        final ImageButton editButton;

        ViewHolder(View itemView) {
            super(itemView);
            selectedRadioButton = itemView.findViewById(R.id.rb_address_selected);
            addressTextView = itemView.findViewById(R.id.tv_address);
            editButton = itemView.findViewById(R.id.ib_edit_address);
        }
    }
}
