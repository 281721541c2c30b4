/*
 * Checks under Robolectric that a launch without a stored registration shows UnregisteredState and
 * placeholder dashboard texts for the user and both balances; ending the simulated process after
 * each test keeps the next one fresh.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renvedor.hailo.driver.fragments.UnregisteredState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void processEnd() {
        Host.processEnd();
    }

    @Test
    public void launcherShowsUnregisteredScreenUnderDashboard() {
        // Unlike the other tests, no Host.grantDevice or Host.registered call comes before the
        // launch.
        Host.processStart();
        MainActivity activity = Host.launch().get();
        Host.idle();

        assertTrue(Host.screen(activity) instanceof UnregisteredState);
        assertEquals("Not Registered", ((TextView) activity.findViewById(R.id.tvUserId)).getText().toString());
        assertEquals("Active 0", ((TextView) activity.findViewById(R.id.tvClearBalance)).getText().toString());
        assertEquals("Total 0", ((TextView) activity.findViewById(R.id.tvShadowBalance)).getText().toString());
    }
}
