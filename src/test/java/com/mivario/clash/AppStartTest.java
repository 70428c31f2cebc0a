/*
 * Checks that the Application Robolectric builds from the manifest is the one AppHolder holds, and
 * that MainActivity owns the runtime entry from setup until destroy clears it.
 */
package com.mivario.clash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.vpn.ServiceRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import service.diagnostics.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationAndMainActivityStart() {
        assertSame(RuntimeEnvironment.getApplication(), AppHolder.application);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles the main looper so that work the activity posted during setup runs before the
        // entry's owner is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(controller.get(), ServiceRuntime.entryHolder.entry.owner);
        controller.destroy();
        assertTrue(ServiceRuntime.entryHolder.entry == null);
    }
}
