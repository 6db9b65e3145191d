/*
 * Fills a list of past orders, one row each with a status label, issue date, total and status
 * icon. For each row, onBindViewHolder turns the order's status string into an integer and uses it
 * twice: once for the label text through OTCMainActivity.getStatusName, and once for the icon
 * through OTCMainActivity.Status.getStatus and getStatusIcon. The isOtcMode flag passed to the
 * constructor only changes the icon for orders still in process. Each row's holder forwards taps
 * to the listener set through setClickListener, along with the row's adapter position.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.otc.OTCMainActivity;

import java.util.List;

public class OTCOrdersAdapter extends RecyclerView.Adapter<OTCOrdersAdapter.ViewHolder> {

    private List<OTCOrder> otcOrders;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * Fixed at construction and read only by getStatusIcon, so switching catalog mode needs a new
     * adapter.
     */
    private final boolean isOtcMode;

    // data is passed into the constructor
    public OTCOrdersAdapter(Context context, List<OTCOrder> otcOrders, boolean isOtcMode) {
        this.isOtcMode = isOtcMode;
        this.context = context;
        this.otcOrders = otcOrders;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_otc_order, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The status arrives as a string, and Integer.parseInt throws NumberFormatException on
        // anything that is not a plain decimal integer, so a malformed status fails the whole
        // bind.
        String statusName = context.getString(OTCMainActivity.getStatusName(Integer.parseInt(otcOrders.get(position).getOrderStatus())));
        holder.statusTextView.setText(statusName);

        holder.dateTextView.setText(UIHelper.maskDateWithFormat(otcOrders.get(position).getIssueDate().toDate(),
                OTCMainActivity.DATE_PATTERN));

        holder.totalTextView.setText(UIHelper.getCurrencyFormat(otcOrders.get(position).getTotal()));

        // The same status string is parsed a second time here, so the label and the icon always
        // come from the same number.
        int statusIcon = getStatusIcon(
                OTCMainActivity.Status.getStatus(Integer.parseInt(otcOrders.get(position).getOrderStatus()))
        );

        holder.iconImageView.setImageResource(statusIcon);
    }

    /**
     * Maps a status to its drawable. Delayed and normal in-transit share one icon, and both
     * mail-transit variants share another. Any status not listed here gets the new-order icon.
     */
    private int getStatusIcon(OTCMainActivity.Status status) {

        switch (status) {
            case IN_TRANSIT_DELAYED:
            case IN_TRANSIT:
                return R.drawable.intransit_otc_128;
            case DELIVERED:
                return R.drawable.delivered_otc_128;
            case CANCELLED:
                return R.drawable.cancel_otc_128;
            case IN_PROCESS:
                // This is the only case that depends on the mode, for example an in-process order
                // shows the process icon when isOtcMode is true.
                return isOtcMode ? R.drawable.process_otc_128 : R.drawable.in_progress_a_tu_mesa_128;
            case RETURNED:
                return R.drawable.return_otc_128;
            case IN_TRANSIT_MAIL:
                case IN_TRANSIT_MAIL_DELAYED:
                    return R.drawable.in_transit_mail_128;
            default:
                return R.drawable.new_order_otc_128;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return otcOrders.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconImageView;
        private final TextView statusTextView;
        private final TextView dateTextView;
        private final TextView totalTextView;

        ViewHolder(View v) {
            super(v);
            iconImageView = v.findViewById(R.id.statusIconimageView10);
            statusTextView = v.findViewById(R.id.statusOrdersHisttextView37);
            dateTextView = v.findViewById(R.id.dateOrdersHisttextView36);
            totalTextView = v.findViewById(R.id.totalOrdersHisttextView38);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a layout is pending, and the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Taps on rows are ignored until a listener is set, and they are ignored again if null is
        // passed here.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
