/*
 * Tests ValueHolder's network-transport naming and document-id resolution under Robolectric, plus
 * the connectivity check channel answered through a played script. caps builds shadow
 * NetworkCapabilities with or without INTERNET and any list of transports. The same capabilities
 * feed both the static networkTransports method and the active network seen by the channel. A temp
 * directory with a root and a sibling whose name starts the same tests that document ids cannot
 * resolve outside the root.
 */
package app.provider;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_VPN;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.mivario.clash.Start;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class ValueHolderTest {
    static NetworkCapabilities caps(boolean internet, int... transports) {
        // Robolectric's shadow factory creates an empty NetworkCapabilities that the shadow can
        // then fill.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET);
        }
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        return caps;
    }

    @Test
    public void connectivityCheckAnswersTheActiveNetworksTransports() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // VPN is added before WiFi, yet the reply lists "wifi" first, so names follow a fixed
        // order rather than the order added.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), caps(true, TRANSPORT_VPN, TRANSPORT_WIFI));
        assertEquals("<- [\"wifi\",\"vpn\"]", Start.play("dev.fluttercommunity.plus/connectivity check").split("\n")[1]);
    }

    @Test
    public void transportNamesFollowTheCapabilities() {
        // Null capabilities, or capabilities without INTERNET, give ["none"]; INTERNET with no
        // transport gives ["other"]. WIFI_AWARE adds no name of its own next to wifi.
        assertEquals(List.of("none"), ValueHolder.networkTransports(null));
        assertEquals(List.of("none"), ValueHolder.networkTransports(caps(false, TRANSPORT_WIFI)));
        assertEquals(List.of("other"), ValueHolder.networkTransports(caps(true)));
        assertEquals(List.of("wifi"), ValueHolder.networkTransports(caps(true, TRANSPORT_WIFI, TRANSPORT_WIFI_AWARE)));
        // Transports given in any order come out as wifi, ethernet, vpn, mobile, bluetooth, with
        // cellular named "mobile".
        assertEquals(List.of("wifi", "ethernet", "vpn", "mobile", "bluetooth"), ValueHolder.networkTransports(
                caps(true, TRANSPORT_BLUETOOTH, TRANSPORT_CELLULAR, TRANSPORT_VPN, TRANSPORT_ETHERNET, TRANSPORT_WIFI_AWARE)));
    }

    @Test
    public void documentIdsResolveOnlyInsideTheRoot() throws Exception {
        File base = Files.createTempDirectory("files").toFile();
        File root = new File(base, "root");
        new File(root, "a").mkdirs();
        // rootX shares the root's name as a prefix, so a plain string-prefix check would wrongly
        // accept paths inside it.
        new File(base, "rootX").mkdirs();
        ValueHolder holder = new ValueHolder(root);
        File canonicalRoot = root.getCanonicalFile();
        // Both "data:" with nothing after it and "/" resolve to the canonical root.
        assertEquals(canonicalRoot, holder.getFileForDocumentId("data:"));
        assertEquals(canonicalRoot, holder.getFileForDocumentId("/"));
        // "data:" ids are resolved relative to the root, even for a file that does not exist yet.
        assertEquals(new File(canonicalRoot, "a/b"), holder.getFileForDocumentId("data:a/b"));
        // An absolute path inside the root is canonicalized, so "a/../a" resolves to "a".
        assertEquals(new File(canonicalRoot, "a"), holder.getFileForDocumentId(new File(root, "a/../a").getPath()));
        // Rejected are escaping with "..", a bare relative id without the "data:" prefix, and an
        // absolute path in the sibling directory.
        for (String id : new String[] {"data:../rootX", "a/b", new File(base, "rootX/f").getPath()}) {
            assertThrows(id, FileNotFoundException.class, () -> holder.getFileForDocumentId(id));
        }
    }
}
