package app.bridge;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import service.diagnostics.AppHolder;
import w2.K_2;

public final class InstalledPackageScanner extends E2.h_2 implements K2.p_2 {
    public final int mode; public final ServicePlugin owner;
    public InstalledPackageScanner(ServicePlugin owner, C2.d_2 completion, int mode) { super(2, completion); this.mode = mode; this.owner = owner; }
    @Override public final C2.d_2 j(C2.d_2 completion, Object value) { switch (this.mode) { case 0: return new InstalledPackageScanner(this.owner, completion, 0); default: return new InstalledPackageScanner(this.owner, completion, 1); } }
    @Override public final Object g(Object obj1, Object obj2) { R2.w_2 scope = (R2.w_2) obj1; C2.d_2 completion = (C2.d_2) obj2; switch (this.mode) { case 0: return ((InstalledPackageScanner) j(completion, scope)).l(z2.g_2.a); default: return ((InstalledPackageScanner) j(completion, scope)).l(z2.g_2.a); } }
    /**
     * Mode 1 returns every installed package unfiltered. Mode 0 returns only names that pass the
     * exclusion, pattern, component and dex checks below.
     */
    @Override public final Object l(Object obj) {
        switch (this.mode) {
            case 0: {
                K_2.c(obj);
                ServicePlugin svc = this.owner;
                z2.e re = svc.componentPattern;
                ArrayList appList = ServicePlugin.getInstalledPackages(svc);
                ArrayList pkgNames = new ArrayList(A2.l.j0(appList));
                for (Object app : appList) pkgNames.add(((com.mivario.clash.models.Package) app).getPackageName());
                ArrayList accessible = new ArrayList();
                nextPackage:
                for (Object pkgName : pkgNames) {
                    String name = (String) pkgName;
                    AppHolder.Companion.getClass();
                    Context context = AppHolder.application;
                    L2.i_2.b(context);
                    PackageManager selfPackageManager = context.getPackageManager();
                    // A missing PackageManager skips only this package; the scan goes on.
                    if (selfPackageManager == null) continue;
                    for (String p : (List<String>) svc.excludedPackages) {
                        // Excludes the exact package and its sub-namespaces, e.g. "a.b" also drops
                        // "a.b.c" but not "a.bc".
                        if (L2.i_2.a(name, p) || Q2.m_2.Y(name, p + ".")) continue nextPackage;
                    }
                    // A package name that matches the pattern itself is accepted without
                    // inspecting components or the APK.
                    if (!((Q2.d_2) re.a()).a(name)) {
                        boolean hasMatchingComponent = false;
                        String sourceDir2 = null;
                        try {
                            PackageInfo packageInfo;
                            boolean isApi33Plus = Build.VERSION.SDK_INT >= 33;
                            // API 33 and up need the PackageInfoFlags overload; older releases
                            // only have the int overload.
                            if (isApi33Plus) { packageInfo = selfPackageManager.getPackageInfo(name, PackageManager.PackageInfoFlags.of(8207)); } else { packageInfo = selfPackageManager.getPackageInfo(name, 8207); }
                            ArrayList componentInfoList = new ArrayList();
                            ServiceInfo[] serviceInfoArr = packageInfo.services; if (serviceInfoArr != null) { A2.p_2.k0(componentInfoList, serviceInfoArr); }
                            ActivityInfo[] activityInfoArr = packageInfo.activities; if (activityInfoArr != null) { A2.p_2.k0(componentInfoList, activityInfoArr); }
                            ActivityInfo[] receiverInfoArr = packageInfo.receivers; if (receiverInfoArr != null) { A2.p_2.k0(componentInfoList, receiverInfoArr); }
                            ProviderInfo[] providerInfoArr = packageInfo.providers; if (providerInfoArr != null) { A2.p_2.k0(componentInfoList, providerInfoArr); }
                            // The first component whose class name matches accepts the package and
                            // stops the search.
                            for (Object comp : componentInfoList) { String componentName = ((ComponentInfo) comp).name; L2.i_2.d(componentName, "name"); if (((Q2.d_2) re.a()).a(componentName)) { hasMatchingComponent = true; break; } }
                            if (!hasMatchingComponent) {
                                ApplicationInfo applicationInfo2 = packageInfo.applicationInfo;
                                sourceDir2 = applicationInfo2 != null ? applicationInfo2.publicSourceDir : null;
                                // Without an APK path there is nothing to scan, so the package is
                                // dropped.
                                if (sourceDir2 == null) continue;
                            }
                        } catch (Exception e) { continue; }
                        if (!hasMatchingComponent) {
                            // No component matched: inspect the APK's dex files for matching classes
                            boolean dexMatch = false;
                            try (ZipFile apkFile = new ZipFile(new File(sourceDir2))) {
                                boolean hasFirebase = false;
                                Enumeration entries = apkFile.entries();
                                while (entries.hasMoreElements()) {
                                    String entryName = ((ZipEntry) entries.nextElement()).getName();
                                    // Any entry whose name starts with "firebase-" skips the dex
                                    // scan entirely, so such APKs are only accepted through the
                                    // earlier checks.
                                    if (Q2.m_2.Y(entryName, "firebase-")) { hasFirebase = true; break; }
                                }
                                if (!hasFirebase) {
                                    Enumeration dexEntries = apkFile.entries();
                                    dexScan:
                                    while (dexEntries.hasMoreElements()) {
                                        ZipEntry entry = (ZipEntry) dexEntries.nextElement();
                                        // Only top-level entries named classes*.dex are
                                        // considered.
                                        if (!Q2.m_2.Y(entry.getName(), "classes") || !entry.getName().endsWith(".dex")) continue;
                                        // A dex file too large to parse counts as a match
                                        if (entry.getSize() > 15000000L) { dexMatch = true; break; }
                                        InputStream inputStream = apkFile.getInputStream(entry);
                                        BufferedInputStream stream = inputStream instanceof BufferedInputStream ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream, 8192);
                                        C0.i_2 dexFile;
                                        // A dex file that fails to parse ends the whole dex scan,
                                        // and later dex files in the APK are not checked.
                                        try { dexFile = C0.i_2.a(stream); } catch (Exception e) { break; }
                                        F0.d_2 classDefs = new F0.d_2(new C0.d_2(dexFile, 0));
                                        while (classDefs.hasNext()) {
                                            C0.b_2 classDef = (C0.b_2) classDefs.next();
                                            String type = classDef.T();
                                            // Turns a type descriptor into a dotted name, e.g.
                                            // "Lcom/a/B$C;" becomes "com.a.B.C", so nested classes
                                            // are matched with dots too.
                                            String className = Q2.m_2.X(Q2.m_2.X(type.substring(1, classDef.T().length() - 1), "/", "."), "$", ".");
                                            if (((Q2.d_2) re.a()).a(className)) { dexMatch = true; break dexScan; }
                                        }
                                    }
                                }
                            } catch (Exception e) { continue; }
                            if (!dexMatch) continue;
                        }
                    }
                    accessible.add(name);
                }
                return new H1.m_2().e(accessible);
            }
            default:
                K_2.c(obj);
                return new H1.m_2().e(ServicePlugin.getInstalledPackages(this.owner));
        }
    }
}
