/*
 * Runs scripted input lines through Start.play and checks each kind of reply it writes back. The
 * replies covered are a platform-version answer, a method that is not implemented, an unknown
 * channel, an exception reported with a "!!" prefix, and a provider query row.
 */
package com.mivario.clash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class StartTest {
    @Test
    public void playsTheFlutterSideLineByLine() throws Exception {
        // The empty string before the last command ends the run, so only six lines come back: the
        // start line and five replies.
        String all = Start.play(
                "io.abner.flutter_js getPlatformVersion",
                "io.abner.flutter_js nope",
                "no/such channel",
                "de.vpjs.xxyun/service",
                "!query roots",
                "", "io.abner.flutter_js getPlatformVersion");
        String[] out = all.split("\n");
        assertEquals("started com.mivario.clash.MainActivity", out[0]);
        assertEquals("<- \"Android 15\"", out[1]);
        assertEquals("<- not implemented", out[2]);
        assertEquals("<- unknown channel no/such", out[3]);
        assertTrue(out[4], out[4].startsWith("!! java.lang.IllegalArgumentException"));
        assertTrue(out[5], out[5].startsWith("row root_id=0"));
        assertEquals("the empty line ends the run", 6, out.length);
    }
}
