/*
 * Runs the main screen for one of two catalogs, chosen by the static selectedCatalog: it builds
 * the menu entries, requests order history over REST, and draws the first order of the result as a
 * status card. onCreate calls setMenuList first and then the history request. The callback stores
 * the result in otcHistory and calls setLastOrderUI, which checks feature flags, handles the error
 * and empty cases, turns the numeric status into a Status, and fills in texts, radio buttons
 * (setStatusUI) and an animated icon. Click listeners read otcHistory, which is null until a
 * successful response arrives, and pass it or its first order on to OTCHistoryActivity.
 */
package com.garnenix.membersapp.otc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.faq.FAQActivity;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.model.OTCHistory;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.wallet.ListWalletActivity;

import java.util.Collections;

public class OTCMainActivity extends MMMActivity {

    /**
     * The two catalogs this screen can show; the choice decides the menu entries, the history
     * endpoint, the titles and the empty-list texts.
     */
    public enum MembersCatalogs{
        OTC_CATALOG, ATM_CATALOG
    }

    /**
     * Display states for an order; several server codes fold into one state, so the mapping from
     * code to state goes only one way.
     */
    public enum Status{
        IN_PROCESS, IN_TRANSIT, DELIVERED, NEW, IN_TRANSIT_DELAYED, RETURNED, CANCELLED, IN_TRANSIT_MAIL, IN_TRANSIT_MAIL_DELAYED;

        /**
         * Maps a numeric server code to a state and never returns null: codes 2 to 4 and any
         * unlisted code fall to IN_PROCESS. For example, 6 or 0 gives IN_PROCESS and 100 gives
         * IN_TRANSIT_MAIL_DELAYED.
         */
        public static Status getStatus(int status){
            switch (status){

                case 1: //New
                    return Status.NEW;
                case 2:
                case 3:
                case 4:
                    return Status.IN_PROCESS;
                case 5: //In transit
                    return Status.IN_TRANSIT;
                case 7: //Delivered
                    return Status.DELIVERED;
                case 8: //Cancelled
                    return Status.CANCELLED;
                case 9: //Returned
                    return  Status.RETURNED;
                case 12: //Mail En Route
                    return  Status.IN_TRANSIT_MAIL;
                case 99: //In Transit Delayed
                    return Status.IN_TRANSIT_DELAYED;
                case 100: //Mail Delayed
                    return Status.IN_TRANSIT_MAIL_DELAYED;
                default:
                    return Status.IN_PROCESS;
            }
        }
    }

    /**
     * Set to the server response on success, which may itself be null; the failure callbacks leave
     * it as it was.
     */
    private OTCHistory otcHistory;
    private RelativeLayout menuHistory;

    /**
     * Static and read during onCreate, so callers must set it before starting this activity; it
     * keeps its value across later instances until changed.
     */
    public static MembersCatalogs selectedCatalog = MembersCatalogs.OTC_CATALOG;
    /**
     * Pattern used for both the issue date and the delivery date on the last-order card.
     */
    public static String DATE_PATTERN = "dd/MMMM/yyyy";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the success path that draws an order hides this, at the end of setLastOrderUI.
        findViewById(R.id.loadingLinearLayout).setVisibility(View.VISIBLE);
        // Stays hidden unless the last order is in transit or delayed, which makes setLastOrderUI
        // show it with text.
        findViewById(R.id.otcDisclaimertextView28).setVisibility(View.GONE);

        // Opens the first order in the list, which setLastOrderUI also shows as the last order.
        findViewById(R.id.lastOrderInfoconstraintLayout2).setOnClickListener(l -> {
            if(otcHistory != null && otcHistory.getOrders() != null && !otcHistory.getOrders().isEmpty()){
                Intent intent  = new Intent(this, OTCHistoryActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("otcOrder", otcHistory.getOrders().get(0));
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // Runs before the request so that a missing feature flag has already hidden the history
        // card; setLastOrderUI then returns early and does not show it again.
        setMenuList();
        if(selectedCatalog == MembersCatalogs.OTC_CATALOG) {
            getOtcHistory();
        }else{
            getATuMesaHistory();
        }

        addFirebaseAnalitycsEvent("otc_main_menu");
    }

    /**
     * Stores the orders in the order the server sent them, so the card shows whatever order comes
     * first.
     */
    private void getOtcHistory(){
        RestAPIClient restAPIClient = new RestAPIClient(new RestApiClientInt<OTCHistory>() {
            @Override
            public void response(OTCHistory serverResponse) {
                otcHistory = serverResponse;
                setLastOrderUI(false);
            }

            @Override
            public void failure(OTCHistory serverResponse) {
                // A failure with an error body is shown like one without.
                failure();
            }

            @Override
            public void failure() {
                setLastOrderUI(true);
            }
        }, this);

        // The request is asynchronous; the result arrives through one of the callbacks above.
        restAPIClient.getOtcHistory();
    }

    /**
     * Same flow as getOtcHistory, except that the orders are sorted first.
     */
    private void getATuMesaHistory(){

        RestAPIClient restAPIClient = new RestAPIClient(new RestApiClientInt<OTCHistory>() {
            @Override
            public void response(OTCHistory serverResponse) {
                if(serverResponse != null && serverResponse.getOrders() != null){
                    // Sorts the list in place by OTCOrder's natural ordering, so index 0, which
                    // the card and its click listener use, is the first order in that ordering.
                    Collections.sort(serverResponse.getOrders());
                }
                otcHistory = serverResponse;
                setLastOrderUI(false);
            }

            @Override
            public void failure(OTCHistory serverResponse) {
                failure();
            }

            @Override
            public void failure() {
                setLastOrderUI(true);
            }
        }, this);

        restAPIClient.getATuMesaHistory();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through the normal back handling rather than finish.
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * errorOnHistory is true only when called from the failure callbacks; both failure overloads
     * lead here.
     */
    private void setLastOrderUI(boolean errorOnHistory){
        findViewById(R.id.loadingHistprogressBar2).setVisibility(View.GONE);

        // Returns when the current catalog lacks its feature flag: the OTC catalog needs
        // ViewOTCHistory and the other needs ViewATuMesa. Trace for ATM_CATALOG with ViewATuMesa:
        // the first clause is true, the second is false, so the method goes on.
        if(!(selectedCatalog == MembersCatalogs.OTC_CATALOG && User.hasFeature(FeaturesConstants.ViewOTCHistory))
                && !(selectedCatalog != MembersCatalogs.OTC_CATALOG && User.hasFeature(FeaturesConstants.ViewATuMesa))){
            return;
        }

        // The error path shows the card with error text plus a generic dialog; dismissing the
        // dialog does nothing more.
        if(errorOnHistory){
            findViewById(R.id.lastOrderInfoconstraintLayout2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lastOrderLoadingtextView36)).setText(R.string.error);

            UIHelper.promptMessage(getString(R.string.error_generic_title),
                    getString(R.string.error_generic_message), this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
            return;
        }



        // Treats a null history, a null order list and an empty list the same way: it shows a
        // catalog-specific message and logs a matching analytics event.
        if(otcHistory == null|| otcHistory.getOrders() == null || otcHistory.getOrders().isEmpty()){
            findViewById(R.id.lastOrderInfoconstraintLayout2).setVisibility(View.VISIBLE);
            if(selectedCatalog == MembersCatalogs.OTC_CATALOG){
                ((TextView) findViewById(R.id.lastOrderLoadingtextView36)).setText(R.string.no_orders_found);
                addFirebaseAnalitycsEvent("otc_no_orders_found");
            }else{
                ((TextView) findViewById(R.id.lastOrderLoadingtextView36)).setText(R.string.a_tu_mesa_no_orders_found);
                addFirebaseAnalitycsEvent("a_tu_mesa_no_orders_found");
            }

            return;
        }

        addFirebaseAnalitycsEvent("otc_last_order_status");
        // The status arrives as a string; Integer.parseInt throws NumberFormatException on a
        // non-numeric value, and nothing here catches it.
        OTCMainActivity.Status status = OTCMainActivity.Status.getStatus(Integer.parseInt(otcHistory.getOrders().get(0)
                .getOrderStatus()));
        // Only the transit and delayed states show the disclaimer; cancelled and returned instead
        // rename the final step's label.
        switch (status){

            case IN_TRANSIT_DELAYED:
            case IN_TRANSIT_MAIL_DELAYED:
                findViewById(R.id.otcDisclaimertextView28).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.otcDisclaimertextView28)).setText(R.string.orderDelayed);
                break;
            case IN_TRANSIT:
            case IN_TRANSIT_MAIL:
                findViewById(R.id.otcDisclaimertextView28).setVisibility(View.VISIBLE);
                String daysOrder = "";

                // Mail transit uses the mail delivery-day count whatever the catalog; plain
                // transit picks the count for the current catalog. The chosen number fills the
                // single placeholder in otc_delivery_days.
                if(status == Status.IN_TRANSIT_MAIL){
                    daysOrder = String.format(getString(R.string.otc_delivery_days), Helper.getRX30OrderDaysDeliverMail(this));
                }else{
                    daysOrder = selectedCatalog == MembersCatalogs.OTC_CATALOG ?
                            String.format(getString(R.string.otc_delivery_days), Helper.getRX30OrderDaysDeliver(this)) :
                            String.format(getString(R.string.otc_delivery_days), Helper.getATuMesaOrderDaysDeliver(this));
                }
                ((TextView) findViewById(R.id.otcDisclaimertextView28)).setText(daysOrder);
                break;
            case CANCELLED:
                ((TextView) findViewById(R.id.deliveredLbltextView29)).setText(R.string.orderCancelled);
                break;
            case RETURNED:
                ((TextView) findViewById(R.id.deliveredLbltextView29)).setText(R.string.returned);
                break;
            // NEW, IN_PROCESS and DELIVERED end up here and hide the disclaimer.
            default:
                findViewById(R.id.otcDisclaimertextView28).setVisibility(View.GONE);
                break;
        }

        // The issue date is formatted without a null check, unlike the delivery date below.
        String issueDateString = UIHelper.maskDateWithFormat(otcHistory.getOrders().get(0).getIssueDate().toDate(), DATE_PATTERN);

        String deliveryDateString = null;

        // When a delivery date exists it is shown, and its label becomes deliveryDate only for
        // DELIVERED; otherwise the layout's own label text stays. With no date, both the label and
        // the value are hidden.
        if(otcHistory.getOrders().get(0).getDeliveryDate() != null){
            deliveryDateString = UIHelper.maskDateWithFormat(otcHistory.getOrders().get(0).getDeliveryDate().toDate(), DATE_PATTERN);

            ((TextView) findViewById(R.id.lastOrderDeliveryDatetextView35)).setText(deliveryDateString);

            if(status == Status.DELIVERED){
                ((TextView) findViewById(R.id.expectedDeliveryDateLbltextView)).setText(R.string.deliveryDate);
            }
        }else{
            findViewById(R.id.lastOrderDeliveryDatetextView35).setVisibility(View.GONE);
            findViewById(R.id.expectedDeliveryDateLbltextView).setVisibility(View.GONE);
        }
        
        // The card reuses the total title and value views to show the order number.
        findViewById(R.id.lastOrderInfoconstraintLayout2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lastOrderTotalTitletextView)).setText(getString(R.string.order_number));
        ((TextView) findViewById(R.id.lastOrderTotaltextView))
                .setText(otcHistory.getOrders().get(0).getOrderNumber());
        ((TextView) findViewById(R.id.lastOrderDatetextView)).setText(issueDateString);

        // setStatusUI parses the same status again from otcHistory, so otcHistory must still hold
        // at least one order at this point.
        setStatusUI();
        findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);

        int statusIcon = getStatusIcon(status);

        // The mail states rename the in-transit step so that the step matches the mail icon chosen
        // by getStatusIcon.
        if(status == Status.IN_TRANSIT_MAIL || status == Status.IN_TRANSIT_MAIL_DELAYED){
            ((TextView) findViewById(R.id.intransitLbltextView28)).setText(R.string.in_transit_mail);
        }

        ImageView statusImageView = findViewById(R.id.lastOrderimageView15);
        // Boxing to Integer picks Glide's load overload for a resource id, which loads the
        // drawable from getStatusIcon into the card's image.
        Glide.with(this).load(Integer.valueOf(statusIcon))
                .into(statusImageView);
    }

    /**
     * Checks exactly one of four step buttons: NEW, IN_PROCESS, any of the four transit states, or
     * any of the three final states. For example, code 9 gives RETURNED, which checks the
     * delivered button and turns it red below.
     */
    private void setStatusUI(){
        Status status = Status.getStatus(Integer.parseInt(otcHistory.getOrders().get(0).getOrderStatus()));

        ((RadioButton) findViewById(R.id.newradioButton)).setChecked(status == Status.NEW);
        ((RadioButton) findViewById(R.id.inprocessradioButton)).setChecked(status == Status.IN_PROCESS);
        ((RadioButton) findViewById(R.id.intransitradioButton2))
                .setChecked(status == Status.IN_TRANSIT || status == Status.IN_TRANSIT_MAIL ||
                status == Status.IN_TRANSIT_DELAYED || status == Status.IN_TRANSIT_MAIL_DELAYED);
        ((RadioButton) findViewById(R.id.deliveredradioButton3))
                .setChecked(status == Status.DELIVERED || status == Status.RETURNED || status == Status.CANCELLED);

        // Cancelled and returned share the final step with delivered, so a red background is what
        // tells them apart.
        if(status == Status.CANCELLED || status ==  Status.RETURNED){
            findViewById(R.id.deliveredradioButton3).setBackgroundResource(R.drawable.ic_baseline_radio_button_red_checked_48);
        }
    }


    /**
     * Sets up menu entries and the title for the catalog; only the non-OTC branch shows the
     * caregiver banner, based on the user's caregiver mode.
     */
    private void setMenuList() {

        if(selectedCatalog == MembersCatalogs.OTC_CATALOG){
            findViewById(R.id.ll_caregiver_mode).setVisibility(View.GONE);
            setOTCMenuList();
        }else{
            setTitle(R.string.aTuMesa);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.aTuMesa);
            }

            if (User.getInstance().isCaregiverATuMesaMode()) {
                findViewById(R.id.ll_caregiver_mode).setVisibility(View.VISIBLE);
                addFirebaseAnalitycsEvent("a_tu_mesa_main_menu_as_caregiver");
            }else{
                findViewById(R.id.ll_caregiver_mode).setVisibility(View.GONE);
                addFirebaseAnalitycsEvent("a_tu_mesa_main_menu");
            }

            setATuMesaMenuList();
        }
    }

    /**
     * Hides the entries that only the OTC catalog uses, renames the shared history and catalog
     * entries, always shows payment methods, and shows food baskets only when a URL is configured.
     */
    private void setATuMesaMenuList(){

        findViewById(R.id.menuOTCPDFCatalog).setVisibility(View.GONE);
        findViewById(R.id.menuOTCFAQ).setVisibility(View.GONE);
        findViewById(R.id.menuOTCVendingMachine).setVisibility(View.GONE);

        if(!User.hasFeature(FeaturesConstants.ViewATuMesa)){
            findViewById(R.id.menuOTCHistory).setVisibility(View.GONE);
            findViewById(R.id.lastOrderInfoconstraintLayout2).setVisibility(View.GONE);

        }else{

            ((TextView) findViewById(R.id.menu_otc_history_label)).setText(R.string.menu_atm_orders);

            menuHistory = findViewById(R.id.menuOTCHistory);
            menuHistory.setOnClickListener( v -> {
                Intent intent  = new Intent(this, OTCHistoryActivity.class);
                Bundle extras = new Bundle();
                // Passes otcHistory as it is at click time, which is null if the response has not
                // arrived or the request failed.
                extras.putSerializable("otcHistory", otcHistory);
                intent.putExtras(extras);
                startActivity(intent);
            });

            menuHistory.setEnabled(true);
            menuHistory.setClickable(true);
        }

        ((TextView) findViewById(R.id.menu_otc_catalog_label)).setText(R.string.menu_atm_catalog);
        findViewById(R.id.menuOTCCatalog).setOnClickListener(v -> startActivity(new Intent(this, OTCCategoriesActivity.class)));
        RelativeLayout menuPaymentMethods = findViewById(R.id.menuPaymentMethods);
        menuPaymentMethods.setVisibility(View.VISIBLE);
        menuPaymentMethods.setOnClickListener( v -> {
            addFirebaseAnalitycsEvent("a_tu_mesa_payment_methods");
            startActivity(new Intent(getApplicationContext(), ListWalletActivity.class));
        });

        RelativeLayout menuFoodBasket = findViewById(R.id.menuFoodBasket);
        // The URL is read once here and captured by the listener; a null or empty value hides the
        // entry.
        String crioliteUrl = Helper.getCrioliteUrl(this);

        if(crioliteUrl != null && !crioliteUrl.isEmpty()){
            menuFoodBasket.setVisibility(View.VISIBLE);
            menuFoodBasket.setOnClickListener( v -> {
                addFirebaseAnalitycsEvent("a_tu_mesa_food_baskets");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(crioliteUrl)));
            });
        }else{
            menuFoodBasket.setVisibility(View.GONE);
        }
    }

    private void setOTCMenuList(){

        menuHistory = findViewById(R.id.menuOTCHistory);

        // The returned value is not kept.
        User.getInstance().getBeneficiary();

        String pdfCatalogUrl = Helper.getOTCCatalogPDF(this);
        // An empty PDF URL hides the entry; the listener below reads the URL again when clicked
        // instead of using this value.
        if(pdfCatalogUrl.isEmpty()){
            findViewById(R.id.menuOTCPDFCatalog).setVisibility(View.GONE);
        }

        if(!User.hasFeature(FeaturesConstants.ViewOTCHistory)){
            menuHistory.setVisibility(View.GONE);
            findViewById(R.id.lastOrderInfoconstraintLayout2).setVisibility(View.GONE);

        }else{

            menuHistory.setOnClickListener( v -> {
                Intent intent  = new Intent(this, OTCHistoryActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("otcHistory", otcHistory);
                intent.putExtras(extras);
                startActivity(intent);
            });

            menuHistory.setEnabled(true);
            menuHistory.setClickable(true);
        }

        findViewById(R.id.menuOTCCatalog).setOnClickListener(v -> startActivity(new Intent(this, OTCCategoriesActivity.class)));
        findViewById(R.id.menuOTCPDFCatalog).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.getOTCCatalogPDF(this)))));

        // FAQ and vending entries are made visible only with their feature flags; without a flag
        // they keep their layout visibility and get no listener.
        if(User.hasFeature(FeaturesConstants.ViewOTCFAQ)){
            findViewById(R.id.menuOTCFAQ).setVisibility(View.VISIBLE);
            findViewById(R.id.menuOTCFAQ).setOnClickListener( v-> {
                Intent intent = new Intent(this, FAQActivity.class);
                intent.putExtra("titleHeader", getString(R.string.faq_otc_title_header));
                startActivity(intent);
            });
        }

        if(User.hasFeature(FeaturesConstants.ViewOTCQR)){
            findViewById(R.id.menuOTCVendingMachine).setVisibility(View.VISIBLE);
            findViewById(R.id.menuOTCVendingMachine).setOnClickListener(v -> startActivity(new Intent(this, OTCVendingMachineActivity.class)));
        }

        // Food baskets and payment methods belong only to the other catalog and are hidden here.
        findViewById(R.id.menuFoodBasket).setVisibility(View.GONE);
        findViewById(R.id.menuPaymentMethods).setVisibility(View.GONE);

    }


    /**
     * Maps a state to an animated drawable. Only IN_PROCESS depends on the catalog, and each
     * delayed state shares its icon with the matching on-time state. Every constant has its own
     * case, so the default branch runs only if the enum gains a constant.
     */
    public int getStatusIcon(OTCMainActivity.Status status){

        switch(status){
            case IN_PROCESS:
                if(selectedCatalog == MembersCatalogs.OTC_CATALOG){
                    return R.drawable.inprocess_anim;
                }else{
                    return R.drawable.in_progress_a_tu_mesa;
                }
            case IN_TRANSIT:
            case IN_TRANSIT_DELAYED:
                return R.drawable.in_transit_anim;
            case IN_TRANSIT_MAIL_DELAYED:
            case IN_TRANSIT_MAIL:
                return R.drawable.in_transit_mail_anim;
            case DELIVERED:
                return R.drawable.delivered_anim;
            case NEW:
                return R.drawable.new_order_anim;
            case CANCELLED:
                return  R.drawable.cancel_anim;
            case RETURNED:
                return R.drawable.return_anim;
            default:
                return R.drawable.new_order_anim;
        }
    }

    /**
     * Static mapping from a raw status code to a string resource, via getStatus. For example, 100
     * gives IN_TRANSIT_MAIL_DELAYED and so in_transit_mail. NEW has no case of its own and reaches
     * statusNew through the default branch.
     */
    public static int getStatusName(int orderStatus) {

        Status status = OTCMainActivity.Status.getStatus(orderStatus);

        switch(status){
            case IN_PROCESS:
                return R.string.inprocess;
            case IN_TRANSIT:
            case IN_TRANSIT_DELAYED:
                return R.string.intransit;
            case IN_TRANSIT_MAIL:
            case IN_TRANSIT_MAIL_DELAYED:
                return R.string.in_transit_mail;
            case DELIVERED:
                return R.string.delivered;
            case CANCELLED:
                return R.string.orderCancelled;
            case RETURNED:
                return R.string.returned;
            default:
                return R.string.statusNew;
        }

    }
}
