/*
 * Shows the category list of whichever members catalog OTCMainActivity.selectedCatalog points at,
 * loading it by one of two routes. For the OTC catalog, onCreate asks MMMIntentService for
 * providers, and otcProviderReceiver reads the result from the User singleton. For the other
 * catalog, getATuMesaCatalog calls RestAPIClient directly. Both routes end in initDataset, which
 * stores the active catalog and provider ids on User, builds the RecyclerView and dismisses the
 * progress dialog, or shows an error popup that finishes the activity. The options menu opens the
 * cart or a catalog search, and a back-to-home result from either screen is passed up by finishing
 * this activity too.
 */
package com.garnenix.membersapp.otc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Catalog;
import com.garnenix.membersapp.common.Category;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.OTCCategoryAdapter;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.model.OTCProvider;
import com.garnenix.membersapp.network.RestAPIClient;

import java.util.ArrayList;
import java.util.List;

public class OTCCategoriesActivity extends MMMActivity {
    Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Categories of the loaded catalog, shown by the adapter and also sent as JSON with each
     * search; it stays null until initDataset runs with providers.
     */
    protected ArrayList<Category> mDataset;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before any request starts and is dismissed in initDataset or in the
        // receiver once extras arrive.
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....");
        progressDialog.show();

        OTCOrder otcOrder = User.getInstance().getOtcOrder();
        if (otcOrder != null) {
            // Any submit response left over from an earlier order is cleared so it is not taken as
            // a result for this visit.
            otcOrder.setOrderSubmitResponse(null);

        }
        // The receiver stays registered until onDestroy, so a result broadcast that arrives while
        // the activity is paused is still received.
        registerReceiver(otcProviderReceiver,
                new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getOTCProvider"));
        // Registration happens above this branch so the receiver exists before the service is
        // started and can post its result.
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            // A caregiver in read-only mode loads the providers of the member profile being
            // viewed; otherwise the signed-in user's protected beneficiary id is used.
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetOTCProvider(this.getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetOTCProvider(this.getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }
            addFirebaseAnalitycsEvent("otc");

        } else{
            addFirebaseAnalitycsEvent("a_tu_mesa");
            setTitle(R.string.aTuMesa);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.aTuMesa);
            }
            getATuMesaCatalog();
        }
    }

    /**
     * Fetches the non-OTC catalog straight from the REST client. A success hands the provider list
     * to initDataset, and both failure callbacks show the network error popup; the list passed
     * with a failure is ignored.
     */
    private void getATuMesaCatalog(){
        RestAPIClient restAPIClient = new RestAPIClient(new RestApiClientInt<List<OTCProvider>>() {
            @Override
            public void response(List<OTCProvider> response) {
                initDataset(response);
            }

            @Override
            public void failure() {
                showFailurePopup();
            }

            @Override
            public void failure(List<OTCProvider> response) {
                failure();
            }
        }, this);

        restAPIClient.getATuMesaCatalog();
    }

    /**
     * Shows the generic network error; dismissing the prompt finishes the activity, so the user
     * never stays on an empty screen.
     */
    private void showFailurePopup() {
        String messageBody = this.getString(R.string.error_network);
        UIHelper.promptMessage(this.getString(R.string.error_generic_message), messageBody, this,
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OTCCategoriesActivity.this.finish();
                    }
                });
    }

    /**
     * The nested loops keep only the last provider's ids and the last catalog's categories and id.
     * For example, two providers with catalogs 3 and 5 leave catalogId at 5 and the second
     * provider's ids on User. A null list skips all of this, sets no layout and only dismisses the
     * dialog.
     */
    private void initDataset(List<OTCProvider> otcProviders) {
        List<Category> categories = null;
        int catalogId = 0;
        if (otcProviders != null) {
            for (OTCProvider otcProvider : otcProviders) {
                List<Catalog> catalogs = otcProvider.getCatalog();
                User.getInstance().setTemporaryProviderId(otcProvider.getProviderId());
                User.getInstance().setTemporaryProtectedProviderId(otcProvider.getServiceProviderKeyProtected());

                for (Catalog catalog : catalogs) {
                    categories = catalog.getCategories();
                    catalogId = catalog.getCatalogId();
                }
            }
            User.getInstance().setActiveOTCCatalogId(catalogId);
            // A cart built against another catalog is dropped: an order for catalog 5 is cleared
            // when catalog 7 is loaded, while an order for catalog 7 is kept.
            if (User.getInstance().getOtcOrder()!=null && User.getInstance().getOtcOrder().getCatalogId()!= catalogId){
                User.getInstance().setOtcOrder(null);
            }

            mDataset = (ArrayList<Category>) categories;
            // The layout is set only here, so an empty or null category list never shows the list
            // screen and goes to the error popup instead.
            if (mDataset!=null && !mDataset.isEmpty()){
                setContentView(R.layout.activity_otc_categories);
                mRecyclerView = findViewById(R.id.rv_otc);

                mLayoutManager = new LinearLayoutManager(this);

                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mAdapter = new OTCCategoryAdapter(mDataset, this);
                mRecyclerView.setAdapter(mAdapter);
            } else{
                showFailurePopup();
            }
        }

        if (OTCMainActivity.selectedCatalog != OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            // the layout is only set when categories were loaded
            TextView disclaimerLabel = findViewById(R.id.disclaimerLabel2);
            // findViewById returns null when setContentView was never called, which happens on the
            // popup path, so the check is needed.
            if (disclaimerLabel != null)
                disclaimerLabel.setText(getString(R.string.atm_category_disclaimer));
        }

        this.progressDialog.dismiss();
    }

    private final BroadcastReceiver otcProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // An intent with no extras is ignored and the progress dialog stays up.
            if (extras != null) {
                OTCCategoriesActivity.this.progressDialog.dismiss();

                //listen for result code
                int result = extras.getInt("result");

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OTCCategoriesActivity.this);
                // Result 28 renders the providers that the service stored on User. Result 8 shows
                // the same network prompt as showFailurePopup and finishes on dismiss. Any other
                // code ends with the dialog dismissed and no content set.
                switch (result) {
                    case 28:
                        // update UI
                        List<OTCProvider> otcProviders = User.getInstance().getOtcProvider();
                        // A null or empty provider list skips initDataset and shows the error
                        // popup, whose dismissal finishes the activity.
                        if (otcProviders!=null && otcProviders.size()>0){
                            initDataset(otcProviders);
                        } else {
                            showFailurePopup();
                        }

                        break;
                    case 8:
                        String messageBody = OTCCategoriesActivity.this.getString(R.string.error_network);
                        UIHelper.promptMessage(OTCCategoriesActivity.this.getString(R.string.error_generic_message), messageBody, OTCCategoriesActivity.this,
                                new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        OTCCategoriesActivity.this.finish();
                                    }
                                });
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot outlive the activity.
        unregisterReceiver(otcProviderReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.otc_menu, menu);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.search_menu).getActionView();

        menu.findItem(R.id.otc_cart).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The cart opens only when an order exists and holds at least one item;
                        // otherwise a plain alert says the cart is empty.
                        if (User.getInstance().getOtcOrder()!= null && User.getInstance().getOtcOrder().getItemsInCart().size()>0) {
                            Intent intent = new Intent(OTCCategoriesActivity.this, OTCCartActivity.class);
                            startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
                        } else{
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(OTCCategoriesActivity.this).create();
                            alertDialog.setTitle(R.string.cartNoItems);
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                            });
                            alertDialog.show();
                        }
                        // Returning false lets the normal menu handling for this item run after
                        // the listener.
                        return false;
                    }
                });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing is consumed without filtering; a search starts only on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(OTCCategoriesActivity.this, OTCCatalogActivity.class);
                intent.putExtra("searchText", query);
                intent.putExtra("categoryId", -1); // search over every category of this catalog
                // The whole category list is sent as JSON so the catalog screen can search across
                // all of them.
                intent.putExtra("category", new com.google.gson.Gson().toJson(mDataset));
                startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the cart or catalog screen reports a back-to-home result, the same result is set
        // here and the activity finishes, so the result keeps passing up the stack.
        if (requestCode == ATuMesaPlaceOrderActivity.SubmitOrderRequestCode && resultCode == ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome) {
            OTCCategoriesActivity.this.setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
            OTCCategoriesActivity.this.finish();
        }
    }
}
