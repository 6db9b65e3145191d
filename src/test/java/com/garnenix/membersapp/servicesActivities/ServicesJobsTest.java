/*
 * Robolectric tests for each job reachable from ServicesHomeActivity, run against the server that
 * StandIn starts. The helpers chain: services signs in and builds the hub, and tap clicks a menu
 * entry by its id. after waits for a request's broadcast and hands over to open, which builds the
 * screen the hub started. waitFor polls the main looper, with a 10 s limit, for work done on other
 * threads. The tests cover the EOB PDF, expense cards and their chart arcs, pre-authorizations,
 * OTC balance, contacts and the dialog rows of two hub requests. The last test edits the server's
 * member state to switch a feature off.
 */
package com.garnenix.membersapp.servicesActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.handlers.ActionGetGlobalSettingsHandler;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.common.responses.ConfigurationParameter;
import com.garnenix.membersapp.network.RestAPIClient;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Issue 7: each plan-services job from ServicesHomeActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can change member features in the running server's state.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Sign-in comes first because the hub reads the features while it is being set up.
     */
    private ServicesHomeActivity services(String username, String password) {
        StandIn.signIn(username, password);
        return Robolectric.buildActivity(ServicesHomeActivity.class).setup().get();
    }

    private static List<String> ids(ServicesHomeActivity services) {
        ListView menu = services.findViewById(R.id.list_menu_services_home);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) ids.add(((MenuItem) menu.getAdapter().getItem(i)).getId());
        return ids;
    }

    /**
     * Asserts the entry exists, with the id as message. A row view from the adapter is passed
     * instead of a child of the list, so the list needs no layout.
     */
    private static void tap(ServicesHomeActivity services, String id) {
        ListView menu = services.findViewById(R.id.list_menu_services_home);
        int i = ids(services).indexOf(id);
        assertTrue(id, i >= 0);
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
    }

    /** Builds the next started activity, which must be screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // Idling first lets a start posted by a receiver happen before the next started activity
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private <T extends Activity> T after(String action, Class<T> screen) {
        // Expects result 28, as every successful request here does, before building the screen it
        // leads to.
        assertEquals(28, StandIn.awaitBroadcast(action).getIntExtra("result", -1));
        return open(screen);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass idles the main looper, checks the 10 s limit and sleeps 20 ms, so network and
        // rendering threads can finish.
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than dropped.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eobDocumentShowsAsPdfFullScreenSharedAndDownloaded() throws Exception {
        ServicesHomeActivity services = services("ana.rivera", "Member#101");
        tap(services, "services_eob");
        EOBActivity eobs = after("getEOB", EOBActivity.class);
        ListView list = eobs.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Opens the second of the three EOBs.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EOBDocumentActivity doc = after("getEOBDoc", EOBDocumentActivity.class);
        PDFView pdf = doc.findViewById(R.id.pdfView);
        // The PDF loads off the main thread, and the view turns visible only once it has loaded.
        waitFor(() -> pdf.getVisibility() == View.VISIBLE);
        assertTrue(pdf.getPageCount() >= 1);
        assertEquals(doc.getString(R.string.title_eob_document), text(doc.getWindow().getDecorView(), R.id.eob_actionbar_title));

        // Fullscreen hides the action bar and the secondary bar, and the exit button brings both
        // back.
        doc.findViewById(R.id.eob_actionbar_fullscreen).performClick();
        assertFalse(doc.getSupportActionBar().isShowing());
        assertEquals(View.GONE, doc.findViewById(R.id.eob_secondary_actionbar).getVisibility());
        doc.findViewById(R.id.eob_exit_fullscreen).performClick();
        // Idling 250 ms lets the delayed restore run before the bars are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(doc.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, doc.findViewById(R.id.eob_secondary_actionbar).getVisibility());
        assertEquals(View.GONE, doc.findViewById(R.id.eob_exit_fullscreen).getVisibility());

        doc.findViewById(R.id.eob_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser that wraps a send intent typed application/pdf with the
        // file as its stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // ISO-8859-1 maps each byte to one char, so the file's header can be compared as text.
        assertTrue(new String(Files.readAllBytes(shared.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        shadowOf(doc).receiveResult(chooser, Activity.RESULT_OK, null);
        // Returning from the chooser deletes the temporary copy.
        assertFalse(shared.exists()); // the shared copy goes once the chooser returns

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // With a file where the Downloads directory should be, saving fails. No progress dialog
        // may be left open, and an alert must be showing.
        assertTrue(downloads.delete() && downloads.createNewFile()); // a file where Downloads goes: the save fails
        doc.findViewById(R.id.eob_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The real directory is restored, so the second download succeeds.
        downloads.delete();
        downloads.mkdirs();
        doc.findViewById(R.id.eob_download).performClick();
        assertEquals(doc.getString(R.string.eob_download_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File[] saved = downloads.listFiles();
        // Exactly one file is saved, and it holds the EOB's claim number.
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "ISO-8859-1").contains("CLM-2026-000987"));

        // Removing every cached PDF leaves sharing with nothing to send, and it must start no
        // activity.
        for (File pdfFile : doc.getCacheDir().listFiles((dir, name) -> name.endsWith(".pdf"))) pdfFile.delete();
        doc.findViewById(R.id.eob_share).performClick(); // its copy is gone: nothing to share, no crash
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deductibleTrackingDrawsTheBalancesTheFormatsAndFeaturesAllow() {
        ServicesHomeActivity services = services("ana.rivera", "Member#101");
        // BALANCES_FORMATS_JSON comes with the global settings ("103"), as the start screen asks them.
        new RestAPIClient(new RestApiClientInt<List<ConfigurationParameter>>() {
            public void response(List<ConfigurationParameter> r) { new ActionGetGlobalSettingsHandler(app).processGlobalSettings(r); }
            public void failure() { fail(); }
            public void failure(List<ConfigurationParameter> r) { fail(); }
        }, app).getConfigurations("103");
        // Waits until at least one product format is stored.
        waitFor(() -> !Helper.getProductBalancesFormat(app).getProductFormats().isEmpty());

        tap(services, "services_deductible_tracking");
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<DeductibleTrackingActivity> controller = Robolectric.buildActivity(DeductibleTrackingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(28, StandIn.awaitBroadcast("getMyExpensesSummary").getIntExtra("result", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the summary arrives, the loading dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView cards = controller.get().findViewById(R.id.rv_my_expenses);
        // A tall exact size binds every card, so each position has a view holder to read.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 20000);
        // moop through its own feature (15072); dental through its format (feature 15086); the OTC
        // format's balance only while it is open; pharmacy and vision have no format.
        View moop = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.copay_expenses), text(moop, R.id.tv_title));
        assertEquals("$3,400.00", text(moop, R.id.limit_value));
        assertEquals("$305.00", text(moop, R.id.my_expenses_value));
        // The percent is truncated: 305 / 3400 ≈ 8.97 %, shown as 8%.
        assertEquals("8%", text(moop, R.id.donut_percent)); // 305 of 3400 used
        View dental = cards.findViewHolderForAdapterPosition(cards.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Dental", text(dental, R.id.tv_title));
        // The dental card shows a dollar amount where the other cards show a percent.
        assertEquals("$1,405.00", text(dental, R.id.donut_percent));
        cards.getAdapter().notifyDataSetChanged(); // the cards are bound again
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 20000);
        List<Float> sweeps = new ArrayList<>();
        // The canvas subclass records each arc's sweep instead of drawing it.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.donut_chart).draw(new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)) {
            @Override public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) { sweeps.add(sweep); }
        });
        // Two arcs are drawn after rebinding, 331.2° left and 28.8° used, so rebinding adds no
        // extra arcs.
        assertEquals(List.of(360 * 92 / 100f, 360 * 8 / 100f), sweeps); // moop's 92% left and 8% used, once
        // The OTC card appears only while its format's balance is open, so the count is 2 or 3.
        assertTrue(cards.getAdapter().getItemCount() == 2 || cards.getAdapter().getItemCount() == 3);
        if (cards.getAdapter().getItemCount() == 3) {
            assertEquals("OTC", text(cards.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title));
        }

        // A failed summary, with none loaded before, shows its reason instead of a list.
        User.getInstance().getBeneficiary().setMyExpensesSummary(null);
        // The stored summary is cleared first, so the failure broadcast with result 8 has no
        // earlier list to fall back on.
        app.sendBroadcast(new Intent(StandIn.ACTION_PREFIX + "getMyExpensesSummary").putExtra("result", 8).putExtra("fail-reasons", "Summary down"));
        shadowOf(Looper.getMainLooper()).idle();
        // The failure reason is shown in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().stop().destroy(); // its receiver goes with it (the mend)
        // After destroy, no receiver for the summary broadcast may remain.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(StandIn.ACTION_PREFIX + "getMyExpensesSummary")).isEmpty());
    }

    @Test
    public void preAuthorizationsExpandOneAtATime() {
        ServicesHomeActivity services = services("ana.rivera", "Member#101");
        tap(services, "services_preauthorizations");
        PreauthorizationActivity preAuths = after("getPreAuth", PreauthorizationActivity.class);
        ExpandableListView list = preAuths.findViewById(R.id.preAuthListView);
        // The member has three pre-authorizations.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(text(list.getExpandableListAdapter().getGroupView(i, false, null, list), R.id.row_title));
        // A pre-authorization without a service type is titled by its number alone.
        assertTrue(titles.toString(), titles.contains("PA-26-0002")); // no service type: the number alone
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);
        // Expanding group 0 shifts the rows below it, so group 1's flat position must be computed.
        int second = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.performItemClick(null, second, 1);
        assertTrue(list.isGroupExpanded(1));
        // Opening the second group closes the first, so at most one is expanded.
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void otcBalanceShowsItsChartAndPurchases() {
        ServicesHomeActivity services = services("ana.rivera", "Member#101");
        tap(services, "services_otc_balance");
        OTCBalanceActivity otc = after("getOtcBalance", OTCBalanceActivity.class);
        View root = otc.getWindow().getDecorView();
        // Here the percent is rounded: 122 / 300 ≈ 40.7 %, shown as 41%. The limit field shows 300
        // − 122 = 178.
        assertEquals("41%", text(root, R.id.donut_percent)); // 122 of 300 spent
        assertEquals(" $178", text(root, R.id.limit_value));
        assertEquals(" $300", text(root, R.id.my_expenses_value));
        // Three purchases appear as groups of the expenses list.
        assertEquals(3, otc.<ExpandableListView>findViewById(R.id.expensesListView).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void contactUsCallsAfterThePermissionAndWrites() {
        ServicesHomeActivity services = services("ana.rivera", "Member#101");
        tap(services, "services_contact_us");
        ContactUsActivity contact = open(ContactUsActivity.class);
        ListView list = contact.findViewById(R.id.menu_list_contact_us);
        // The contact list has five rows.
        assertEquals(5, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.contact_value).performClick();
        // Tapping the phone row asks for CALL_PHONE before any call starts.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted, then the result callback is invoked directly with request
        // code 100, which must lead to the call.
        contact.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:7875550100", call.getDataString());

        // The fifth row opens a mail draft through SENDTO without asking for any permission.
        list.getAdapter().getView(4, null, list).findViewById(R.id.contact_value).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:members@example.test", mail.getDataString());
    }

    /** The rows of the dialog that the request's broadcast opened on the hub. */
    @SuppressWarnings("unchecked")
    private static List<String> dialogRows(String action) {
        // The hub shows these rows in a dialog, not a new screen, so the dialog is read once the
        // broadcast is handled.
        assertEquals(28, StandIn.awaitBroadcast(action).getIntExtra("result", -1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a map with title and detail keys, joined as "title | detail".
            Map<String, String> row = (Map<String, String>) rows.getAdapter().getItem(i);
            out.add(row.get("title") + " | " + row.get("detail"));
        }
        return out;
    }

    @Test
    public void reimbursementRequestsShowAsRows() {
        tap(services("ana.rivera", "Member#101"), "services_reimbursements");
        List<String> rows = dialogRows("getReimbursement");
        assertEquals(3, rows.size());
        // The first reimbursement row shows its status, request date, requested amount and
        // approved amount.
        assertEquals("Eyewear | Paid. Requested on 02/20/2026: $150.00, approved $150.00", rows.get(0));
    }

    @Test
    public void referralsShowAsRows() {
        tap(services("ana.rivera", "Member#101"), "services_referrals");
        List<String> rows = dialogRows("getReferrals");
        assertEquals(3, rows.size());
        // Only the row's start and its visits-left part are fixed, so the text between them is not
        // asserted.
        assertTrue(rows.get(0), rows.get(0).startsWith("REF-26-1001 Cardiology | Dr. Roberto Vega. ") && rows.get(0).contains(": 3 of 4 visits left, until 09/25/2026"));
    }

    @Test
    public void aFeatureSwitchedOffHidesItsEntry() {
        // luis.ortiz has no EOB history (15082), my expenses (15016), OTC expenses (15073) nor referrals (15058)
        assertEquals(List.of("services_preauthorizations", "services_reimbursements", "services_contact_us"), ids(services("luis.ortiz", "Member#102")));
        // The server's member state is changed directly, and the change applies from the next
        // sign-in. Integer.valueOf makes remove drop the value rather than an index.
        for (standin.server.State.Member m : server.state().members) {
            if (m.username.equals("ana.rivera")) m.features.remove(Integer.valueOf(15082));
        }
        // A new sign-in and hub drop the EOB entry while keeping deductible tracking.
        List<String> ana = ids(services("ana.rivera", "Member#101"));
        assertFalse(ana.contains("services_eob"));
        assertTrue(ana.contains("services_deductible_tracking"));
    }
}
