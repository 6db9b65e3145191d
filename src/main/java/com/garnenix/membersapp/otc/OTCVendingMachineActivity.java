/*
 * Shows a vending-machine authorization code as text and as a QR image, along with the member's
 * current balance. Each call to setValues, on create and on every regenerate tap, first sends any
 * code saved in this activity's preferences to deleteAuthCode. It then calls generateCode once
 * that request ends, whether it succeeded or failed; with no saved code it calls generateCode
 * directly. generateCode shows a non-cancelable progress dialog and sends the code and balance
 * requests, and the new code is saved back so the next setValues can delete it. The newest dialog
 * is kept in a field so onDestroy can dismiss it.
 */
package com.garnenix.membersapp.otc;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.interfaces.OTCInterface;
import com.garnenix.membersapp.model.AuthorizationCodeRequestModel;
import com.garnenix.membersapp.model.AuthorizationCodeResponseModel;
import com.garnenix.membersapp.model.OTCBalanceResponseModel;
import com.garnenix.membersapp.model.ValidationResponseModel;
import com.garnenix.membersapp.network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTCVendingMachineActivity extends MMMActivity {

    /**
     * Written by generateCode's success callback. Being static, it holds the latest code shared by
     * every instance of this activity.
     */
    public static String authCode;

    /**
     * The dialog of the latest generateCode, dismissed at destroy if its requests are still
     * pending.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_vending_machine);

        // The first code is requested as soon as the layout is set. The button below repeats the
        // same delete-then-generate sequence.
        setValues();
        Button button = findViewById(R.id.btn_regenerate_code);
        button.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setValues();
                }
            }
        );
    }

    public void setValues(){
        // getPreferences gives a preferences file tied to this activity class, so the saved code
        // outlives this screen instance and is read back on its next creation.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        String previousCode = sharedPref.getString("OTC_VM_CODE", "");
        // The "" default from getString means no code has been saved yet, so there is nothing to
        // delete before generating.
        if(previousCode == null || previousCode.isEmpty()){
            generateCode();
        }
        else{
            OTCInterface otcRequestService = RetrofitClientInstance.getRetrofitUserInstance(getApplicationContext()).create(OTCInterface.class);
            Call<ValidationResponseModel> req =  otcRequestService.deleteAuthCode(previousCode);
            // Both callbacks call generateCode, so a failed delete still produces a fresh code,
            // and generation always waits until the delete request has ended.
            req.enqueue(new Callback<ValidationResponseModel>() {
                @Override
                public void onResponse(Call<ValidationResponseModel> call, Response<ValidationResponseModel> response) {
                    generateCode();

                }

                @Override
                public void onFailure(Call<ValidationResponseModel> call, Throwable t) {
                    generateCode();

                }
            });
        }
    }

    /**
     * Sends the code request and the balance request in parallel, and in no fixed order. Only the
     * balance callbacks (or onDestroy) dismiss the dialog, and the dialog is not cancelable, so it
     * stays up until the balance call finishes.
     */
    public void generateCode(){
        AuthorizationCodeRequestModel authCodeRequest = new AuthorizationCodeRequestModel();
        authCodeRequest.BeneficiaryId = User.getInstance().getBeneficiaryId();
        authCodeRequest.CodeType = Constants.AuthorizationVendingMachineContactType.PinCode;
        // The final local lets each balance callback dismiss the dialog it was created with. The
        // field only tracks the newest dialog for onDestroy, so if two generateCode calls overlap,
        // the earlier dialog is closed only by its own callback.
        final ProgressDialog dialog = progressDialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        OTCInterface otcRequestService = RetrofitClientInstance.getRetrofitUserInstance(getApplicationContext()).create(OTCInterface.class);

        Call<AuthorizationCodeResponseModel> call = otcRequestService.getAuthorization(authCodeRequest);

        call.enqueue(new Callback<AuthorizationCodeResponseModel>() {
            @Override
            public void onResponse(Call<AuthorizationCodeResponseModel> call, Response<AuthorizationCodeResponseModel> response) {

                // An unsuccessful response leaves the pin text and QR image as they were, with no
                // message shown.
                if (response.isSuccessful()) {
                    authCode = response.body().getAuthorizationCode();

                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Saved under the same key setValues reads, so the next regenerate deletes
                    // this code before asking for another.
                    editor.putString("OTC_VM_CODE", authCode);
                    editor.apply();

                    String pinCode = authCode;

                    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);


                    Display display = manager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    // The QR side is three quarters of the smaller screen dimension, multiplied
                    // before dividing to keep integer precision: on a 1080x1920 display, 1080 * 3
                    // / 4 = 810 px.
                    int smallerDimension = width;

                    if (width < height) {
                        smallerDimension = width;
                    } else {
                        smallerDimension = height;
                    }
                    smallerDimension = smallerDimension * 3 / 4;

                    // The code string itself is encoded as plain text content at the computed
                    // square size.
                    QRGEncoder qrgEncoder = new QRGEncoder(pinCode, null, QRGContents.Type.TEXT, smallerDimension);
                    TextView pinCodeText = findViewById(R.id.tv_pin_code);
                    pinCodeText.setText(pinCode);
                    ImageView qrCode = findViewById(R.id.iv_qr_code);
                    try {
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                        qrCode.setImageBitmap(bitmap);
                        qrCode.setVisibility(View.VISIBLE);

                    } catch (WriterException e) {
                        Toast.makeText(OTCVendingMachineActivity.this, "Something went wrong generating the QR Code!", Toast.LENGTH_SHORT).show();
                    }

                    pinCodeText.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(Call<AuthorizationCodeResponseModel> call, Throwable t) {
                Toast.makeText(OTCVendingMachineActivity.this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });

        Call<OTCBalanceResponseModel> callOTCBalance = otcRequestService.getOTCBalance(User.getInstance().getBeneficiaryProtectedId());

        callOTCBalance.enqueue(new Callback<OTCBalanceResponseModel>() {
            @Override
            public void onResponse(Call<OTCBalanceResponseModel> call, Response<OTCBalanceResponseModel> response) {

                dialog.dismiss();

                TextView tvBalance = findViewById(R.id.tv_current_balance);
                // A successful response with an empty balance list shows the no-balance text,
                // while a network failure below shows "--" instead.
                String currentBalance = getString(R.string.current_balance) + ": ";
                // Only the first balance entry is displayed; a member with no balance records
                // has none available.
                if (response.isSuccessful() && !response.body().getBalances().isEmpty()) {
                    currentBalance += UIHelper.getCurrencyFormat(response.body().getBalances().get(0).getBalance());
                } else {
                    currentBalance += getString(R.string.no_balance_available);
                }
                tvBalance.setText(currentBalance);
                tvBalance.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Call<OTCBalanceResponseModel> call, Throwable t) {
                dialog.dismiss();
                TextView tvBalance = findViewById(R.id.tv_current_balance);
                tvBalance.setText("--");
                tvBalance.setVisibility(View.VISIBLE);

                Toast.makeText(OTCVendingMachineActivity.this, "Something went wrong Current Balance not available at the moment.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
