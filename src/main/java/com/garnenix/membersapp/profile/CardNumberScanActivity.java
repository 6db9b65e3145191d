package com.garnenix.membersapp.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.common.Constants;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Scans a card number with card.io's camera screen (manual entry allowed; no expiry, CVV or postal
 * code asked). The number is kept as the registration's card number
 * (RegisterManager.setAffiliateCardNumber, where the member-id step reads it) and returned as
 * RESULT_OK with extra EXTRA_CARD_NUMBER; a cancelled scan returns RESULT_CANCELED.
 */
public class CardNumberScanActivity extends AppCompatActivity {

    public static final String EXTRA_CARD_NUMBER = "cardNumber";
    private static final int SCAN_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getDefaultTracker().logEvent(Constants.GoogleAnalytics.CardScanner, null);
        if (savedInstanceState == null) {
            Intent scanIntent = new Intent(this, CardIOActivity.class);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE) return;
        CreditCard scanResult = data != null ? data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT) : null;
        if (scanResult != null && scanResult.cardNumber != null && !scanResult.cardNumber.isEmpty()) {
            RegisterManager.getInstance().setAffiliateCardNumber(scanResult.cardNumber);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CARD_NUMBER, scanResult.cardNumber));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
