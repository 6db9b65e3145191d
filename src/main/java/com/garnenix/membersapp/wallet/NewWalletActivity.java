/*
 * Collects a payment card's number, expiration and security code as the first step of adding a
 * wallet card, then passes them in an AddWalletModel to NewAddressWalletActivity. The spinner's
 * selected position drives most of the screen: it decides which of the expiration and CVC fields
 * are shown, how long the CVC may be, which validation rules apply and which card type goes into
 * the model. Each text watcher, the spinner listener and the card.io scan result recompute whether
 * the continue button is enabled, so the button follows the most recent field event. When the
 * address step reports success, this activity finishes as well.
 */
package com.garnenix.membersapp.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.PersonalInformationReceiver;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMTextViewLight;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.common.utils.CardValidator;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.model.wallet.AddWalletModel;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Locale;

public class NewWalletActivity extends MMMActivity implements SpinnerDialog {

    /**
     * Request code that marks card.io scan results in onActivityResult, kept distinct from
     * NewWalletAddressRequestCode.
     */
    private static final int  MY_SCAN_REQUEST_CODE          = 1234;
    private static final int    maximumLengthCVCAmexCard        = 4;
    private static final int    maximumLengthCVC                 = 3;
    /**
     * Inclusive card number length bounds, counted on the raw text as typed;
     * validateCreditCardField uses them for every card except FLEXICARD, and validateFields uses
     * them for ATH.
     */
    private static final int    maximumLengthCard                 = 20;
    private static final int    minimumLengthCard                 = 5;
    /**
     * Length of an expiration written as "MM/YYYY": two month digits, a slash and four year
     * digits. Every check on the field compares against it, and it also caps the field.
     */
    private static final int    maxExpirationDateLength          = 7;

    private Button btnContinue;

    /**
     * Request code for the address step; if that step returns NewWalletAddressResultCode,
     * onActivityResult finishes this screen too.
     */
    public static final int NewWalletAddressRequestCode = 500;
    public static final int NewWalletAddressResultCode = 200;

    /**
     * Replaced with a new dialog on each OnProgressShow.
     */
    private ProgressDialog progress;
    private EditText edtCardNumber;
    private EditText edtExpiration;
    private EditText edtCVC;
    private Spinner creditCardLogosSpinner;
    private MMMTextViewLight tvCardCvcTitle;
    private MMMTextViewLight tvCardExpirationTitle;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while
     * this screen is in the foreground.
     */
    private final PersonalInformationReceiver personalInfoReceiver = new PersonalInformationReceiver(this);

    @Override
    public void OnProgressShow() {
        // Builds a new indeterminate dialog whose message is drawn in the inherited typeface tf,
        // applied to the whole text through a single span.
        progress = new ProgressDialog(this);
        progress.setTitle("");

        String builderMessage = getString(R.string.checking_data);
        SpannableStringBuilder SS = new SpannableStringBuilder(builderMessage);
        SS.setSpan(new CustomTypefaceSpan("", tf), 0, builderMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(SS);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    public void OnProgressDismiss() {
        // Relies on OnProgressShow having run first, because progress is only assigned there.
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_new_wallet);

        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Health.Main);

        creditCardLogosSpinner = findViewById(R.id.spinner_credit_card_logos);
        // The adapter's positions are the values getSelectedItemPosition returns, and the rest of
        // this class compares them against the CREDIT_CARDS_INDEX constants.
        creditCardLogosSpinner.setAdapter(new SpinnerCardAdapter(this));

        btnContinue = findViewById(R.id.btn_confirm_action);
        // Set font
        btnContinue.setTypeface(tfBold);
        // The button starts disabled and half transparent. After this point only setEnableButton
        // changes it.
        btnContinue.setAlpha(0.5f);
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final AddWalletModel addWalletModel = new AddWalletModel();

                final String expiration = edtExpiration.getText().toString();
                addWalletModel.cardNumber = edtCardNumber.getText().toString();
                final String cvv = edtCVC.getText().toString();

                // An empty CVC, as left behind when ATH or FLEXICARD clear the field, leaves cvv
                // unset in the model.
                if (!TextUtils.isEmpty(cvv))
                {
                    addWalletModel.cvv = cvv;
                }

                addWalletModel.cardType = getCardTypeFromSpinnerIndex(creditCardLogosSpinner.getSelectedItemPosition());

                // Splits "MM/YYYY" at fixed offsets: characters 0 to 1 become the month and 3 to 6
                // the year. An empty field, as FLEXICARD leaves it, sets neither.
                if (!TextUtils.isEmpty(expiration))
                {
                    final String month = expiration.substring(0, 2);
                    final String year = expiration.substring(3, 7);
                    addWalletModel.expirationMonth = month;
                    addWalletModel.expirationYear = year;
                }

                final Intent i = new Intent(getApplicationContext(), NewAddressWalletActivity.class);
                i.putExtra("addWalletModel", addWalletModel);

                // A NewWalletAddressResultCode reply closes this screen in onActivityResult.
                startActivityForResult(i, NewWalletAddressRequestCode);
            }
        });

        TextView stepperTitle = findViewById(R.id.step_wallet_title);
        String stepperFirstPart = getString(R.string.my_wallet_step_title);
        // Fills the two placeholders of the step title resource with 1 and 2.
        String step = String.format(stepperFirstPart,"1","2");
        stepperTitle.setText(step);

        tvCardExpirationTitle = findViewById(R.id.tv_card_expiration);
        tvCardCvcTitle = findViewById(R.id.tv_card_cvc);

        edtCardNumber = findViewById(R.id.edt_card_number);
        edtExpiration = findViewById(R.id.edt_card_expiration);
        edtCVC = findViewById(R.id.edt_card_cvc);

        edtExpiration.setFilters(new InputFilter[] { new InputFilter.LengthFilter (maxExpirationDateLength) });

        edtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit to the number re-runs full validation. The error mark waits until
                // focus leaves the field.
                setEnableButton(validateFields());
            }
        });

        edtCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus clears the error mark. Losing focus validates the number and pops
                // an alert if it fails.
                if(hasFocus) {
                    edtCardNumber.setError(null);
                } else {

                    handleCardEditTextErrors(true);
                }
            }
        });

        edtExpiration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                final String curString = s.toString();

                // Adds the slash automatically. When the user types a second month digit ("1" then
                // "2"), s is "12" with start 1, so the text becomes "12/" and the cursor moves
                // past the slash. That setText re-enters this watcher with length 3, which matches
                // neither branch.
                if (curString.length() == 2 && start == 1) {
                    edtExpiration.setText(String.format("%s/", curString));
                    edtExpiration.setSelection(curString.length() + 1);
                }
                else if (curString.length() == 2 && before == 1) {
                    final String newText = curString.substring(0, 1);
                    edtExpiration.setText(newText);
                    edtExpiration.setSelection(newText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a complete seven-character date is checked; any shorter text disables the
                // button.
                final int expirationTextLength = edtExpiration.getText().toString().length();

                if (expirationTextLength == maxExpirationDateLength)
                {
                    final String expirationDate = edtExpiration.getText().toString();
                    // An invalid complete date shows an alert on each change that leaves the field
                    // at seven characters.
                    if (!CardValidator.validateExpiryDate(expirationDate.substring(0, 2), expirationDate.substring(3, 7)))
                    {
                        setEnableButton(false);
                        showAlertToUser(getString(R.string.my_wallet_exp_no_valid));
                    }else {

                        setEnableButton(validateFields());
                    }
                } else {

                    setEnableButton(false);
                }
            }
        });

        edtCVC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The CVC must be exactly the selected card's length. A cleared, hidden CVC
                // therefore disables the button here, and onItemSelected restores the right state
                // afterwards through validateFields.
                if (creditCardLogosSpinner.getSelectedItemPosition() == Constants.CREDIT_CARDS_INDEX_AMEX)
                {
                    if (s.length() == maximumLengthCVCAmexCard) {
                        setEnableButton(validateFields());
                    }
                    else {
                        setEnableButton(false);
                    }
                } else {

                    if (s.length() == maximumLengthCVC) {
                        setEnableButton(validateFields());
                    } else {
                        setEnableButton(false);
                    }
                }
            }
        });

        ImageButton btnScanCard = this.findViewById(R.id.btn_scan_card);
        btnScanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onScanPress(v);
            }
        });

        creditCardLogosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The order matters. The refresh may clear the CVC or expiration, and their
                // watchers then disable the button. validateFields runs afterwards and sets the
                // final state. The error mark is updated without a popup.
                refreshCardFieldsBasedOnCardSelected(position);
                setEnableButton(validateFields());
                handleCardEditTextErrors(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shows the caregiver warning only when the current user is in the mode named by
        // isCaregiverATuMesaMode.
        if (User.getInstance().isCaregiverATuMesaMode()) {

            findViewById(R.id.tv_caregiver_warning).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.tv_caregiver_warning).setVisibility(View.GONE);
        }
    }

    /**
     * Positions not handled by the switch keep their current visibility, but they still get the
     * three-character CVC filter from the check below.
     */
    private void refreshCardFieldsBasedOnCardSelected(final int indexOfCardSelected) {

        switch (indexOfCardSelected) {
            case Constants.CREDIT_CARDS_INDEX_VISA:
            case Constants.CREDIT_CARDS_INDEX_MASTER:
            // Positions 0 to 2 need all three fields; AMEX (0) alone gets a 4-digit CVC. Position 3
            // hides only the CVC, and position 4 hides CVC and expiration. Hidden fields are cleared
            // so stale values do not reach the model.
            case Constants.CREDIT_CARDS_INDEX_AMEX: {
                edtCVC.setVisibility(View.VISIBLE);
                edtExpiration.setVisibility(View.VISIBLE);
                tvCardCvcTitle.setVisibility(View.VISIBLE);
                tvCardExpirationTitle.setVisibility(View.VISIBLE);
                break;
            }
            case Constants.CREDIT_CARDS_INDEX_ATH:
            {
                edtCVC.setVisibility(View.INVISIBLE);
                tvCardCvcTitle.setVisibility(View.INVISIBLE);
                edtCVC.setText("");

                edtExpiration.setVisibility(View.VISIBLE);
                tvCardExpirationTitle.setVisibility(View.VISIBLE);

                break;
            }
            case Constants.CREDIT_CARDS_INDEX_FLEXICARD:
            {
                edtCVC.setVisibility(View.INVISIBLE);
                edtExpiration.setVisibility(View.INVISIBLE);
                tvCardCvcTitle.setVisibility(View.INVISIBLE);
                tvCardExpirationTitle.setVisibility(View.INVISIBLE);
                edtCVC.setText("");
                edtExpiration.setText("");
                break;
            }
            default:
                break;
        }

        if (indexOfCardSelected == Constants.CREDIT_CARDS_INDEX_AMEX) {
            edtCVC.setFilters(new InputFilter[] { new InputFilter.LengthFilter (maximumLengthCVCAmexCard) });
        } else {

            edtCVC.setFilters(new InputFilter[] { new InputFilter.LengthFilter (maximumLengthCVC) });
        }
    }

    /**
     * @return 2 if all the fields are visible
     * 1 if card number and expiration date are visible
     * -1 if only the card number is visible
     * 0 otherwise
     */
    private int areSecondaryFieldsVisible() {

        // Maps the selected position to a validation mode; AMEX, VISA and MASTER share the
        // standard mode, and unknown positions give 0. onActivityResult treats a positive mode as
        // "expiration shown" and the standard mode as "CVC shown".
        int indexOfCardSelected = creditCardLogosSpinner.getSelectedItemPosition();

        switch (indexOfCardSelected)
        {
            case Constants.CREDIT_CARDS_INDEX_AMEX:
            case Constants.CREDIT_CARDS_INDEX_VISA:
            case Constants.CREDIT_CARDS_INDEX_MASTER:
            {
                return Constants.CREDIT_CARDS_VALIDATION_STANDARD;
            }
            case Constants.CREDIT_CARDS_INDEX_ATH:
            {
                return Constants.CREDIT_CARDS_VALIDATION_ATH;
            }
            case Constants.CREDIT_CARDS_INDEX_FLEXICARD:
            {
                return Constants.CREDIT_CARDS_VALIDATION_FLEXICARD;
            }
            default:
                return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the one used by whatever sends the personal-information
        // broadcast, or the receiver never fires.
        registerReceiver(personalInfoReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPersonalInformation"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(personalInfoReceiver);
    }

    /**
     * The only place that changes the button after onCreate; the alpha mirrors the enabled state.
     */
    private void setEnableButton(final Boolean buttonEnabled) {
        if (buttonEnabled)
        {
            btnContinue.setAlpha(1.0f);
            btnContinue.setEnabled(true);
        }
        else
        {
            btnContinue.setAlpha(0.5f);
            btnContinue.setEnabled(false);
        }
    }

    /**
     * An empty card number is left unmarked. setError("") shows the error indicator without any
     * message text. Only focus loss passes true to show a popup.
     */
    private void handleCardEditTextErrors(final boolean shouldPopupAlerts) {


        if (!edtCardNumber.getText().toString().isEmpty()) {

            final boolean allFieldsEnabled = validateCreditCardField();

            if (allFieldsEnabled) {
                edtCardNumber.setError(null);
            } else  {

                edtCardNumber.setError("");

                if (shouldPopupAlerts) {

                    showAlertToUser(getString(R.string.my_wallet_card_no_valid));
                }
            }
        }
    }

    /**
     * Checks only the card number. Standard cards need the length bounds and
     * CardValidator.validateCardNumber, ATH needs only the length bounds, and FLEXICARD needs any
     * text.
     */
    private boolean validateCreditCardField() {

        final int indexOfCardSelected = creditCardLogosSpinner.getSelectedItemPosition();

        switch (indexOfCardSelected)
        {
            case Constants.CREDIT_CARDS_INDEX_AMEX:
            case Constants.CREDIT_CARDS_INDEX_VISA:
            case Constants.CREDIT_CARDS_INDEX_MASTER:
            {
                final String cardNumber = edtCardNumber.getText().toString();
                // Counts every character exactly as typed.
                final int cardNumberLengthWithoutSpaces = cardNumber.length();
                return cardNumberLengthWithoutSpaces >= minimumLengthCard &&
                        cardNumberLengthWithoutSpaces <= maximumLengthCard &&
                        CardValidator.validateCardNumber(cardNumber);
            }
            case Constants.CREDIT_CARDS_INDEX_ATH:
            {
                final int cardNumberLength = edtCardNumber.getText().toString().length();
                return cardNumberLength >= minimumLengthCard &&
                        cardNumberLength <= maximumLengthCard;
            }
            case Constants.CREDIT_CARDS_INDEX_FLEXICARD:
            {
                return !TextUtils.isEmpty(edtCardNumber.getText().toString());
            }
            default:
                return false;
        }
    }

    /**
     * Decides the button state from every field the selected card shows. Unlike
     * validateCreditCardField, the standard mode here checks the number only through
     * CardValidator.validateCardNumber, without length bounds. Example: VISA with a number that
     * passes, a valid seven-character date and CVC "123" gives true, while CVC "12" gives false.
     * ATH needs the length bounds and a valid date, but no CVC.
     */
    private boolean validateFields() {

        final int areSecondaryFieldsVisibleMode = areSecondaryFieldsVisible();
        switch (areSecondaryFieldsVisibleMode)
        {
            case Constants.CREDIT_CARDS_VALIDATION_ATH: {

                final int cardNumberLength = edtCardNumber.getText().toString().length();
                if (cardNumberLength >= minimumLengthCard &&
                    cardNumberLength <= maximumLengthCard) {

                    final String expirationDate = edtExpiration.getText().toString();
                    if (expirationDate != null &&
                        expirationDate.length() == maxExpirationDateLength) {

                        return CardValidator.validateExpiryDate(expirationDate.substring(0, 2), expirationDate.substring(3, 7));
                    }
                }
            }
            // When any ATH check fails, control falls out here to the final return false.
            break;

            case Constants.CREDIT_CARDS_VALIDATION_STANDARD: {

                 if (CardValidator.validateCardNumber(edtCardNumber.getText().toString())) {

                     final String expirationDate = edtExpiration.getText().toString();
                     if (expirationDate != null &&
                         expirationDate.length() == maxExpirationDateLength) {

                         if (CardValidator.validateExpiryDate(expirationDate.substring(0, 2), expirationDate.substring(3, 7))) {

                             final String cvc = edtCVC.getText().toString();

                             if (creditCardLogosSpinner.getSelectedItemPosition() == Constants.CREDIT_CARDS_INDEX_AMEX) {

                                 //AMEX Card
                                 return cvc.length() == maximumLengthCVCAmexCard;
                             } else {

                                 return cvc.length() == maximumLengthCVC;
                             }

                         }
                     }
                 }

                 return false;
            }

            case Constants.CREDIT_CARDS_VALIDATION_FLEXICARD: {

                return !TextUtils.isEmpty(edtCardNumber.getText().toString());
            }

            default:
                return false;
        }

        return false;
    }

    /**
     * Shows the message under the generic error title; dismissing it has no further effect.
     */
    private void showAlertToUser(final String message)
    {
        UIHelper.promptMessage(getString(R.string.error_generic_title), message, this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {

            }
        });
    }

    /**
     * Asks card.io to require the expiry and CVV but not a postal code; the result arrives under
     * MY_SCAN_REQUEST_CODE.
     */
    public void onScanPress(View v) {

        final Intent scanIntent = new Intent(this, CardIOActivity.class);

        // customize these values to suit your needs.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == NewWalletAddressRequestCode) {

            if (resultCode == NewWalletAddressResultCode) {
                finish();
            }
        }
        else if (requestCode == MY_SCAN_REQUEST_CODE && intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            final CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Each setText here fires the field's watcher and revalidates. Only the fields the
            // selected card shows are filled; the CVC, when shown, is set last, so its watcher
            // decides the final button state.
            edtCardNumber.setText(scanResult.cardNumber);

            //Set different types of fields depending on card type
            if (edtCardNumber.getText().toString().substring(0, 1).equals(Constants.CREDIT_CARDS_FIRST_DIGIT_AMEX)) {
                //AMEX
                edtCVC.setFilters(new InputFilter[] { new InputFilter.LengthFilter (maximumLengthCVCAmexCard) });
            } else {

                // Both branches pick the CVC length from the scanned number's first digit rather
                // than from the spinner; the scan leaves the spinner selection as it was.
                edtCVC.setFilters(new InputFilter[] { new InputFilter.LengthFilter (maximumLengthCVC) });
            }

            if (scanResult.isExpiryValid() && areSecondaryFieldsVisible() > 0) {
                // Pads a one-digit month. For example, month 3 becomes "03", followed by a slash
                // and the year, which matches the field's seven-character form when the year has
                // four digits. Month 11 is used as is.
                if (scanResult.expiryMonth < 10) {

                    String month = "0" + scanResult.expiryMonth;
                    edtExpiration.setText(String.format(Locale.getDefault(), "%s/%d", month, scanResult.expiryYear));
                }
                else edtExpiration.setText(String.format(Locale.getDefault(), "%d/%d", scanResult.expiryMonth, scanResult.expiryYear));
            }

            // Fills the CVC only for standard cards; a null cvv from the scan clears the field.
            if (areSecondaryFieldsVisible() == Constants.CREDIT_CARDS_VALIDATION_STANDARD) {
                if (scanResult.cvv == null) edtCVC.setText("");
                else edtCVC.setText(scanResult.cvv);
            }
        }
    }

    /**
     * Maps the spinner index to the card type stored in the wallet model.
     * @param index spinner index
     * @return card type
     */
    private int getCardTypeFromSpinnerIndex(final int index) {

        // The default returns the AMEX type, which covers the AMEX index and any other position.
        switch (index) {
            case Constants.CREDIT_CARDS_INDEX_VISA: return Constants.CREDIT_CARDS_TYPE_VISA;
            case Constants.CREDIT_CARDS_INDEX_MASTER: return Constants.CREDIT_CARDS_TYPE_MASTER;
            case Constants.CREDIT_CARDS_INDEX_ATH: return Constants.CREDIT_CARDS_TYPE_ATH;
            case Constants.CREDIT_CARDS_INDEX_FLEXICARD: return Constants.CREDIT_CARDS_TYPE_FLEXICARD;

            default:
                return Constants.CREDIT_CARDS_TYPE_AMEX;
        }
    }
}
