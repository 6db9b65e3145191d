/*
 * Shows a payment pin pad page in a WebView and watches each navigation for approval or error
 * codes in the query string. When either code appears, it submits the cart held by the User
 * singleton together with both codes and the transaction id from the response model received in
 * the launch intent. A blocking progress dialog stays up until the server answers. The answer's
 * title, description and validity flag decide whether a message is shown, whether the order is
 * reset, and whether the activity finishes with the result that sends the caller back to its home
 * screen.
 */
package com.garnenix.membersapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.SubmitOTCOrder;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderModel;
import com.garnenix.membersapp.components.ATuMesaSubmitOrderResponseModel;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.network.RestAPIClient;

public class ATuMesaPinPadActivity extends MMMActivity {

    /**
     * Intent extra key under which the caller puts the serializable response model, which supplies
     * both the pin pad URL and the transaction id.
     */
    public static final String ATuMesaSubmitOrderResponseModelKey = "model";

    /**
     * Response model from the launch intent; it stays null when the extra is missing, and then no
     * page is loaded.
     */
    private ATuMesaSubmitOrderResponseModel model;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_a_tu_mesa_pinpad);

        WebView webView = findViewById(R.id.web_view);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        model = (ATuMesaSubmitOrderResponseModel) getIntent().getSerializableExtra(ATuMesaSubmitOrderResponseModelKey);

        if (model != null){
            webView.loadUrl(model.urlPinPad);
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null){
                    // UrlQuerySanitizer.getValue returns null for a parameter the URL does not
                    // carry, so either code may be null here.
                    final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(request.getUrl().toString());
                    String errCode = sanitizer.getValue("errCode");
                    String apprCode = sanitizer.getValue("apprCode");

                    // A navigation carrying only apprCode submits with errCode as an empty string;
                    // a navigation with neither code skips submission and simply loads.
                    if (!TextUtils.isEmpty(apprCode) || !TextUtils.isEmpty(errCode)){
                        errCode = errCode == null ? "" : errCode;
                        apprCode = apprCode == null ? "" : apprCode;

                        processFullOrderWithPinPadTokens(apprCode, errCode);
                    }
                }

                // The default WebViewClient returns false, so the WebView still loads every URL,
                // including the one that carried the codes.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    private void showProgressDialog(){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * With an empty title or body no message is shown: success resets the order, sets the home
     * result and finishes, while failure only closes the dialog and leaves the pin pad on screen.
     * With a message, the activity finishes once it is dismissed either way, but only success
     * resets the order and sets the result.
     */
    private void hideProgressDialog(final String msgTitle, String msgBody, final boolean orderSuccess){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (TextUtils.isEmpty(msgTitle) || TextUtils.isEmpty(msgBody)) {
            if (orderSuccess) {
                User.resetOrder(User.getInstance());
                setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
                finish();
            }

            return;
        }

        UIHelper.promptMessage(msgTitle, msgBody, this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (orderSuccess) {
                    User.resetOrder(User.getInstance());
                    setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
                }

                finish();
            }
        });
    }

    private void processFullOrderWithPinPadTokens(String apprCode, String errCode){

        showProgressDialog();

        addFirebaseAnalitycsEvent("otc_complete_order");

        final SubmitOTCOrder submitOTCOrder = OTCOrder.convertToSubmitOTCOrder(User.getInstance().getOtcOrder());
        // Takes trxID from the field holding the launch model, so this path needs that model to be
        // non-null.
        final ATuMesaSubmitOrderModel order = new ATuMesaSubmitOrderModel(submitOTCOrder, errCode, apprCode, model.trxID);

        RestApiClientInt<ATuMesaSubmitOrderResponseModel> apiClientInt = new RestApiClientInt<ATuMesaSubmitOrderResponseModel>() {
            @Override
            public void response(ATuMesaSubmitOrderResponseModel model) {
                if (model != null){
                    hideProgressDialog(model.responseTitle, model.responseDescription, model.isValid);
                }
                else{
                    hideProgressDialog(getString(R.string.error_generic_title), getString(R.string.error_generic_message), false);
                }
            }

            @Override
            public void failure() {
                hideProgressDialog(getString(R.string.error_generic_title), getString(R.string.error_generic_message), false);
            }

            @Override
            public void failure(ATuMesaSubmitOrderResponseModel model) {
                // A failure that carries a body is handled exactly like one without.
                failure();
            }
        };

        RestAPIClient apiClient = new RestAPIClient(apiClientInt, ATuMesaPinPadActivity.this);

        apiClient.submitATuMesaOrderWithPinPadTokens(order);

    }

}
