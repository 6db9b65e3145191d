/*
 * Shows the over-the-counter catalog as category headers and item rows, lets the member search it,
 * and adds items to a cart kept on the User singleton, checking each addition against the
 * available balance. Category data arrives as JSON in the launching intent and is cached in the
 * activity's preferences. On each onResume the rows are rebuilt from that data, the items already
 * in the cart are subtracted, and stock limits from an earlier order submit are applied before the
 * rows go to the adapter. For the OTC catalog, onResume also asks an intent service for the
 * balance; the service's broadcast updates the static balance and dismisses the loading dialog
 * opened in onCreate, and onPause unregisters that receiver. Adapter callbacks lead either to the
 * detail screen, whose result returns through onActivityResult, or straight to addItemToCart with
 * a fly-to-badge animation.
 */
package com.garnenix.membersapp.otc;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.AdapterItem;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.Category;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.OTCCatalogAdapter;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.OTCCatalogBalance;
import com.garnenix.membersapp.model.OTCInvalidItem;
import com.garnenix.membersapp.model.OTCOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

import static com.garnenix.membersapp.common.AdapterItem.Type.HEADER;
import static com.garnenix.membersapp.common.AdapterItem.Type.ROWITEM;

/**
 * Receives row events from OTCCatalogAdapter through itemSelected, itemAdded and refreshViewAt.
 */
public class OTCCatalogActivity extends MMMActivity  implements OTCCatalogAdapter.AdapterCallback {

    /**
     * Every category except id -1, each as a header followed by its item rows. It restores the
     * full list when the search is cleared with no selected category, and refreshStocksItems
     * applies stock caps to it.
     */
    protected List<AdapterItem> adapterItems;
    /**
     * The rows actually on screen: the selected category, or all categories when none is selected,
     * and replaced in place by submitSearch. It stays null until loadCategoryObjects first runs,
     * which onActivityResult tests for.
     */
    protected List<AdapterItem> adapterItemsForFilter;

    /**
     * Request code for the item detail screen, matched in onActivityResult.
     */
    public static int INTENT_REQUEST_CODE_DETAILS = 1;

    /**
     * A value of -1 means no category was selected, so every category is listed.
     */
    int selectedCategoryId = -1;
    /**
     * Parsed from JSON in loadCategoryObjects; submitSearch iterates it, so it must be loaded
     * before any search.
     */
    ArrayList<Category> categoryObject = null;
    private Intent intent;
    private Gson gson;
    private SharedPreferences sharedPref;

    private RecyclerView mRecyclerView;
    private OTCCatalogAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Available OTC balance as a decimal string, static so it is shared by every instance and
     * passed to the cart screen. It stays "0.00" until the balance broadcast arrives, and while it
     * is zero addItemToCart refuses every addition in the OTC catalog.
     */
    public static String balance = "0.00";
    /**
     * Running total of the cart; addItemToCart writes it back as the order's total after each
     * addition.
     */
    public static BigDecimal inCartBalance = new BigDecimal(0);

    private FrameLayout otcFrame;
    Button btnCart ;
    TextView tv_badge;
    TextView tv_cart ;
    private TextView tv_balance;
    /**
     * True while an error dialog from refreshViewAt is open, so further errors are ignored until
     * that dialog is dismissed.
     */
    private boolean errorShowing;

    List<OTCCatalogBalance> otcBalance;

    /**
     * Created only for the OTC catalog and dismissed by the balance receiver, which is registered
     * under the same catalog check.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so loadCategoryObjects and the search menu can read the launch extras later.
        intent  = getIntent();
        setContentView(R.layout.activity_otc_catalog);

        tv_badge = findViewById(R.id.tv_badge);
        btnCart = findViewById(R.id.btn_go_to_cart);
        otcFrame = findViewById(R.id.otcFrame);


        // Restores the badge and the total from an order already on the User singleton, or starts
        // both from zero.
        if(User.getInstance().getOtcOrder() != null){
            tv_badge.setText(User.getInstance().getOtcOrder().getItemsInCartCount());
            inCartBalance = User.getInstance().getOtcOrder().getTotal();

        }else{
            inCartBalance = new BigDecimal(0);
            tv_badge.setText(String.valueOf(0));
        }

        tv_cart = findViewById(R.id.tvCart);
        tv_cart.setText(UIHelper.getCurrencyFormat(inCartBalance));

        // The cart screen can end the whole ordering flow; its result is handled in
        // onActivityResult.
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), OTCCartActivity.class);
                intent.putExtra("balance",balance);
                startActivityForResult(intent, ATuMesaPlaceOrderActivity.SubmitOrderRequestCode);

            }
        });


        mRecyclerView = findViewById(R.id.rv_otc_catalog);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

       // Only the OTC catalog has a balance to wait for, so the dialog stays up, and cannot be
       // cancelled, until otcBalanceReceiver dismisses it. Other catalogs hide the balance bar
       // instead.
       if(OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG){
           progressDialog = new ProgressDialog(this);
           progressDialog.setMessage("Loading....");
           progressDialog.setCancelable(false);
           progressDialog.show();
       }else{
           findViewById(R.id.tb_balance).setVisibility(View.GONE);
       }

    }

    /**
     * Loads the categories and builds both row lists from scratch. When the intent carries
     * categoryId and the category JSON, they are parsed and saved to this activity's preferences;
     * when it does not, both are read back from the preferences. Because the rows are rebuilt from
     * JSON each time, stock values start over from the catalog data, so the subtraction in
     * subtractItemsFromCart does not pile up across resumes.
     */
    private void loadCategoryObjects(){
        gson  = new Gson();

        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        if(intent.hasExtra("categoryId")){

            selectedCategoryId = intent.getIntExtra("categoryId",-1);

            this.categoryObject= gson.fromJson(intent.getStringExtra("category"), new TypeToken<List<Category>>() {}.getType());

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("categoryId",selectedCategoryId);
            editor.putString("category",gson.toJson(categoryObject));
            editor.apply();
        }else{
            selectedCategoryId = sharedPref.getInt("categoryId",-1);
            String category = sharedPref.getString("category","");
            this.categoryObject= gson.fromJson(category, new TypeToken<List<Category>>() {}.getType());
        }


        adapterItems = new ArrayList<>();

        adapterItemsForFilter = new ArrayList<>();

        // disable Cart Button if 0 Item Count in the Cart
        if((User.getInstance().getOtcOrder() != null) && (User.getInstance().getOtcOrder().getItemsInCart() != null) && User.getInstance().getOtcOrder().getItemsInCart().size() <= 0 ){
            btnCart.setEnabled(false);
        }
        TextView tv_cart = findViewById(R.id.tvCart);
        tv_cart.setText(UIHelper.getCurrencyFormat(inCartBalance));

        // The on-screen list gets only the selected category, or every category but -1 when none
        // is selected. The full list always gets every category but -1. generateQuantityFromCart
        // is called on each item as it is placed in either list.
        if(categoryObject != null){
            for (Category category : categoryObject) {

                if (selectedCategoryId != -1) {
                    if (category.getCategoryId() == selectedCategoryId) {
                        AdapterItem adapterItem = new AdapterItem();
                        adapterItem.setCategory(category);
                        adapterItem.setType(HEADER);
                        adapterItemsForFilter.add(adapterItem);

                        for (CatalogItem item : category.getItems()) {
                            item.generateQuantityFromCart();
                            AdapterItem rowItem = new AdapterItem();
                            rowItem.setCatalogItem(item);
                            rowItem.setType(ROWITEM);

                            adapterItemsForFilter.add(rowItem);
                        }
                    }
                } else {
                    if (category.getCategoryId() != -1) {
                        AdapterItem adapterItem = new AdapterItem();
                        adapterItem.setCategory(category);
                        adapterItem.setType(HEADER);
                        adapterItemsForFilter.add(adapterItem);

                        for (CatalogItem item : category.getItems()) {
                            item.generateQuantityFromCart();
                            AdapterItem rowItem = new AdapterItem();
                            rowItem.setCatalogItem(item);
                            rowItem.setType(ROWITEM);

                            adapterItemsForFilter.add(rowItem);
                        }
                    }
                }

                if (category.getCategoryId() != -1) {
                    AdapterItem adapterItem = new AdapterItem();
                    adapterItem.setCategory(category);
                    adapterItem.setType(HEADER);
                    adapterItems.add(adapterItem);

                    for (CatalogItem item : category.getItems()) {
                        item.generateQuantityFromCart();
                        AdapterItem rowItem = new AdapterItem();
                        rowItem.setCatalogItem(item);
                        rowItem.setType(ROWITEM);

                        adapterItems.add(rowItem);
                    }
                }
            }
        }
    }

    /**
     * Caps stock for items that an earlier order submit reported as invalid. Only the first
     * invalid response is read. For each of its invalid items, every matching row in the full list
     * gets the reported available count minus the number of cart entries with that code. For
     * example, 5 available with that code in the cart twice gives a stock of 3.
     */
    private void refreshStocksItems() {
        OTCOrder otcOrder = User.getInstance().getOtcOrder();

        if((otcOrder != null)  && otcOrder.getOrderSubmitResponse() != null ){

            for (OTCInvalidItem invalidItem : otcOrder.getOrderSubmitResponse().getInvalidOTCOrderResponses().get(0).getInvalidItems()){

                // a stream can only be consumed once, so each invalid item gets its own
                List<AdapterItem> adapterItemList =  StreamSupport.stream(adapterItems).filter(
                        adapterItem -> adapterItem.getType() == ROWITEM
                                && adapterItem.getCatalogItem().getItemCode().equals(invalidItem.getCode())
                ).collect(Collectors.toList());


                for (AdapterItem adapterItem : adapterItemList){

                    List<CatalogItem> catalogItemList =  StreamSupport.stream(otcOrder.getItemsInCart()).filter(
                            cartItems -> cartItems.getItemCode().equals(invalidItem.getCode())
                    ).collect(Collectors.toList());

                    adapterItem.getCatalogItem().setStockQty(invalidItem.getAvailable() - catalogItemList.size());
                }

            }

        }
    }

    /**
     * For every cart entry, each on-screen row with the same itemId loses one unit of stock and
     * takes that entry's quantity, so an item entered twice with a stock of 10 ends at 8. It must
     * run right after loadCategoryObjects, which resets the stock from the catalog data.
     */
    private void subtractItemsFromCart() {
        OTCOrder otcOrder = User.getInstance().getOtcOrder();

        if(User.getInstance().getOtcOrder() != null && otcOrder.getItemsInCart() != null){
            for (CatalogItem item : otcOrder.getItemsInCart()){
                for(AdapterItem adapterItem : adapterItemsForFilter){
                    if(adapterItem.getType() == ROWITEM  && adapterItem.getCatalogItem().getItemId().equals(item.getItemId())) {
                        adapterItem.getCatalogItem().setStockQty(adapterItem.getCatalogItem().getStockQty() - 1);
                        adapterItem.getCatalogItem().setQuantity(item.getQuantity());
                    }
                }
            }
        }

    }

    /**
     * The order matters here. The rows are rebuilt and the cart entries subtracted, then the
     * adapter is created, and only then are the stock caps applied and the adapter attached and
     * refreshed.
     */
    @Override
    protected void onResume() {
        loadCategoryObjects();
        subtractItemsFromCart();


        mAdapter = new OTCCatalogAdapter(adapterItemsForFilter,this);
        refreshStocksItems();

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCallback(this);
        mAdapter.notifyDataSetChanged();
        super.onResume();

        // In read-only caregiver mode the balance is requested for the member profile being
        // viewed, otherwise for the signed-in beneficiary. The result comes back as a broadcast to
        // otcBalanceReceiver.
        if(OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG){
            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetOTCBalance(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetOTCBalance(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }

            tv_balance = findViewById(R.id.tv_available_balance);

            // Shows the cached balance until the broadcast brings a fresh one. A member with no
            // balance records has an empty list.
            if(User.getInstance().getOtcCatalogBalance() != null && !User.getInstance().getOtcCatalogBalance().isEmpty() && User.getInstance().getOtcCatalogBalance().get(0).getBalance() != null ){
                tv_balance.setText(UIHelper.getCurrencyFormat(User.getInstance().getOtcCatalogBalance().get(0).getBalance()));
            }

            // Registered on every resume and unregistered in onPause under the same catalog check,
            // so registration and unregistration stay paired.
            ContextCompat.registerReceiver(this, otcBalanceReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getOTCBalance"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The cart can be opened only when it holds at least one entry.
        btnCart.setEnabled((User.getInstance().getOtcOrder() != null)
                        && (User.getInstance().getOtcOrder().getItemsInCart() != null)
                        && !User.getInstance().getOtcOrder().getItemsInCart().isEmpty());

        // Re-reads the badge and the total from the order, since the cart screen may have changed
        // it while this screen was paused.
        if(User.getInstance().getOtcOrder() != null && User.getInstance().getOtcOrder().getItemsInCart().size() > 0){
            tv_badge.setText(User.getInstance().getOtcOrder().getItemsInCartCount());
            inCartBalance = User.getInstance().getOtcOrder().getTotal();

            TextView tv_cart = findViewById(R.id.tvCart);
            tv_cart.setText(UIHelper.getCurrencyFormat(inCartBalance));
        }else{
            tv_badge.setText(String.valueOf(0));
            inCartBalance = BigDecimal.ZERO;
            TextView tv_cart = findViewById(R.id.tvCart);
            tv_cart.setText(UIHelper.getCurrencyFormat(inCartBalance));
        }


    }


    @Override
    protected void onPause() {
        super.onPause();

        // This must test the same condition as onResume, because unregistering a receiver that was
        // never registered throws an IllegalArgumentException.
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG) {
            unregisterReceiver(otcBalanceReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.otc_menu_search, menu);
        // The listener is attached before the query is set, and setQuery with submit set to true
        // runs submitSearch at once, so a searchText extra opens the list already filtered.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_menu).getActionView();
        search(searchView);

        if (intent.hasExtra("searchText")) {
            searchView.setQuery(intent.getStringExtra("searchText"), true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the cart reports that the flow should return home, this screen passes the same
        // result up and closes, unwinding the chain of screens.
        if(requestCode == ATuMesaPlaceOrderActivity.SubmitOrderRequestCode){
            if(resultCode == ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome){
                setResult(ATuMesaPlaceOrderActivity.SubmitOrderResultBackToATuMesaHome);
                finish();
            }
        } else if (requestCode == INTENT_REQUEST_CODE_DETAILS && resultCode == RESULT_OK) {
            // The detail screen returns the edited item as JSON. Only the first row with the same
            // itemId is replaced and added to the cart. this.gson and the rows are set in
            // loadCategoryObjects; an activity recreated while the detail screen was open gets
            // the result before its first onResume, so they are loaded here first.
            if (adapterItemsForFilter == null) {
                loadCategoryObjects();
                mAdapter = new OTCCatalogAdapter(adapterItemsForFilter, this);
            }
            if (data.hasExtra(OTCItemDetailActivity.INTENT_EXTRA_OTC_CATALOG_ITEM)) {
                CatalogItem item = this.gson.fromJson(data.getStringExtra(OTCItemDetailActivity.INTENT_EXTRA_OTC_CATALOG_ITEM), new TypeToken<CatalogItem>(){}.getType());
                if (item != null) {
                    for (int i = 0; i < adapterItemsForFilter.size(); i++) {
                        AdapterItem adapterItem = adapterItemsForFilter.get(i);
                        if (adapterItem.getType() == ROWITEM && adapterItem.getCatalogItem().getItemId().equals(item.getItemId())) {
                            adapterItem.getCatalogItem().setQuantity(item.getQuantity());
                            adapterItem.setCatalogItem(item);
                            adapterItemsForFilter.set(i, adapterItem);

                            // The replaced row is then added to the cart as if its add button had
                            // been tapped, with the same balance check.
                            addItemToCart(adapterItem);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one row's item to the cart and returns whether it did; the cost is getMsrpForQuantity.
     * In the OTC catalog the addition is refused with a dialog when the balance is zero or less,
     * or when the new total would exceed it. For example, with a balance of 50.00, 45.00 already
     * in the cart and an item costing 10.00, the new total of 55.00 is over, so false is returned.
     * Other catalogs skip this check.
     */
    private boolean addItemToCart(final AdapterItem adapterItem) {

        CatalogItem catalogItem = adapterItem.getCatalogItem();
        BigDecimal toAdd = catalogItem.getMsrpForQuantity();
        BigDecimal newTotal = inCartBalance.add(catalogItem.getMsrpForQuantity());

        if(OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG){

            BigDecimal otcBalance = new BigDecimal(balance);

            if(otcBalance.compareTo(BigDecimal.ZERO) <= 0 || newTotal.compareTo(otcBalance) > 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(OTCCatalogActivity.this).create();
                alertDialog.setTitle(R.string.otc_insufficient_balance);
                alertDialog.setMessage(getResources().getString(R.string.otc_insufficient_balance_desc,UIHelper.getCurrencyFormat(new BigDecimal(balance))));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                alertDialog.show();
                return false;
            }
        }

        inCartBalance = inCartBalance.add(toAdd);

        // The first addition creates the order on the User singleton, tied to the active catalog
        // id, so that later screens find it there.
        OTCOrder otcOrder = User.getInstance().getOtcOrder();

        if (User.getInstance().getOtcOrder() == null) {
            otcOrder = new OTCOrder(); User.getInstance().setOtcOrder(otcOrder);
            otcOrder.setCatalogId(User.getInstance().getActiveOTCCatalogId());
        }

        if(otcOrder.getItemsInCart() == null){
            otcOrder.setItemsInCart(new ArrayList<>());
        }

        try {
            // The cart is given the result of clone() rather than the row's own item object.
            otcOrder.addItemToCart(catalogItem.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        otcOrder.setTotal(inCartBalance);

        tv_cart.setText(UIHelper.getCurrencyFormat(inCartBalance));

        tv_badge.setText(otcOrder.getItemsInCartCount());
        tv_badge.setVisibility(View.VISIBLE);

        // The row shows one unit less in stock, and replaceItemAt redraws it with the new count.
        catalogItem.setStockQty(catalogItem.getStockQty() - 1);
        adapterItem.setCatalogItem(catalogItem);

        mAdapter.replaceItemAt(adapterItem);

        // The analytics event is logged off the main thread, with the item's code and name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics mTracker = ((App) getApplicationContext()).getDefaultTracker();

                Bundle params = new Bundle();
                params.putString("item_code", catalogItem.getItemCode());
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, catalogItem.getName());
                mTracker.logEvent("otc_add_to_cart", params);
            }
        }).start();

        return true;
    }

    /**
     * Filters on every change to the text as well as on submit, both through submitSearch.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                OTCCatalogActivity.this.submitSearch(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                OTCCatalogActivity.this.submitSearch(query);
                return true;
            }
        });
    }

    /**
     * Rebuilds the on-screen list in place. The query is compared in lower case against category
     * names and against each item's code, name and compare-to text. A category whose name matches
     * contributes its header and every item. Otherwise its header goes in just before its first
     * matching item and serves the later matches. For the query "vit", a category "Pain Relief"
     * with items "Vitamin C" and "Aspirin" yields that header and the Vitamin C row only. An empty
     * query restores the selected category or the full list.
     */
    private void submitSearch(String query) {
        query = query.toLowerCase();
        adapterItemsForFilter.clear();

        if (!TextUtils.isEmpty(query)) {

            for (Category category : categoryObject) {
                if (category.getCategoryId() != -1) {

                    String categoryName = category.getName().toLowerCase();
                    AdapterItem header = new AdapterItem();
                    header.setCategory(category);
                    header.setType(HEADER);
                    boolean headerAdded = false;

                    if (categoryName.contains(query)) {

                        adapterItemsForFilter.add(header);

                        headerAdded = true;
                    }

                    for (CatalogItem item : category.getItems()) {
                        String itemCode = item.getItemCode().toLowerCase();
                        String itemName = item.getName().toLowerCase();
                        String itemCompareTo = null;

                        if(item.getCompareTo() != null){
                            itemCompareTo = item.getCompareTo().toLowerCase();
                        }

                        AdapterItem adapterItem = new AdapterItem();
                        adapterItem.setCatalogItem(item);
                        adapterItem.setType(ROWITEM);

                        if (categoryName.contains(query)) {
                            adapterItemsForFilter.add(adapterItem);
                        } else if (headerAdded == true && (itemCode.contains(query) || itemName.contains(query) || ((itemCompareTo != null) && itemCompareTo.contains(query))) ) {
                            adapterItemsForFilter.add(adapterItem);

                        } else if(itemCode.contains(query) || itemName.contains(query) || ((itemCompareTo != null) && itemCompareTo.contains(query)) ){
                            adapterItemsForFilter.add(header);
                            adapterItemsForFilter.add(adapterItem);

                            headerAdded = true;
                        }
                    }
                }
            }
        } else if (selectedCategoryId != -1) {
            for (Category category : categoryObject) {
                if (category.getCategoryId() == selectedCategoryId) {

                    AdapterItem adapterItem = new AdapterItem();
                    adapterItem.setCategory(category);
                    adapterItem.setType(HEADER);
                    adapterItemsForFilter.add(adapterItem);


                    for (CatalogItem item : category.getItems()) {
                        AdapterItem rowItem = new AdapterItem();
                        rowItem.setCatalogItem(item);
                        rowItem.setType(ROWITEM);

                        adapterItemsForFilter.add(rowItem);
                    }

                }
            }
        } else {
            adapterItemsForFilter.addAll(adapterItems);
        }

        // Detaching and reattaching the adapter and the layout manager resets the recycler before
        // the new rows are handed to the adapter.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(null);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setFilter(adapterItemsForFilter);
    }

    @Override
    public void  itemSelected(CatalogItem otcItem) {
        // Opens the detail screen with the item as JSON; the edited item comes back through
        // onActivityResult.
        Intent intent = new Intent(this, OTCItemDetailActivity.class);
        Gson gson = new Gson();
        String  itemJson = gson.toJson(otcItem);

        intent.putExtra(OTCItemDetailActivity.INTENT_EXTRA_OTC_CATALOG_ITEM, itemJson);
        startActivityForResult(intent, INTENT_REQUEST_CODE_DETAILS);
    }

    /**
     * Receives the balance list from the intent service. A parsed list sets the static balance
     * from its first record, updates the label and ends the loading dialog. A null result is
     * reported as a network error, and the screen closes once that message is dismissed.
     */
    private final BroadcastReceiver otcBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String json = intent.getStringExtra("balances");

            Gson gson = new Gson();
            otcBalance = gson.fromJson(json,new TypeToken<List<OTCCatalogBalance>>(){}.getType());

            if (otcBalance != null) {
                tv_balance = findViewById(R.id.tv_available_balance);
                // A member with no balance records has nothing to spend.
                OTCCatalogActivity.balance = otcBalance.isEmpty() ? "0.00" : otcBalance.get(0).getBalance().toString();
                tv_balance.setText(UIHelper.getCurrencyFormat(new BigDecimal(OTCCatalogActivity.balance)));
                progressDialog.dismiss();

            } else {
                UIHelper.promptMessage(getString(R.string.error_generic_title), getString(R.string.error_network), OTCCatalogActivity.this, dialog -> {
                    progressDialog.dismiss();
                    finish();
                });
            }

        }
    };

    @Override
    public void refreshViewAt(int position, final String errorMessage) {
        if (errorMessage != null && !this.errorShowing) {
            this.errorShowing = true;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(position);
                }
            });

            UIHelper.promptMessage(getString(R.string.error), TextUtils.isEmpty(errorMessage) ? "" : errorMessage, this, dialog -> {
                OTCCatalogActivity.this.errorShowing = false;
            });
        }
    }

    @Override
    public void itemAdded(final AdapterItem adapterItem,ImageView imageView) {

        if(addItemToCart(adapterItem)) {

                ImageView mAnimationImage = new ImageView(this);
                mAnimationImage.setImageDrawable(imageView.getDrawable());

                int[] badgeLocation = new int[2];
                int[] imageLocation = new int[2];

                tv_badge.getLocationOnScreen(badgeLocation);
                imageView.getLocationOnScreen(imageLocation);


                // Enables the cart button, which onResume leaves disabled while the cart is empty.
                if(User.getInstance().getOtcOrder().getItemsInCart().size() > 0){
                    btnCart.setEnabled(true);
                }

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                lp.leftMargin = imageLocation[0];
                // The top margin puts the copy one image height above the image's top on screen.
                lp.topMargin = imageLocation[1] - layoutParams.height;

                otcFrame.addView(mAnimationImage, lp);

                final ObjectAnimator translationX = ObjectAnimator.ofFloat(mAnimationImage, "translationX", badgeLocation[0] - imageLocation[0]);
                final ObjectAnimator translationY = ObjectAnimator.ofFloat(mAnimationImage, "translationY", badgeLocation[1] - imageLocation[1]);
                final ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimationImage, "alpha", 1.0f, 0.5f);
                final ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(mAnimationImage, PropertyValuesHolder.ofFloat("scaleX", 0.5f), PropertyValuesHolder.ofFloat("scaleY", 0.5f));

                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mAnimationImage.setVisibility(View.GONE);
                        otcFrame.removeView(mAnimationImage);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(scale).with(translationX).with(translationY).with(alpha);
                animatorSet.start();

        }
    }

}
