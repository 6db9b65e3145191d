package com.garnenix.membersapp.PRESS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 5, PRESS: the landing menu opens its three options; the disclaimer shows before the questionnaire list. */
@RunWith(RobolectricTestRunner.class)
public class PRESSScreensTest {

    @Before
    public void setUp() {
        StandIn.server();
        PinLockActivity.logout(RuntimeEnvironment.getApplication());
        StandIn.signIn("ana.rivera", "Member#101");
    }

    /** Creates the PIN the lock asks for after login, which unlocks the screen. */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        for (char digit : "12341234".toCharArray()) {
            activity.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the stand-in's answer to arrive on the main looper. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void mainMenuOpensItsThreeOptions() {
        PRESSMainActivity main = open(PRESSMainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_questionnaries);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> opened = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(PRESSModulesActivity.class.getName(), PRESSResultsActivity.class.getName(),
                PRESSLearningTipsActivity.class.getName()), opened);
    }

    @Test
    public void disclaimerShowsOnTheQuestionnaireList() throws InterruptedException {
        PRESSModulesActivity modules = open(PRESSModulesActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cb_press_agree) != null);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertFalse(disclaimer.findViewById(R.id.btn_press_accept).isEnabled());
        ((CheckBox) disclaimer.findViewById(R.id.cb_press_agree)).setChecked(true);
        assertTrue(disclaimer.findViewById(R.id.btn_press_accept).isEnabled());

        disclaimer.findViewById(R.id.btn_press_decline).performClick();
        assertTrue(modules.isFinishing());
    }
}
