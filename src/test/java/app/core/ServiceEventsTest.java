package app.core;

import com.mivario.clash.Start;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class ServiceEventsTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    static String play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Start.play(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true));
        return bytes.toString();
    }

    @Test
    public void explore() throws Exception {
        System.err.println("OUT1>>\n" + play(
                "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true}}\"",
                "de.vpjs.xxyun/service start",
                "de.vpjs.xxyun/service getRunTime",
                "de.vpjs.xxyun/service getRunTime",
                "de.vpjs.xxyun/service stop") + "<<OUT1");
    }
}
