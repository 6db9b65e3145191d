/*
 * Robolectric tests of two OTC screens against the StandIn server: the last-order summary on the
 * OTC home and the vending-machine code. setUp starts the app from SplashActivity and waits for
 * LoginActivity, so the start-up settings are stored. It then clears the PIN lock and the member
 * profile and signs the first account in. The local waitFor polls a condition, idling the main
 * looper between 20 ms sleeps, and fails after 10 seconds.
 */
package com.garnenix.membersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.otc.OTCMainActivity;
import com.garnenix.membersapp.otc.OTCVendingMachineActivity;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Issue 5, OTC area: the OTC home shows the last order's status; the vending-machine code shows a PIN and its QR. */
@RunWith(RobolectricTestRunner.class)
public class OTCStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        // Started as a user does, so the settings (101/103) the OTC screens read are stored.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class)).setup();
        StartApp.awaitStarted(LoginActivity.class);
        PinLockActivity.logout(app); // no PIN: the screens build at once
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        StandIn.signIn("ana.rivera", "Member#101");
    }

    private static void waitFor(BooleanSupplier done) {
        // Idling runs only what is already queued on the main looper. Sleeping between checks
        // gives work on other threads time to post its results.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the loop then keeps
                // polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void otcHomeShowsLastOrderStatus() {
        // selectedCatalog is static, so it is set before the activity is built. The last order
        // shown depends on it, as the ATM catalog in OTCStoreWalletTest shows a different order.
        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.OTC_CATALOG;
        OTCMainActivity main = Robolectric.buildActivity(OTCMainActivity.class).setup().get();
        TextView number = main.findViewById(R.id.lastOrderTotaltextView);
        // The order number is filled in once the history answer arrives, so an empty text means
        // the screen is still loading.
        waitFor(() -> number.getText().length() > 0);

        assertEquals("OTC-7001", number.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.loadingLinearLayout).getVisibility());
        assertTrue("in transit (status 5)", ((RadioButton) main.findViewById(R.id.intransitradioButton2)).isChecked());
        assertTrue(!((RadioButton) main.findViewById(R.id.newradioButton)).isChecked());
    }

    @Test
    public void vendingMachineShowsPinAndQr() {
        OTCVendingMachineActivity vm = Robolectric.buildActivity(OTCVendingMachineActivity.class).setup().get();
        TextView pin = vm.findViewById(R.id.tv_pin_code);
        ImageView qr = vm.findViewById(R.id.iv_qr_code);
        TextView balance = vm.findViewById(R.id.tv_current_balance);
        // Waits for both the code and the balance, since they can become visible at different
        // times.
        waitFor(() -> pin.getVisibility() == View.VISIBLE && balance.getVisibility() == View.VISIBLE);

        // The PIN must be exactly six digits. The QR is then checked to hold a non-empty bitmap,
        // and the balance to be written as money.
        assertTrue("six-digit PIN: " + pin.getText(), pin.getText().toString().matches("\\d{6}"));
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("$"));
    }
}
