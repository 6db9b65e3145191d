package com.garnenix.membersapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Test
    public void registrationOpensOnItsFirstStep() {
        StandIn.server();
        RegisterManager.cleanInstance();
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, RegisterManager.getInstance().getCurrentStep());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.register_frame_layout) instanceof RegisterTypeFragment);
    }
}
