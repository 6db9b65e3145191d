/*
 * Shows the wallet cards in a RecyclerView with two row layouts: a plain tile for a card of the
 * family type, and a detailed card row for every other type. getItemViewType picks the layout for
 * each position, onCreateViewHolder inflates it, and onBindViewHolder fills it and paints a blue
 * frame behind the row that matches the card given at construction. Taps only report the row
 * position to the callback, and the owner decides what selecting means. The list is held by
 * reference, so the owner refills it in place and calls notifyDataSetChanged.
 */
package com.garnenix.membersapp.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.garnenix.membersapp.R;

import java.util.ArrayList;

public class CreditCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the owning screen holds, and nothing here copies it, so changes
     * made there show after a notify call.
     */
    private final ArrayList<CreditCard> arrayListCreditCard;
    private final Context mContext;
    /**
     * Read once at construction and may be null, in which case no row is highlighted.
     */
    private final CreditCard selectedCreditCard;
    private final CreditCardAdapterCallback callback;

    /**
     * These are the values getItemViewType returns and onCreateViewHolder matches; any value other
     * than viewTypeStandard inflates the family layout.
     */
    private static final int viewTypeStandard = 0;
    private static final int viewTypeTarjetaFamilia = 1;

    public interface CreditCardAdapterCallback {
        void onCardSelected(int position);
    }

    public CreditCardAdapter(Context mContext, ArrayList<CreditCard> arrayListCreditCard, CreditCard selectedCreditCard, CreditCardAdapterCallback callback) {
        super();
        this.arrayListCreditCard = arrayListCreditCard;
        this.mContext = mContext;
        this.selectedCreditCard = selectedCreditCard;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == viewTypeStandard) {
            View creditCardItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_card_item, parent, false);
            return new StandardViewHolder(creditCardItem);
        } else {
            View creditCardItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_familia_item, parent, false);
            return new TarjetaFamiliaViewHolder(creditCardItem);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A standard row is highlighted when the chosen card is not the family type and its masked
        // number and expiry text both equal this row's, so matching goes by the displayed strings
        // rather than by wallet id.
        CreditCard currentCreditCard = arrayListCreditCard.get(position);

        // The family tile is highlighted whenever the chosen card is of the family type, without
        // checking any other field, since the placeholder family card carries no number or expiry.
        if (holder.getItemViewType() == viewTypeTarjetaFamilia) {

            // Is the Tarjeta de la Familia selected?
            if(selectedCreditCard != null && selectedCreditCard.isTarjetaDeLaFamilia()) {
                ((TarjetaFamiliaViewHolder)holder).background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
            } else {
                ((TarjetaFamiliaViewHolder)holder).background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            }

            ((TarjetaFamiliaViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, and the callback uses it to index
                    // the same list.
                    CreditCardAdapter.this.callback.onCardSelected(position);
                }
            });

        } else {

            // Is current credit card the one selected?
            if (selectedCreditCard != null && !selectedCreditCard.isTarjetaDeLaFamilia() &&
                    this.selectedCreditCard.getNumberCreditCard().equals(currentCreditCard.getNumberCreditCard()) &&
                    this.selectedCreditCard.getExpCreditCard().equals(currentCreditCard.getExpCreditCard())) {
                ((StandardViewHolder)holder).background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
            } else {
                ((StandardViewHolder)holder).background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            }

            // Flexicard rows get a flat colour and hide the expiry, its title and the brand logo.
            // Every other standard row restores the gradient and makes those views visible again,
            // which is needed because recycled holders keep the visibility set by their last bind.
            if (currentCreditCard.isFlexiCard()) {
                ((StandardViewHolder)holder).cardBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flexicard_background));
                ((StandardViewHolder)holder).tvCardExpiration.setVisibility(View.INVISIBLE);
                ((StandardViewHolder)holder).tvCardExpirationTitle.setVisibility(View.INVISIBLE);
                ((StandardViewHolder)holder).imgCardType.setVisibility(View.INVISIBLE);
            } else {
                ((StandardViewHolder)holder).cardBackground.setBackgroundResource(R.drawable.background_diagonal_gradient);
                ((StandardViewHolder)holder).tvCardExpiration.setVisibility(View.VISIBLE);
                ((StandardViewHolder)holder).tvCardExpiration.setText(currentCreditCard.getExpCreditCard());
                ((StandardViewHolder)holder).tvCardExpirationTitle.setVisibility(View.VISIBLE);
                ((StandardViewHolder)holder).imgCardType.setVisibility(View.VISIBLE);
                // The logo is found at bind time by looking up the drawable whose name is the
                // card's image string in this app's package, for example "visa" for a Visa card.
                int identifier = mContext.getResources().getIdentifier(currentCreditCard.getImgCreditCard(), "drawable", mContext.getPackageName());
                ((StandardViewHolder)holder).imgCardType.setImageResource(identifier);
            }

            ((StandardViewHolder)holder).tvTypeCreditCard.setText(currentCreditCard.getTypeCreditCard());
            ((StandardViewHolder)holder).tvCardNumber.setText(currentCreditCard.getNumberCreditCard());
            ((StandardViewHolder)holder).tvCardHolder.setText(currentCreditCard.getHolderCreditCard());
            ((StandardViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreditCardAdapter.this.callback.onCardSelected(position);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only the card type decides the layout, so the family placeholder with its empty fields
        // never reaches the standard binding that reads the number and expiry.
        return arrayListCreditCard.get(position).isTarjetaDeLaFamilia() ? viewTypeTarjetaFamilia : viewTypeStandard;
    }

    @Override
    public int getItemCount() {
        return arrayListCreditCard.size();
    }

    /**
     * Holds the family tile's image, which takes the tap, and the frame whose colour marks
     * selection.
     */
    private static class TarjetaFamiliaViewHolder extends RecyclerView.ViewHolder {

        public final ImageView cardView;
        public final LinearLayout background;

        public TarjetaFamiliaViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.ll_background);
            cardView = itemView.findViewById(R.id.cardView);
        }

    }

    /**
     * Finds the detailed row's views once for each inflated row, so binding does not search the
     * view tree again. The holder title view is looked up but binding never changes it.
     */
    static class StandardViewHolder extends RecyclerView.ViewHolder {

        public final MaterialCardView cardView;
        public final LinearLayout background;
        public final LinearLayout cardBackground;
        public final TextView tvTypeCreditCard;
        public final TextView tvCardNumber;
        public final TextView tvCardHolderTitle;
        public final TextView tvCardHolder;
        public final TextView tvCardExpirationTitle;
        public final TextView tvCardExpiration;
        public final ImageView imgCardType;

        public StandardViewHolder(View itemView) {

            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            background = itemView.findViewById(R.id.ll_background);
            cardBackground = itemView.findViewById(R.id.ll_card_bg);

            tvTypeCreditCard = itemView.findViewById(R.id.tvCardType);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            tvCardHolderTitle = itemView.findViewById(R.id.tv_card_holder_title);
            tvCardHolder = itemView.findViewById(R.id.tv_card_holder);
            tvCardExpirationTitle = itemView.findViewById(R.id.tv_expiration_title);
            tvCardExpiration = itemView.findViewById(R.id.tv_expiration);
            imgCardType = itemView.findViewById(R.id.imgCardType);

        }

    }

}
