/*
 * Collects the card holder's name and billing address, writes them into the AddWalletModel passed
 * in the intent, and sends it through RestAPIClient.addPaymentWallet. The save button stays
 * disabled from sending until any callback runs, so repeated taps cannot send a second request
 * meanwhile. A valid response logs an analytics event, sets the result code and closes the screen.
 * The two failure paths show either the server's description or a generic error.
 */
package com.garnenix.membersapp.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.AddWalletResponseModel;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.wallet.AddWalletModel;
import com.garnenix.membersapp.network.RestAPIClient;

/**
 * Step 2 of adding a wallet card: the card holder's name and billing address complete the
 * AddWalletModel of step 1 ("addWalletModel"), which is posted to api/wallet/add. Success returns
 * NewWalletActivity.NewWalletAddressResultCode, so step 1 closes as well.
 */
public class NewAddressWalletActivity extends MMMActivity {

    private AddWalletModel addWalletModel;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText addressEditText;
    private EditText zipCodeEditText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_new_address_wallet);

        // The caller must put the step-1 model under "addWalletModel"; saveWallet writes into this
        // same object.
        addWalletModel = (AddWalletModel) getIntent().getSerializableExtra("addWalletModel");
        firstNameEditText = findViewById(R.id.edt_first_name);
        lastNameEditText = findViewById(R.id.edt_last_name);
        addressEditText = findViewById(R.id.edt_billing_address);
        zipCodeEditText = findViewById(R.id.edt_billing_zip_code);
        saveButton = findViewById(R.id.btn_save_wallet);
        saveButton.setOnClickListener(v -> saveWallet());
    }

    private void saveWallet() {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();
        String zipCode = zipCodeEditText.getText().toString().trim();
        // All four fields are required after trimming, so spaces alone count as empty. In that
        // case nothing is sent and the model is left unchanged.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(address) || TextUtils.isEmpty(zipCode)) {
            UIHelper.promptMessage(getString(R.string.invalid_information), getString(R.string.my_wallet_holder_required), this, null);
            return;
        }
        addWalletModel.firstName = firstName;
        addWalletModel.lastName = lastName;
        addWalletModel.address = address;
        addWalletModel.zipCode = zipCode;
        // Disabled until a callback runs; each of the three callbacks enables it again before
        // doing anything else.
        saveButton.setEnabled(false);

        new RestAPIClient(new RestApiClientInt<AddWalletResponseModel>() {
            @Override
            public void response(AddWalletResponseModel response) {
                saveButton.setEnabled(true);
                // A response counts only when it is non-null and isValid. Anything else goes to
                // failure(response), which chooses the message.
                if (response != null && response.isValid) {
                    // The event name depends on isCaregiverATuMesaMode, so caregiver-mode
                    // additions are counted apart.
                    addFirebaseAnalitycsEvent(User.getInstance().isCaregiverATuMesaMode()
                            ? Constants.GoogleAnalytics.ATuMesa.AddedPaymentMethodSuccessCaregiverMode
                            : Constants.GoogleAnalytics.ATuMesa.AddedPaymentMethodSuccess);
                    // This result code lets step 1 see that the card was saved and close as well.
                    setResult(NewWalletActivity.NewWalletAddressResultCode);
                    finish();
                } else {
                    failure(response);
                }
            }

            @Override
            public void failure() {
                saveButton.setEnabled(true);
                UIHelper.showGenericErrorMessage(NewAddressWalletActivity.this);
            }

            @Override
            public void failure(AddWalletResponseModel response) {
                saveButton.setEnabled(true);
                // The server's description is shown when present; a null response or an empty
                // description falls back to the generic error.
                if (response == null || TextUtils.isEmpty(response.responseDescription)) {
                    UIHelper.showGenericErrorMessage(NewAddressWalletActivity.this);
                } else {
                    UIHelper.promptMessage(getString(R.string.error_generic_title), response.responseDescription, NewAddressWalletActivity.this, null);
                }
            }
        }, this).addPaymentWallet(addWalletModel);
    }
}
