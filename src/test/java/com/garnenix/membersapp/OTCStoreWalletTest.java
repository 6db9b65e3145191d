/*
 * End-to-end Robolectric tests of the OTC store, the A Tu Mesa payment and the card wallet, run
 * against the StandIn server, whose State records each test can read and edit. setUp starts the
 * app as a user would, signs the first account in, clears the cart held by User and selects the
 * OTC catalog. The cart and the catalog choice are static and survive between tests. Screens are
 * driven by clicks, and the helpers chain them: categories(), then catalog(), add() and
 * checkout(). next() builds each started screen from its intent. waitFor idles the main looper,
 * runs StandIn's services and sleeps until a condition holds, failing after 10 seconds.
 */
package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.ATuMesaPinPadActivity;
import com.garnenix.membersapp.ATuMesaPlaceOrderActivity;
import com.garnenix.membersapp.LoginActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SplashActivity;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.StartApp;
import com.garnenix.membersapp.common.CatalogItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.wallet.ListWalletActivity;
import com.garnenix.membersapp.otc.*;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.State;

/** Issue 10: the OTC store, A Tu Mesa payment and the wallet, driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class OTCStoreWalletTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's data. Tests read records from it to check what the screens posted, and edit it
     * to set stock, balances or providers before the screens load.
     */
    private State state;

    @Before
    public void setUp() {
        // Keeps the state of the server that server() returns, so records can be checked after
        // each flow.
        state = StandIn.server().state();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class)).setup();
        StartApp.awaitStarted(LoginActivity.class);
        PinLockActivity.logout(app);
        // Robolectric does not start manifest content providers, so Picasso's provider is set up
        // by hand before screens load pictures.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        StandIn.signIn("ana.rivera", "Member#101");
        // User is a singleton kept between tests, so a cart left by an earlier test is cleared.
        User.getInstance().setOtcOrder(null);
        // Tests that need the ATM catalog switch this static choice themselves.
        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.OTC_CATALOG;
    }

    // ---- helpers

    private static void waitFor(BooleanSupplier done) { waitFor(done, () -> ""); }

    /**
     * Besides idling, this runs StandIn's queued services on each round, so requests routed
     * through them are answered while waiting. The message supplier is only evaluated on timeout.
     */
    private static void waitFor(BooleanSupplier done, java.util.function.Supplier<String> what) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIn.runServices();
            if (System.currentTimeMillis() > end) fail("timed out " + what.get());
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The activity the app started last, checked by class and built from its intent. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Takes the next intent from the application's queue of started activities, so it must
        // follow the click that starts the screen; an older queued intent fails the class check.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    private int balances() {
        int n = 0;
        // Counts the getOTCBalance broadcasts seen so far. checkout() compares the count before
        // and after building the delivery screen to know that a new balance call has gone through
        // StandIn.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ((StandIn.ACTION_PREFIX + "getOTCBalance").equals(i.getAction())) n++;
        return n;
    }

    /**
     * Returns the intent without building the screen, for checks of the target class only.
     */
    private static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    private static View row(RecyclerView rv, int position) {
        // A 1080 by 20000 pixel layout pass binds every row, so positions further down have a view
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView rv) { return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount(); }

    /** The row whose texts contain text. */
    private static View rowWith(RecyclerView rv, String text) {
        // Rows are matched by their joined texts, so text only has to be a substring of one
        // TextView in the row. The tests pass full item names for that reason.
        for (int i = 0; i < count(rv); i++) if (texts(row(rv, i)).contains(text)) return row(rv, i);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count(rv); i++) all.append(texts(row(rv, i))).append('/');
        // On failure, lists every row's texts separated by '/' to show what the list held.
        throw new AssertionError("no row with " + text + ": " + all);
    }

    private static String texts(View v) {
        // A TextView ends the walk, with its text followed by '|'. Groups are walked depth-first,
        // so a row with a name and a price gives "name|price|" in view order.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static Dialog dialog() {
        // Idles first, so a dialog posted by the last action is already showing.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    private static String dialogText() { return texts(dialog().getWindow().getDecorView()); }

    private static void press(int which) {
        Dialog d = dialog();
        // The dialog may be an androidx or a platform AlertDialog. These classes are unrelated, so
        // each needs its own cast to reach getButton.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * Compares the string form of the field, so numeric and string values match alike. Returns the
     * first matching record, or null.
     */
    private JsonObject record(String name, String key, String value) {
        for (JsonElement e : state.records(name))
            if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** Categories screen of the selected catalog, loaded. */
    private ActivityController<OTCCategoriesActivity> categories() {
        // Waits until the category list exists and has at least one row in its adapter.
        ActivityController<OTCCategoriesActivity> c = Robolectric.buildActivity(OTCCategoriesActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.rv_otc) != null && count(c.get().findViewById(R.id.rv_otc)) > 0);
        return c;
    }

    /** Opens the category row at position (0 = all products); for OTC waits for the balance. */
    private OTCCatalogActivity catalog(OTCCategoriesActivity cats, String category) {
        // The category is found by its row text, not by its position.
        rowWith(cats.findViewById(R.id.rv_otc), category).performClick();
        OTCCatalogActivity cat = next(OTCCatalogActivity.class).get();
        // Only the OTC catalog shows a balance, so for the other catalog the wait is skipped.
        if (OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG)
            waitFor(() -> OTCCatalogActivity.balance != null && ((TextView) cat.findViewById(R.id.tv_available_balance)).getText().length() > 0);
        idle();
        return cat;
    }

    /** Presses + on an item's row plus times, then adds it to the cart. */
    private static void add(OTCCatalogActivity cat, String name, int plus) {
        RecyclerView rv = cat.findViewById(R.id.rv_otc_catalog);
        // Each + press is idled separately so the counter updates before the next press. The
        // counter starts at one, so plus presses give plus + 1 units: add(cat, name, 2) leaves 3,
        // as the badge in otcOrderEndToEnd shows.
        for (int i = 0; i < plus; i++) { rowWith(rv, name).findViewById(R.id.ib_add_items).performClick(); idle(); }
        rowWith(rv, name).findViewById(R.id.btnAddItem).performClick();
        idle();
    }

    /** Cart → checkout → delivery screen with the addresses loaded. */
    private ActivityController<OTCDeliveryActivity> checkout(OTCCatalogActivity cat) {
        // The cart is built through next(), and its checkout click is then read from the cart's
        // own queue.
        cat.findViewById(R.id.btn_go_to_cart).performClick();
        OTCCartActivity cart = next(OTCCartActivity.class).get();
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent i = shadowOf(cart).getNextStartedActivity();
        assertEquals(OTCDeliveryActivity.class.getName(), i.getComponent().getClassName());
        // Balance broadcasts counted before the delivery screen is built. For OTC, waiting for a
        // higher count shows that the delivery screen's own balance call has been made.
        int before = balances();
        ActivityController<OTCDeliveryActivity> d = Robolectric.buildActivity(OTCDeliveryActivity.class, i).setup();
        boolean otc = OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG;
        // At least two addresses must be listed: the home address plus one OTC address in the
        // StandIn data.
        waitFor(() -> count(d.get().findViewById(R.id.rv_addresses)) >= 2 && (!otc || balances() > before));
        idle();
        return d;
    }

    // ---- jobs

    @Test
    public void homeMenusAndHistory() throws Exception {
        // The last order number appearing marks the history as loaded, so the menu clicks below
        // act on a settled screen.
        OTCMainActivity main = Robolectric.buildActivity(OTCMainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.lastOrderTotaltextView)).getText().length() > 0);
        main.findViewById(R.id.menuOTCCatalog).performClick();
        // The catalog and vending-machine menus are only checked for their target class; those
        // screens are not built.
        assertEquals(OTCCategoriesActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.menuOTCVendingMachine).performClick();
        assertEquals(OTCVendingMachineActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.menuOTCHistory).performClick();
        // recreate() destroys and rebuilds the history screen, which must come back with its list
        // of one order.
        ActivityController<OTCHistoryActivity> hc = next(OTCHistoryActivity.class).recreate(); // rotated on the list
        OTCHistoryActivity history = hc.get();
        idle();
        RecyclerView orders = history.findViewById(R.id.orderListRecyclerView);
        // StandIn holds one OTC order for this account.
        assertEquals(1, count(orders));
        row(orders, 0).performClick();
        idle();
        assertTrue(texts(history.findViewById(R.id.content_frame)), texts(history.findViewById(R.id.content_frame)).contains("OTC-7001"));
        for (java.lang.reflect.Field f : com.garnenix.membersapp.otc.fragments.OTCOrderDetailFragment.class.getDeclaredFields()) // a new process: no static state
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) { f.setAccessible(true); f.set(null, null); }
        hc.recreate(); // restored on the order's detail
        // The test passes this step if restoring the screen on the order detail throws nothing.
        idle();

        // Switching the static catalog to ATM makes the next OTCMainActivity show the ATM order
        // and the payment-methods menu.
        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.ATM_CATALOG;
        OTCMainActivity atm = Robolectric.buildActivity(OTCMainActivity.class).setup().get();
        waitFor(() -> ((TextView) atm.findViewById(R.id.lastOrderTotaltextView)).getText().length() > 0);
        assertEquals("ATM-0901", ((TextView) atm.findViewById(R.id.lastOrderTotaltextView)).getText().toString());
        atm.findViewById(R.id.menuPaymentMethods).performClick();
        assertEquals(ListWalletActivity.class.getName(), started(atm).getComponent().getClassName());
        // Tapping the last-order box opens the history on that order, as the detail text checked
        // below shows.
        atm.findViewById(R.id.lastOrderInfoconstraintLayout2).performClick();
        OTCHistoryActivity one = next(OTCHistoryActivity.class).get();
        idle();
        assertTrue(texts(one.findViewById(R.id.content_frame)).contains("ATM-0901"));

        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.OTC_CATALOG; // issue 34 (27): a failed history ends the loading
        User.getInstance().setBeneficiaryProtectedId("bp-unknown"); // answered 404 with an error body
        OTCMainActivity failed = Robolectric.buildActivity(OTCMainActivity.class).setup().get();
        // The progress bar hiding marks the end of loading, and the loading label then shows the
        // generic error string.
        waitFor(() -> failed.findViewById(R.id.loadingHistprogressBar2).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.error), ((TextView) failed.findViewById(R.id.lastOrderLoadingtextView36)).getText().toString());
    }

    /** Categories → items → detail → cart → delivery → submit: the stand-in takes 3 × 8.50 + 1 × 3.99 off the balance (S6). */
    @Test
    public void otcOrderEndToEnd() {
        OTCCategoriesActivity cats = categories().get();
        assertEquals(4, count(cats.findViewById(R.id.rv_otc))); // all products + 3 categories
        // catalog() returns only once the OTC balance is shown, so the balance check below does
        // not race the load.
        OTCCatalogActivity cat = catalog(cats, "Vitamins");
        RecyclerView rv = cat.findViewById(R.id.rv_otc_catalog);
        assertEquals(3, count(rv));
        assertEquals("$150.00", ((TextView) cat.findViewById(R.id.tv_available_balance)).getText().toString());
        add(cat, "Vitamin D3 1000 IU", 2);
        // The badge counts units, not lines: the initial 1 plus 2 presses of + give 3.
        assertEquals("3", ((TextView) cat.findViewById(R.id.tv_badge)).getText().toString());

        rowWith(rv, "Multivitamin 50+").performClick(); // item detail, back with 2 of them
        Intent toDetail = shadowOf(cat).getNextStartedActivity();
        OTCItemDetailActivity detail = Robolectric.buildActivity(OTCItemDetailActivity.class, toDetail).setup().get();
        assertEquals("$12.75", ((TextView) detail.findViewById(R.id.tv_item_price)).getText().toString());
        detail.findViewById(R.id.ib_item_add).performClick();
        detail.findViewById(R.id.btn_item_add_to_cart).performClick();
        // The detail screen's result is handed to the catalog by hand, with the detail's own
        // result intent.
        shadowOf(cat).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        // 3 Vitamin D3 plus 2 Multivitamin 50+ give 5.
        assertEquals("5", ((TextView) cat.findViewById(R.id.tv_badge)).getText().toString());

        cat.findViewById(R.id.btn_go_to_cart).performClick();
        OTCCartActivity cart = next(OTCCartActivity.class).get();
        RecyclerView lines = cart.findViewById(R.id.rv_otc_cart);
        assertEquals(2, count(lines));
        rowWith(lines, "Multivitamin 50+").findViewById(R.id.btnAddItem).performClick(); // remove one line: "yes"
        press(DialogInterface.BUTTON_NEGATIVE);
        // Only the Vitamin D3 line remains.
        assertEquals(1, count(lines));
        // Finishing the cart leaves the order in User, where the next catalog keeps adding to it.
        cart.finish();

        OTCCatalogActivity firstAid = catalog(cats, "First aid");
        add(firstAid, "Adhesive bandages", 0);
        // The kept 3 Vitamin D3 plus 1 pack of bandages give 4, which shows the cart carried over
        // between categories.
        assertEquals("4", ((TextView) firstAid.findViewById(R.id.tv_badge)).getText().toString());

        ActivityController<OTCDeliveryActivity> d = checkout(firstAid);
        d.get().findViewById(R.id.placeorderbutton).performClick();
        // The submission goes through a StandIn service, so the services are run before waiting
        // for its broadcast.
        StandIn.runServices();
        StandIn.awaitBroadcast("submitOTCOrder");
        idle();
        Intent receipt = shadowOf(d.get()).getNextStartedActivity();
        // If no receipt screen started, the failure message shows the text of the dialog shown
        // instead.
        assertNotNull("no receipt: " + dialogText(), receipt);
        assertEquals(OTCOrderDetailActivity.class.getName(), receipt.getComponent().getClassName());
        OTCOrderDetailActivity r = Robolectric.buildActivity(OTCOrderDetailActivity.class, receipt).setup().get();
        // Only the order number's prefix is compared.
        assertTrue(((TextView) r.findViewById(R.id.orderNumberTextView)).getText().toString().contains("OTC-50101-"));
        // 3 × 8.50 + 3.99 = 29.49, and 150.00 − 29.49 = 120.51. BigDecimal equality also compares
        // scale, so the stored value must have two decimals.
        assertEquals(new java.math.BigDecimal("120.51"), record("otcBalances", "beneficiaryProtectedId", "bp-7f3a91c2").get("balance").getAsBigDecimal());

        OTCMainActivity main = Robolectric.buildActivity(OTCMainActivity.class).setup().get(); // the new order is the last one
        waitFor(() -> ((TextView) main.findViewById(R.id.lastOrderTotaltextView)).getText().toString().startsWith("OTC-50101-"));
        main.findViewById(R.id.lastOrderInfoconstraintLayout2).performClick();
        OTCHistoryActivity last = next(OTCHistoryActivity.class).get();
        idle();
        // $29.49 is the subtotal of the three Vitamin D3 and the pack of bandages, the same amount
        // taken off the balance above.
        assertEquals("$29.49", ((TextView) last.findViewById(R.id.tv_subtotal)).getText().toString());
        assertEquals("101 Calle Sol", ((TextView) last.findViewById(R.id.orderAddr1DetailtextView48)).getText().toString());
    }

    /** S2: searching from the categories screen filters every category of this catalog. */
    @Test
    public void searchFromCategories() {
        ActivityController<OTCCategoriesActivity> c = categories();
        // The options menu is read from the shadow. Submitting the query on its SearchView starts
        // a catalog screen with the search.
        android.view.Menu menu = shadowOf(c.get()).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.search_menu).getActionView()).setQuery("vitamin", true);
        // The catalog is built from the intent the categories screen started.
        OTCCatalogActivity found = Robolectric.buildActivity(OTCCatalogActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // Waits on the static balance, as catalog() does, before reading the rows.
        waitFor(() -> OTCCatalogActivity.balance != null);
        idle();
        String shown = "";
        RecyclerView rv = found.findViewById(R.id.rv_otc_catalog);
        for (int i = 0; i < count(rv); i++) shown += texts(row(rv, i));
        // "Vitamin D3 1000 IU" and "Multivitamin 50+" both match the lower-case query, so the
        // search has to ignore case. Ibuprofen has no match and must be filtered out.
        assertTrue(shown, shown.contains("Vitamin D3 1000 IU") && shown.contains("Multivitamin 50+"));
        assertFalse(shown, shown.contains("Ibuprofen"));
    }

    /** Issue 34 (16, 38): a row rebound while its counter has focus shows and edits its new item only. */
    @Test
    public void catalogRowReboundWithFocus() {
        // Walks the first provider's first catalog to its second category's second item and blanks
        // its image URL, so that item has no picture to load.
        state.records("otcProviders").get(0).getAsJsonObject().getAsJsonArray("catalog").get(0).getAsJsonObject().getAsJsonArray("categories")
                .get(1).getAsJsonObject().getAsJsonArray("items").get(1).getAsJsonObject().addProperty("imageUrl", ""); // Multivitamin 50+
        RecyclerView rv = catalog(categories().get(), "Vitamins").findViewById(R.id.rv_otc_catalog);
        // Both views belong to the Vitamin D3 row as it was first bound.
        TextView counter = rowWith(rv, "Vitamin D3 1000 IU").findViewById(R.id.et_item_counter);
        android.widget.ImageView picture = rowWith(rv, "Vitamin D3 1000 IU").findViewById(R.id.imgItem);
        picture.setImageBitmap(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)); // its picture arrived
        // Kept so the test can check by identity that rebinding replaces the earlier item's
        // picture.
        Object vitaminD3 = picture.getDrawable();
        // The holder is rebound while its counter has focus.
        counter.requestFocus();
        RecyclerView.Adapter a = rv.getAdapter();
        a.bindViewHolder(rv.findContainingViewHolder(counter), 2); // recycled for Multivitamin 50+
        // The old picture must not stay on a row that now shows an item whose image URL is empty.
        assertFalse(vitaminD3 == picture.getDrawable());
        // Typing into the rebound row must change only the item at position 2.
        counter.setText("2");
        // A fresh holder bound to position 1 must still show 1, and bound to position 2 must show
        // the 2 just typed.
        RecyclerView.ViewHolder other = a.createViewHolder(rv, a.getItemViewType(1));
        a.bindViewHolder(other, 1);
        assertEquals("1", ((TextView) other.itemView.findViewById(R.id.et_item_counter)).getText().toString());
        a.bindViewHolder(other, 2);
        assertEquals("2", ((TextView) other.itemView.findViewById(R.id.et_item_counter)).getText().toString());
    }

    /** Issue 34 (16, 38 in the cart): an item without a picture is listed; a row rebound while its counter has focus edits its new item only. */
    @Test
    public void cartRowReboundWithFocus() {
        OTCCatalogActivity cat = catalog(categories().get(), "Vitamins");
        add(cat, "Vitamin D3 1000 IU", 0);
        add(cat, "Multivitamin 50+", 0);
        // items is the list held in User's order, so this list reflects the edits made on the cart
        // screen.
        java.util.List<CatalogItem> items = User.getInstance().getOtcOrder().getItemsInCart();
        // Blanks the second item's image URL so the cart lists an item without a picture.
        items.get(1).setImageUrl("");
        cat.findViewById(R.id.btn_go_to_cart).performClick();
        RecyclerView rv = next(OTCCartActivity.class).get().findViewById(R.id.rv_otc_cart);
        TextView counter = row(rv, 0).findViewById(R.id.et_item_counter);
        counter.requestFocus();
        rv.getAdapter().bindViewHolder(rv.findContainingViewHolder(counter), 1); // recycled for Multivitamin 50+
        // Typing 2 into the rebound row must update only the second cart item and leave the first
        // at 1.
        counter.setText("2");
        assertEquals("1", items.get(0).getQuantityForCounterDisplay());
        assertEquals("2", items.get(1).getQuantityForCounterDisplay());
    }

    /** Issue 34 (21 in the catalog): a member without balance records browses with nothing to spend. */
    @Test
    public void catalogWithoutBalanceRecords() {
        // Removes the member's balance record from StandIn before any screen asks for it.
        state.records("otcBalances").remove(0);
        OTCCategoriesActivity cats = categories().get();
        catalog(cats, "Vitamins");
        OTCCatalogActivity again = catalog(cats, "Vitamins"); // resumes with the cached, empty list
        // With no balance record, the shown balance falls back to $0.00.
        assertEquals("$0.00", ((TextView) again.findViewById(R.id.tv_available_balance)).getText().toString());
    }

    /** Issue 34 (41): an item back from the detail screen reaches a catalog recreated meanwhile, before it resumes. */
    @Test
    public void detailResultReachesARecreatedCatalog() {
        rowWith(categories().get().findViewById(R.id.rv_otc), "Vitamins").performClick();
        // create().start() without resume, so the result reaches a catalog that has not resumed
        // yet.
        OTCCatalogActivity cat = Robolectric.buildActivity(OTCCatalogActivity.class, shadowOf(app).getNextStartedActivity()).create().start().get();
        // Selecting an item makes the catalog start the detail screen, whose intent receiveResult
        // below needs.
        cat.itemSelected(new CatalogItem());
        // The static balance is set directly, as no load is awaited in this test.
        OTCCatalogActivity.balance = "150.00";
        // The result carries the item as JSON with quantity 2, which the badge must then show.
        shadowOf(cat).receiveResult(shadowOf(cat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(OTCItemDetailActivity.INTENT_EXTRA_OTC_CATALOG_ITEM,
                "{\"itemId\":5102,\"itemCode\":\"OTC-5102\",\"name\":\"Multivitamin 50+\",\"msrp\":12.75,\"quantity\":2,\"stockQty\":12}"));
        assertEquals("2", ((TextView) cat.findViewById(R.id.tv_badge)).getText().toString());
    }

    /** Issue 34 (20): with no providers the categories screen shows the error and closes with it. */
    @Test
    public void noProvidersShowTheError() {
        // Empties the provider list, so the categories call has no catalog to return.
        state.records("otcProviders").asList().clear();
        OTCCategoriesActivity cats = Robolectric.buildActivity(OTCCategoriesActivity.class).setup().get();
        // The network-error dialog must appear, and dismissing it must finish the screen.
        waitFor(() -> dialogText().contains(app.getString(R.string.error_network)));
        dialog().dismiss();
        idle();
        assertTrue(cats.isFinishing());
    }

    /** Issue 34 (19, 40, 55): no checkout for an empty cart or one with an item out of stock, even before a total. */
    @Test
    public void cartChecksOutOnlyItemsInStock() {
        OTCOrder order = new OTCOrder(); // no list, no total
        User.getInstance().setOtcOrder(order);
        User.getInstance().setOtcCatalogBalance(new java.util.ArrayList<>()); // no balance records (21)
        // With an empty cart the checkout button is disabled.
        assertFalse(Robolectric.buildActivity(OTCCartActivity.class).setup().get().findViewById(R.id.btn_checkout).isEnabled());
        // stockQty 0 makes this item out of stock.
        order.getItemsInCart().add(new Gson().fromJson("{\"itemId\":5003,\"itemCode\":\"OTC-5003\",\"name\":\"Pain relief gel\",\"msrp\":4.5,\"quantity\":1,\"stockQty\":0}", CatalogItem.class));
        // With no total, the checkout state must not depend on a computed total.
        order.setTotal(null);
        OTCCartActivity cart = Robolectric.buildActivity(OTCCartActivity.class).setup().get();
        assertFalse(cart.findViewById(R.id.btn_checkout).isEnabled());
        assertEquals(View.VISIBLE, cart.tv_out_of_stock.getVisibility());
    }

    @Test
    public void quantityPastStockAndOrderPastBalanceAreRefused() {
        OTCCatalogActivity cat = catalog(categories().get(), "Pain relief"); // ibuprofen stock 3
        RecyclerView rv = cat.findViewById(R.id.rv_otc_catalog);
        // Three presses would take the counter from 1 to 4, past the stock of 3. The dialog names
        // the stock and the counter stops at 3.
        for (int i = 0; i < 3; i++) { rowWith(rv, "Ibuprofen 200 mg").findViewById(R.id.ib_add_items).performClick(); idle(); }
        assertTrue(dialogText(), dialogText().contains("3"));
        assertEquals("3", ((TextView) rowWith(rv, "Ibuprofen 200 mg").findViewById(R.id.et_item_counter)).getText().toString());
        dialog().dismiss();

        OTCCatalogActivity firstAid = catalog(categories().get(), "First aid"); // 4 × 49.99 > 150
        // 3 presses give 4 units, and 4 × 49.99 = 199.96 is more than the 150.00 balance. Adding
        // is refused, the badge stays 0 and no order is created.
        add(firstAid, "Blood pressure monitor", 3);
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.otc_insufficient_balance)));
        assertEquals("0", ((TextView) firstAid.findViewById(R.id.tv_badge)).getText().toString());
        assertEquals(null, User.getInstance().getOtcOrder());
    }

    /** An item added again replaces its line and its lookup; stock sold down after checkout gives each refused item its own count. */
    @Test
    public void cartItemAddedAgainAndOrderPastStock() {
        OTCOrder o = new OTCOrder();
        o.setItemsInCart(new java.util.ArrayList<>());
        // Two items share id 7, with quantities 1 and then 3. The second replaces the first, so
        // the lookup returns 3, not 4.
        for (int q : new int[]{1, 3}) { CatalogItem c = new CatalogItem(); c.setItemId(7); c.setQuantity(q); o.addItemToCart(c); }
        assertEquals(3, o.getItemFromCart(7).getQuantity());

        OTCCatalogActivity cat = catalog(categories().get(), "First aid");
        // One press each, so each line holds 2 units.
        add(cat, "Adhesive bandages", 1);
        add(cat, "Digital thermometer", 1);
        ActivityController<OTCDeliveryActivity> d = checkout(cat);
        // Every item of the first catalog is set to stock 1 after checkout, so the submission
        // finds both 2-unit lines over stock.
        for (JsonElement g : state.records("otcProviders").get(0).getAsJsonObject().getAsJsonArray("catalog").get(0).getAsJsonObject().getAsJsonArray("categories"))
            for (JsonElement it : g.getAsJsonObject().getAsJsonArray("items")) it.getAsJsonObject().addProperty("stockQty", 1); // sold down meanwhile
        d.get().findViewById(R.id.placeorderbutton).performClick();
        StandIn.awaitBroadcast("submitOTCOrder");
        // After the refusal dialog is accepted, the delivery screen finishes and each cart item
        // carries the stock of 1 sent back.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.get().isFinishing());
        for (CatalogItem c : User.getInstance().getOtcOrder().getItemsInCart()) assertEquals(c.getName(), 1, c.getStockQty());
    }

    @Test
    public void addressPastTheLimitIsRefused() {
        OTCCatalogActivity cat = catalog(categories().get(), "First aid");
        add(cat, "Adhesive bandages", 0);
        ActivityController<OTCDeliveryActivity> d = checkout(cat);
        RecyclerView rv = d.get().findViewById(R.id.rv_addresses);
        assertEquals(2, count(rv)); // home address + one OTC address, limit 2
        d.get().findViewById(R.id.addAddressButton).performClick();
        // The address form opens as a dialog; the wait lasts until that dialog is the latest one
        // and has its fields.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.address1editText) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.address1editText)).setText("9 Calle Mar");
        ((TextView) form.findViewById(R.id.zipCodeeditText4)).setText("00909");
        ((TextView) form.findViewById(R.id.primaryPhoneeditText5)).setText("7875550199");
        // Saving adds a third address to the list.
        form.findViewById(R.id.saveAddressbutton).performClick();
        waitFor(() -> count(rv) == 3);
        d.get().findViewById(R.id.addAddressButton).performClick();
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.otc_max_number_addresses_error)));
    }

    /** A Tu Mesa: order detail with taxes; a card pays on the external checkout page (unpaid); the family card
     *  on the PIN pad (its page names the transaction and amount): unpaid, then paid by the billing service. */
    @Test
    public void aTuMesaPaymentBothOutcomes() throws Exception {
        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.ATM_CATALOG;
        // The ATM catalog's all-products row is titled by a string resource, so it is matched
        // through getString.
        OTCCatalogActivity cat = catalog(categories().get(), app.getString(R.string.all_products_a_tu_mesa));
        add(cat, "Rice and beans", 1); // 2 × 6.50
        add(cat, "Chicken soup", 0);   // 1 × 5.25
        ActivityController<OTCDeliveryActivity> d = checkout(cat);
        d.get().findViewById(R.id.placeorderbutton).performClick();
        ActivityController<ATuMesaPlaceOrderActivity> place = Robolectric.buildActivity(ATuMesaPlaceOrderActivity.class, shadowOf(d.get()).getNextStartedActivity()).setup();
        TextView total = place.get().findViewById(R.id.tv_total);
        // 2 × 6.50 + 5.25 = 18.25, and 18.25 × 1.115 = 20.34875, shown as $20.35.
        waitFor(() -> total.getText().toString().equals("$20.35")); // 18.25 + 10.5 % + 1 %
        // Completing the order stays disabled until a payment method is chosen.
        assertFalse(place.get().findViewById(R.id.btn_complete_order).isEnabled());

        // The first card pays through an external checkout page opened with a VIEW intent, and its
        // payment record stays PENDING.
        Intent checkout = pay(place, R.id.btn_select_payment_method, 0); // card 1111
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertTrue(checkout.getDataString(), checkout.getDataString().endsWith("/payment/checkout/100001"));
        assertEquals("PENDING", state.records("payments").get(0).getAsJsonObject().get("status").getAsString());
        // Position 2 is the family card, which opens the PIN pad screen instead.
        ATuMesaPinPadActivity pad = Robolectric.buildActivity(ATuMesaPinPadActivity.class, pay(place, R.id.ll_selected_method, 2)).setup().get();
        WebView web = pad.findViewById(R.id.web_view);
        // The URL loaded into the web view is fetched over HTTP to check that the page names the
        // second transaction and its total.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("Transaction 100002: 20.35"));

        // Feeds the pad the redirect carrying an approval code. Without billing approval the
        // payment stays PENDING and the pad does not set result code 1000.
        approvalCode(web, "A1");
        waitFor(() -> dialogText().contains("Payment pending"));
        assertEquals("PENDING", state.records("payments").get(1).getAsJsonObject().get("status").getAsString());
        assertFalse(shadowOf(pad).getResultCode() == 1000);

        state.records("billingApproves").add(new JsonObject()); // test code only: the billing service approves
        // Clears the pending dialog so the wait below sees only the next one.
        ShadowDialog.reset();
        approvalCode(web, "A2");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("Payment approved"));
        dialog().dismiss();
        idle();
        // Result code 1000 is set once the payment is approved, and the cart is emptied
        // afterwards.
        assertEquals(1000, shadowOf(pad).getResultCode());
        assertEquals("PAID", state.records("payments").get(1).getAsJsonObject().get("status").getAsString());
        assertTrue(User.getInstance().getOtcOrder().getItemsInCart().isEmpty());
    }

    /** Opens the wallet with the button, picks the card at position, completes the order; the page opened to pay. */
    private Intent pay(ActivityController<ATuMesaPlaceOrderActivity> place, int button, int position) {
        place.get().findViewById(button).performClick();
        ListWalletActivity wallet = next(ListWalletActivity.class).get();
        RecyclerView cards = wallet.findViewById(R.id.lst_wallet);
        waitFor(() -> count(cards) == 3); // two cards + family card
        row(cards, position).findViewById(R.id.cardView).performClick();
        // Picking a card closes the wallet, and the order screen is then paused and resumed as on
        // return from it.
        assertTrue(wallet.isFinishing());
        place.pause().resume();
        waitFor(() -> place.get().findViewById(R.id.btn_complete_order).isEnabled());
        place.get().findViewById(R.id.btn_complete_order).performClick();
        // Confirms the order in its dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = null;
        long end = System.currentTimeMillis() + 10_000;
        // Polls the order screen's queue for up to 10 seconds, idling each round, for the page or
        // screen opened to pay.
        while (next == null && System.currentTimeMillis() < end) { idle(); next = shadowOf(place.get()).getNextStartedActivity(); }
        assertNotNull(next);
        return next;
    }

    private static void approvalCode(WebView web, String code) {
        // The URL the pad page would navigate to, carrying the code as the apprCode query
        // parameter.
        Uri url = Uri.parse("http://127.0.0.1/pinpad/done?apprCode=" + code);
        // The client's shouldOverrideUrlLoading is called directly, as a navigation in a WebView
        // would call it. The request describes only this URL as a main-frame GET.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
    }

    /** Wallet management: the list, delete of a card by its id and type (S13). */
    @Test
    public void walletListsAndDeletesCards() {
        ListWalletActivity wallet = Robolectric.buildActivity(ListWalletActivity.class).setup().get();
        RecyclerView cards = wallet.findViewById(R.id.lst_wallet);
        // On timeout, the failure reports the row count and any dialog text.
        waitFor(() -> count(cards) == 2, () -> count(cards) + " cards " + (ShadowDialog.getLatestDialog() == null ? "" : dialogText()));
        assertTrue(texts(row(cards, 0)) + texts(row(cards, 1)), (texts(row(cards, 0)) + texts(row(cards, 1))).contains("4444"));
        // Clicking the card asks to delete it, and the positive button confirms.
        rowWith(cards, "4444").findViewById(R.id.cardView).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(cards) == 1);
        // The deleted card's record must be gone from StandIn.
        assertNull(record("wallets", "walletId", "w-0002"));
        assertTrue(texts(row(cards, 0)).contains("1111"));
    }

    /** Wallet add: a scanned VISA card, then the holder and billing address; posted to api/wallet/add and listed. */
    @Test
    public void walletAddsAScannedCard() {
        ActivityController<ListWalletActivity> list = Robolectric.buildActivity(ListWalletActivity.class).setup();
        RecyclerView cards = list.get().findViewById(R.id.lst_wallet);
        waitFor(() -> count(cards) == 2);
        // The add button sits in the action bar's custom view.
        list.get().getSupportActionBar().getCustomView().findViewById(R.id.profile_ab_action).performClick();
        com.garnenix.membersapp.wallet.NewWalletActivity step1 = next(com.garnenix.membersapp.wallet.NewWalletActivity.class).get();
        android.widget.Spinner logos = step1.findViewById(R.id.spinner_credit_card_logos);
        logos.setSelection(3); // ATH: no CVC field, so the scanned CVC stays out of it
        idle();
        step1.findViewById(R.id.btn_scan_card).performClick();
        // The scan is started for a result, and its intent is reused to feed the scan back.
        Intent toScan = shadowOf(step1).getNextStartedActivityForResult().intent;
        assertEquals(io.card.payment.CardIOActivity.class.getName(), toScan.getComponent().getClassName());
        // A scanned card with number, expiry and CVV, built by hand and returned as the scan
        // result.
        io.card.payment.CreditCard card = new io.card.payment.CreditCard();
        card.cardNumber = "4012888888881881";
        card.expiryMonth = 7;
        card.expiryYear = 2030;
        card.cvv = "123";
        shadowOf(step1).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT, card));
        idle();
        // With ATH chosen, the CVC field stays empty.
        assertEquals("", ((TextView) step1.findViewById(R.id.edt_card_cvc)).getText().toString());
        assertTrue(step1.findViewById(R.id.btn_confirm_action).isEnabled());
        // VISA is selected and the same scan is delivered again, to fill the fields for that card
        // type.
        logos.setSelection(1); // VISA
        idle();
        shadowOf(step1).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT, card));
        idle();
        // The month is padded to two digits: 7 and 2030 give 07/2030.
        assertEquals("07/2030", ((TextView) step1.findViewById(R.id.edt_card_expiration)).getText().toString());
        assertTrue(step1.findViewById(R.id.btn_confirm_action).isEnabled());
        step1.findViewById(R.id.btn_confirm_action).performClick();
        Intent toAddress = shadowOf(step1).getNextStartedActivityForResult().intent;
        com.garnenix.membersapp.wallet.NewAddressWalletActivity step2 = Robolectric.buildActivity(com.garnenix.membersapp.wallet.NewAddressWalletActivity.class, toAddress).setup().get();
        ((TextView) step2.findViewById(R.id.edt_first_name)).setText("Ana");
        ((TextView) step2.findViewById(R.id.edt_last_name)).setText("Rivera");
        ((TextView) step2.findViewById(R.id.edt_billing_address)).setText("12 Calle Sol");
        ((TextView) step2.findViewById(R.id.edt_billing_zip_code)).setText("00901");
        step2.findViewById(R.id.btn_save_wallet).performClick();
        waitFor(step2::isFinishing);
        // The address step's result code is passed back to the first step, which then finishes.
        shadowOf(step1).receiveResult(toAddress, shadowOf(step2).getResultCode(), null);
        assertTrue(step1.isFinishing());
        // The record is found by the last four digits of the scanned number, 4012888888881881
        // giving 1881.
        JsonObject added = record("wallets", "lastCardNumbers", "1881");
        // The stored card type and the zero-padded month are checked.
        assertEquals(2, added.get("cardType").getAsInt());
        assertEquals("07", added.get("expirationMonth").getAsString());
        // Pausing and resuming the list makes it show three rows, the new card included.
        list.pause().resume();
        waitFor(() -> count(cards) == 3);
        assertNotNull(rowWith(cards, "1881"));
    }

    /** QR without login: Login's QR button (settings 101) → member id and birth date → the vending PIN and QR; a wrong date is refused. */
    @Test
    public void qrCodeWithoutLogin() {
        com.garnenix.membersapp.common.RestApiManager.setUserToken(null); // no session: the client token alone
        // Drops the signed-in user so the flow runs as if no one had logged in.
        User.clearInstance();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_otc_qr_code).getVisibility());
        login.findViewById(R.id.btn_otc_qr_code).performClick();
        UserValidationActivity v = next(UserValidationActivity.class).get();
        assertNull(v.findViewById(R.id.pinlock_title)); // not covered by the PIN pad
        ((TextView) v.findViewById(R.id.edt_member_id)).setText("M10000101");
        ((TextView) v.findViewById(R.id.edt_birth_date)).setText("03/15/1952");
        // Clears older dialogs so the wait below sees the validation's own dialog.
        ShadowDialog.reset();
        v.findViewById(R.id.btn_validate_member).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A wrong birth date gives the mismatch message and creates no authorization code.
        assertTrue(dialogText(), dialogText().contains("do not match the plan's records"));
        assertEquals(0, state.records("authCodes").size());
        dialog().dismiss();

        ((TextView) v.findViewById(R.id.edt_birth_date)).setText("03/14/1952");
        v.findViewById(R.id.btn_validate_member).performClick();
        TextView pin = v.findViewById(R.id.tv_pin_code);
        // The matching date shows the PIN and hides the form. The PIN equals the authorization
        // code StandIn stored for the member's protected id.
        waitFor(() -> pin.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.ll_member_validation).getVisibility());
        assertEquals("bp-7f3a91c2", record("authCodes", "authorizationCode", pin.getText().toString()).get("beneficiaryProtectedId").getAsString());
        assertNotNull(((android.widget.ImageView) v.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    /** Vending machine: a new code deletes the previous one on the server first. */
    @Test
    public void vendingMachineReplacesItsCode() {
        state.records("otcBalances").remove(0); // issue 34 (21): a member without balance records
        OTCVendingMachineActivity vm = Robolectric.buildActivity(OTCVendingMachineActivity.class).setup().get();
        TextView pin = vm.findViewById(R.id.tv_pin_code);
        waitFor(() -> pin.getVisibility() == View.VISIBLE);
        String first = pin.getText().toString();
        assertNotNull(record("authCodes", "authorizationCode", first));
        // Regenerating must delete the first code's record and store the new one, leaving exactly
        // one record.
        vm.findViewById(R.id.btn_regenerate_code).performClick();
        waitFor(() -> !pin.getText().toString().equals(first));
        assertNull(record("authCodes", "authorizationCode", first));
        assertNotNull(record("authCodes", "authorizationCode", pin.getText().toString()));
        assertEquals(1, state.records("authCodes").size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the balance's answer closes the progress dialog
        // Without balance records, the label shows the no-balance text.
        assertEquals(app.getString(R.string.current_balance) + ": " + app.getString(R.string.no_balance_available),
                ((TextView) vm.findViewById(R.id.tv_current_balance)).getText().toString());
    }

    /**
     * A local wrapper lets assertNull be called like the statically imported asserts.
     */
    private static void assertNull(Object o) { org.junit.Assert.assertNull(o); }
}
