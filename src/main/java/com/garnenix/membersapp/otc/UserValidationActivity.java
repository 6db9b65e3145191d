/*
 * Collects a member id and a typed birth date, turns the date into the server's form, and sends
 * both with the PIN code type to OTCInterface.getMemberAuthorization through the shared Retrofit
 * client. The validate button is disabled while the call runs and re-enabled in each callback.
 * Success swaps the input form for the PIN text and its QR image. A refusal or a network failure
 * leaves the form in place behind a message dialog.
 */
package com.garnenix.membersapp.otc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.helpers.LocaleHelper;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.interfaces.OTCInterface;
import com.garnenix.membersapp.model.AuthorizationCodeRequestModel;
import com.garnenix.membersapp.model.AuthorizationCodeResponseModel;
import com.garnenix.membersapp.model.ValidationResponseModel;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.google.zxing.WriterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vending-machine code without signing in (Login's QR button): the member gives the card's
 * member id and date of birth; the server validates them with the app's client token and issues a
 * PIN, shown as text and as a QR code, as on OTCVendingMachineActivity. Like the other pre-sign-in
 * screens, it is not behind the PIN lock.
 */
public class UserValidationActivity extends AppCompatActivity {

    private EditText memberIdEditText;
    private EditText birthDateEditText;
    private Button validateButton;

    /**
     * Wraps the base context with LocaleHelper so this screen uses the locale that helper applies,
     * as the signed-in screens do.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_validation);

        memberIdEditText = findViewById(R.id.edt_member_id);
        birthDateEditText = findViewById(R.id.edt_birth_date);
        validateButton = findViewById(R.id.btn_validate_member);
        validateButton.setOnClickListener(v -> validateMember());
    }

    private void validateMember() {
        String memberId = memberIdEditText.getText().toString().trim();
        // Converted before the check below so that an empty id and an empty or unparseable date
        // share one prompt; toServerDate returns null for any date it cannot read.
        String birthDate = toServerDate(birthDateEditText.getText().toString().trim());
        if (TextUtils.isEmpty(memberId) || birthDate == null) {
            UIHelper.promptMessage(getString(R.string.invalid_information), getString(R.string.otc_validation_required), this, null);
            return;
        }
        AuthorizationCodeRequestModel request = new AuthorizationCodeRequestModel();
        request.MemberId = memberId;
        request.BirthDate = birthDate;
        request.CodeType = Constants.AuthorizationVendingMachineContactType.PinCode;
        // Disabled so a second tap cannot send another request while this one runs; both
        // onResponse and onFailure enable it again.
        validateButton.setEnabled(false);

        OTCInterface service = RetrofitClientInstance.getRetrofitClientInstance(getApplicationContext()).create(OTCInterface.class);
        service.getMemberAuthorization(request).enqueue(new Callback<AuthorizationCodeResponseModel>() {
            @Override
            public void onResponse(Call<AuthorizationCodeResponseModel> call, Response<AuthorizationCodeResponseModel> response) {
                validateButton.setEnabled(true);
                // A 2xx reply with no body falls to the else branch, where failureMessage finds no
                // error body and shows the generic text.
                if (response.isSuccessful() && response.body() != null) {
                    showCode(response.body().getAuthorizationCode());
                } else {
                    UIHelper.promptMessage(getString(R.string.invalid_information), failureMessage(response), UserValidationActivity.this, null);
                }
            }

            @Override
            public void onFailure(Call<AuthorizationCodeResponseModel> call, Throwable t) {
                validateButton.setEnabled(true);
                // Only transport failures arrive here; HTTP error codes come through onResponse
                // instead.
                UIHelper.promptMessage(getString(R.string.error), getString(R.string.error_network), UserValidationActivity.this, null);
            }
        });
    }

    /** The server's description of the refusal, or the generic error. */
    private String failureMessage(Response<?> response) {
        // Any RuntimeException here, such as a missing error body or JSON that Gson cannot map,
        // falls through to the generic message, as does a null or empty description.
        try {
            ValidationResponseModel error = JsonUtils.getGsonInstance().fromJson(response.errorBody().charStream(), ValidationResponseModel.class);
            if (error != null && !TextUtils.isEmpty(error.responseDescription)) return error.responseDescription;
        } catch (RuntimeException ignored) {
        }
        return getString(R.string.error_generic);
    }

    /** MM/dd/yyyy as typed, to the server's yyyy-MM-dd; null when it is not a date. */
    private static String toServerDate(String typed) {
        // Locale.US keeps the pattern's digits and parsing independent of the language
        // LocaleHelper sets.
        SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Non-lenient parsing rejects impossible dates: 02/30/1990 throws instead of rolling into
        // March, while 07/04/1985 becomes 1985-07-04; empty input also throws and yields null.
        input.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(input.parse(typed));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The PIN as text and as a QR code three quarters of the shorter screen side wide. */
    private void showCode(String pinCode) {
        // The input form is hidden and nothing on this screen shows it again once a PIN is
        // displayed.
        findViewById(R.id.ll_member_validation).setVisibility(View.GONE);
        TextView pinCodeText = findViewById(R.id.tv_pin_code);
        pinCodeText.setText(pinCode);
        pinCodeText.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1080 by 2340 display gives min 1080, times 3 is 3240, divided by 4 is 810
        // pixels; multiplying first keeps integer division from dropping more than a pixel.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
        ImageView qrCode = findViewById(R.id.iv_qr_code);
        try {
            // The PIN is encoded as plain text with no extra data bundle.
            Bitmap bitmap = new QRGEncoder(pinCode, null, QRGContents.Type.TEXT, size).encodeAsBitmap();
            qrCode.setImageBitmap(bitmap);
            qrCode.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            // The PIN text was already made visible above, so the member can still read the code
            // when the QR image cannot be built.
            UIHelper.promptMessage(getString(R.string.error), getString(R.string.error_generic), this, null);
        }
    }
}
