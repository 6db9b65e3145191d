/*
 * Lists the member's saved payment cards in one of two modes, chosen by a boolean intent extra. In
 * selection mode a tap stores the card as the current order's payment method and closes the
 * screen, and a family placeholder is added after the server cards. In the other mode a tap asks
 * for confirmation and deletes that wallet. Every onResume reloads the list from the server,
 * turning each Wallet into a CreditCard and refilling the single list the adapter shares, and a
 * successful delete triggers the same reload. A progress dialog covers each request and is closed
 * on success or failure.
 */
package com.garnenix.membersapp.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.FontCache;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.wallet.DeleteWalletModel;
import com.garnenix.membersapp.model.wallet.ListWallets;
import com.garnenix.membersapp.model.wallet.Wallet;
import com.garnenix.membersapp.network.RestAPIClient;

import java.util.ArrayList;

public class ListWalletActivity extends MMMActivity implements SpinnerDialog {

    /**
     * Intent extra key: true turns on selection mode, and a missing extra means management mode.
     */
    public static final String PaymentSelectionMode = "PaymentSelectionMode";

    ProgressDialog progress;
    private CreditCardAdapter creditCardAdapter;
    private ArrayList<CreditCard> arrayListCreditCard = new ArrayList<>();
    private RecyclerView creditCardRecyclerView;
    private LinearLayout lyTitleWallet;
    /**
     * Always equal to selectionMode after onCreate; it only decides whether the step description
     * header is shown.
     */
    private boolean bIsPaymentRoute;
    private boolean selectionMode;
    private CreditCard selectedCreditCard;

    @Override
    public void OnProgressShow() {

        // Each call closes the dialog still in the field before it creates a new one, so a load
        // that starts while another is pending leaves no spinner behind.
        if (progress != null) progress.dismiss();
        progress = new ProgressDialog(this);
        progress.setTitle("");
        String message = getString(R.string.checking_data);

        final SpannableStringBuilder sb = new SpannableStringBuilder(message);
        final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tf);
        sb.setSpan(typefaceSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(sb);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * Assumes OnProgressShow ran first, since progress starts out null; every caller here shows
     * the dialog before its request.
     */
    @Override
    public void OnProgressDismiss() {
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_list_wallet);
        selectionMode = getIntent().getBooleanExtra(PaymentSelectionMode, false);
        bIsPaymentRoute = selectionMode;
        if (selectionMode) {
            // The current order's payment method becomes the highlighted card. Outside selection
            // mode this stays null and no row is highlighted.
            selectedCreditCard = User.getInstance().getOtcOrder().getPaymentMethod();
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_profile_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Helper.setCustomActionBarTitle(getSupportActionBar().getCustomView(), R.string.profile_my_wallet, FontCache.getMonserratRegular(getApplicationContext()));
        this.setEditInfoAction(this.getSupportActionBar().getCustomView());

        // The list must be created before the adapter and never replaced afterwards, because
        // getWallets clears and refills this same object and the adapter reads it by reference.
        this.arrayListCreditCard = new ArrayList<>();

        lyTitleWallet = findViewById(R.id.ly_step_wallet_description);

        if (bIsPaymentRoute)
            lyTitleWallet.setVisibility(View.VISIBLE);
        else lyTitleWallet.setVisibility(View.GONE);

        this.creditCardRecyclerView = findViewById(R.id.lst_wallet);
        this.creditCardAdapter = new CreditCardAdapter(this, arrayListCreditCard, selectedCreditCard, new CreditCardAdapter.CreditCardAdapterCallback() {

            @Override
            public void onCardSelected(int position) {

                // position comes from the last bind and indexes arrayListCreditCard as it stands
                // now. In selection mode it may be the family placeholder, which then becomes the
                // order's payment method.
                if (selectionMode) {
                    CreditCard selectedCard = arrayListCreditCard.get(position);
                    User.getInstance().getOtcOrder().setPaymentMethod(selectedCard);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListWalletActivity.this);
                    builder.setMessage(ListWalletActivity.this.getString(R.string.my_wallet_delete_card))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.language_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The card is looked up again when Yes is pressed, not
                                            // when the dialog opened.
                                            deleteWallet(arrayListCreditCard.get(position));
                                        }
                                    }).setNegativeButton(ListWalletActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        creditCardRecyclerView.setLayoutManager(layoutManager);
        creditCardRecyclerView.setAdapter(creditCardAdapter);
        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.Main);

    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the new-card
        // screen.
        this.getWallets();

    }

    /**
     * Maps a server card type to its logo drawable name, the mask placed before the last digits,
     * and the label. Any other type returns the object with none of these setters called.
     */
    private CreditCardType getCardType(int type) {

        CreditCardType card = new CreditCardType();
        switch (type) {
            case Constants.CREDIT_CARDS_TYPE_AMEX:

                card.setStrImgCardBrand("amex");
                // The American Express mask is grouped differently from the other brands; for
                // example, last digits "12345" would be shown as "**** ****** *12345".
                card.setStrMaskCardType("**** ****** *");
                card.setStrCardType("American Express");
                break;
            case Constants.CREDIT_CARDS_TYPE_ATH:

                card.setStrImgCardBrand("ath_logo");
                card.setStrMaskCardType("**** **** **** ");
                card.setStrCardType("ATH");
                break;
            case Constants.CREDIT_CARDS_TYPE_FLEXICARD:

                card.setStrImgCardBrand("flexicard_logo");
                card.setStrMaskCardType("**** **** **** ");
                card.setStrCardType("Flexicard");
                break;
            case Constants.CREDIT_CARDS_TYPE_VISA:

                card.setStrImgCardBrand("visa");
                card.setStrMaskCardType("**** **** **** ");
                card.setStrCardType("Visa");
                break;
            case Constants.CREDIT_CARDS_TYPE_MASTER:

                card.setStrImgCardBrand("mastercard");
                card.setStrMaskCardType("**** **** **** ");
                card.setStrCardType("Master Card");
                break;
        }
        return card;
    }

    private void getWallets() {

        this.OnProgressShow();
        RestAPIClient restClient = new RestAPIClient(new RestApiClientInt<ListWallets>() {

            @Override
            public void response(ListWallets response) {

                CreditCard card;
                // Clearing first means a reload replaces the rows instead of adding to them, and a
                // null response leaves the list empty.
                arrayListCreditCard.clear();
                if (response != null) {
                    for (int i = 0; i < response.getWallets().size(); i++) {
                        card = new CreditCard();
                        Wallet wallet = response.getWallets().get(i);
                        String strFirstName = wallet.getFirstName();
                        String strLastName = wallet.getLastName();
                        String strMonthCard = wallet.getExpirationMonth();
                        String strYearCard = wallet.getExpirationYear();
                        String lastCardNumbers = wallet.getLastCardNumbers();
                        int cardType = wallet.getCardType();
                        CreditCardType creditCardType = getCardType(cardType);

                        card.setWalletId(wallet.getWalletId());
                        // The Wallet is kept on the card so that generateWalletId can later return
                        // its id for deletion.
                        card.setWallet(wallet);
                        card.setImgCreditCard(creditCardType.getStrImgCardBrand());
                        card.setTypeCreditCard(creditCardType.getStrCardType());
                        // Display strings are built here. The holder is first and last name joined
                        // by a space, the expiry is month and year joined by "/", and the number
                        // is the brand mask followed by the last digits, so a Visa with "1234"
                        // gives "**** **** **** 1234".
                        card.setHolderCreditCard(strFirstName + " " + strLastName);
                        card.setExpCreditCard(strMonthCard + "/" + strYearCard);
                        String number = creditCardType.getStrMaskCardType() + lastCardNumbers;
                        card.setNumberCreditCard(number);
                        card.setCardType(wallet.getCardType());
                        arrayListCreditCard.add(card);
                    }
                }

                // The placeholder carries only the family type, since the adapter's view type and
                // highlight rules check nothing else. It is added even when the response was null.
                if (selectionMode) {
                    // Add the fake "Tarjeta de la familia" card to select it
                    CreditCard tarjetaDeLaFamilia = new CreditCard();
                    tarjetaDeLaFamilia.setCardType(Constants.CREDIT_CARDS_TYPE_FAMILIA);
                    arrayListCreditCard.add(tarjetaDeLaFamilia);
                }

                creditCardAdapter.notifyDataSetChanged();
                ListWalletActivity.this.OnProgressDismiss();

            }

            @Override
            public void failure(ListWallets response) {
                // Both failure paths close the spinner and show the generic error, and the list
                // keeps the rows it held before.
                this.failure();
            }

            @Override
            public void failure() {
                ListWalletActivity.this.OnProgressDismiss();
                UIHelper.showGenericErrorMessage(ListWalletActivity.this);
            }

        }, this);
        restClient.getPaymentWallets();

    }

    private void deleteWallet(CreditCard card) {

        if (card != null) {
            ListWalletActivity.this.OnProgressShow();
            int idType = card.getCardType();
            // Uses the attached Wallet's id when there is one; the card type and the user's
            // beneficiary id make up the rest of the request.
            String walletId = card.generateWalletId();

            DeleteWalletModel request = new DeleteWalletModel();
            request.beneficiaryId = User.getInstance().getBeneficiaryIdForATuMesa();
            request.cardType = idType;
            request.walletId = walletId;
            RestAPIClient client = new RestAPIClient(new RestApiClientInt<DeleteWalletModel>() {
                @Override
                public void response(DeleteWalletModel objResponse) {

                    ListWalletActivity.this.OnProgressDismiss();
                    // The spinner is closed before the reload opens its own, and the list is then
                    // rebuilt from the server rather than edited locally.
                    ListWalletActivity.this.getWallets();
                }

                @Override
                public void failure(DeleteWalletModel objResponse) {
                    this.failure();
                }

                @Override
                public void failure() {
                    ListWalletActivity.this.OnProgressDismiss();
                    UIHelper.showGenericErrorMessage(ListWalletActivity.this);
                }

            }, this);
            client.deletePaymentWallet(request);
        } else {
            // A null card cannot be deleted, so the generic error is shown and no request is sent.
            UIHelper.showGenericErrorMessage(this);
        }

    }

    /**
     * Relabels the action bar's text action as the new-card action, which opens NewWalletActivity;
     * onResume reloads the list once that screen returns.
     */
    private void setEditInfoAction(View container) {

        TextView actionEditInfo = container.findViewById(R.id.profile_ab_action);
        actionEditInfo.setTypeface(FontCache.getMonserratRegular(getApplicationContext()));
        actionEditInfo.setText(R.string.my_wallet_new);
        actionEditInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), NewWalletActivity.class);
                startActivity(intent);

            }

        });

    }

}
