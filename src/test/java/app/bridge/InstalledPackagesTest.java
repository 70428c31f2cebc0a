/*
 * Robolectric tests of the package-listing commands, driven as text command lines through
 * Start.play. The helpers install fake packages in the shadow PackageManager. A package can carry
 * one activity component, or a temporary APK whose classes.dex holds a single class built with
 * dexlib2, optionally with a firebase entry. One test checks a plain listing. The other checks
 * that a prefix filter matches by package name, component or dex class, and honours exclusions.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.immutable.ImmutableClassDef;
import com.android.tools.smali.dexlib2.immutable.ImmutableDexFile;
import com.android.tools.smali.dexlib2.writer.io.MemoryDataStore;
import com.android.tools.smali.dexlib2.writer.pool.DexPool;
import com.mivario.clash.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class InstalledPackagesTest {
    static String call(String line) throws Exception {
        return Start.play(line).split("\n")[1];
    }

    static void install(String name, String component, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Null when no APK is given, so such a package can match only by name or component.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        if (component != null) {
            ActivityInfo activity = new ActivityInfo();
            activity.name = component;
            activity.packageName = name;
            activity.applicationInfo = info.applicationInfo;
            // The component becomes the class name of the single activity, which is the second way
            // a package can match a prefix.
            info.activities = new ActivityInfo[] {activity};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** An APK holding one class in classes.dex, and a firebase- entry when asked. */
    static String apk(String classType, boolean firebase) throws Exception {
        File file = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (firebase) {
                zip.putNextEntry(new ZipEntry("firebase-common.properties"));
                zip.closeEntry();
            }
            MemoryDataStore dex = new MemoryDataStore();
            // One public class that extends Object and has no members; the descriptor
            // Lcom/hit/Outer$Inner; names class com.hit.Outer$Inner, which falls under the com.hit
            // prefix.
            DexPool.writeTo(dex, new ImmutableDexFile(Opcodes.getDefault(),
                    List.of(new ImmutableClassDef(classType, 1, "Ljava/lang/Object;", null, null, null, null, null))));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // getSize bounds the write, because the store's buffer can be larger than the dex it
            // holds.
            zip.write(dex.getBuffer(), 0, dex.getSize());
            zip.closeEntry();
        }
        return file.getPath();
    }

    @Test
    public void listsEveryInstalledPackage() throws Exception {
        install("org.plain", null, null);
        // The reply must hold both the installed test package and the app's own package.
        String reply = call("de.vpjs.xxyun/app getPackages");
        assertTrue(reply, reply.contains("org.plain") && reply.contains("com.mivario.clash"));
    }

    @Test
    public void filterKeepsNameComponentAndDexMatchesOutsideTheExcludedNamespaces() throws Exception {
        install("com.hit.keep", null, null);
        install("com.hit.drop", null, null);
        install("com.hit.drop.sub", null, null);
        install("com.hit.dropper", null, null);
        install("org.comp", "com.hit.Main", null);
        install("org.dex", null, apk("Lcom/hit/Outer$Inner;", false));
        install("org.fire", null, apk("Lcom/hit/Outer$Inner;", true));
        install("org.miss", null, apk("Lorg/other/Main;", false));
        String reply = call("de.vpjs.xxyun/app getPackagesByComponents {\"prefixes\":[\"com.hit\"],\"excluded\":[\"com.hit.drop\"]}");
        Set<String> names = new TreeSet<>();
        // Collects the lowercase dotted words of the reply; since the set is compared exactly, the
        // reply may contain no other such word.
        for (Matcher m = Pattern.compile("[a-z][a-z.]*[a-z]").matcher(reply); m.find(); ) {
            names.add(m.group());
        }
        // Trace: com.hit.keep matches by name. com.hit.drop and com.hit.drop.sub are excluded, but
        // com.hit.dropper stays because exclusion stops at a dot boundary. org.comp matches by
        // component and org.dex by dex class. org.fire is dropped despite the same class because
        // of its firebase entry. org.miss matches nothing.
        assertEquals(reply, Set.of("com.hit.dropper", "com.hit.keep", "org.comp", "org.dex"), names);
    }
}
