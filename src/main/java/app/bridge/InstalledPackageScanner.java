/*
 * Coroutine body that returns, as a Gson JSON string, the installed packages from
 * ServiceHost.getInstalledPackages. Mode 1 serializes that list whole. Mode 0 keeps only package
 * names that pass a filter. Names equal to or nested under an excluded name are dropped. Names
 * matching the host's pattern are kept. Any other name is kept only if one of its manifest
 * components, or a class in one of its APK's dex files, matches that pattern. create and invoke
 * pass the mode on, so each new coroutine runs the same branch.
 */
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
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.android.tools.smali.dexlib2.dexbacked.DexBackedClassDef;
import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import service.diagnostics.AppHolder;

/**
 * Mode 0 filters, and every other mode returns the full list. Neither branch suspends, so this
 * frame keeps no state beyond mode and owner.
 */
public final class InstalledPackageScanner extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode; public final ServiceHost owner;
    public InstalledPackageScanner(ServiceHost owner, Continuation completion, int mode) { super(2, completion); this.mode = mode; this.owner = owner; }
    /**
     * Any mode other than 0 becomes 1 in the new instance.
     */
    @Override public final Continuation create(Object value, Continuation completion) { switch (this.mode) { case 0: return new InstalledPackageScanner(this.owner, completion, 0); default: return new InstalledPackageScanner(this.owner, completion, 1); } }
    /**
     * Each call builds a new instance and runs it at once with Unit, so the receiver only serves
     * as a template.
     */
    @Override public final Object invoke(Object scopeValue, Object completionValue) { CoroutineScope scope = (CoroutineScope) scopeValue; Continuation completion = (Continuation) completionValue; switch (this.mode) { case 0: return ((InstalledPackageScanner) create(scope, completion)).invokeSuspend(Unit.INSTANCE); default: return ((InstalledPackageScanner) create(scope, completion)).invokeSuspend(Unit.INSTANCE); } }
    @Override public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                // Rethrows if the coroutine was resumed with a failure, before any work starts.
                ResultKt.throwOnFailure(result);
                ServiceHost host = this.owner;
                // The Regex is built lazily on first use and then shared by the name, component
                // and class checks.
                Lazy pattern = host.componentPattern;
                ArrayList appList = ServiceHost.getInstalledPackages(host);
                // Presizes the names list to the size of the source collection, or to 10 if the
                // source is not a collection.
                ArrayList pkgNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(appList, 10));
                for (Object app : appList) pkgNames.add(((com.mivario.clash.models.Package) app).getPackageName());
                ArrayList accessible = new ArrayList();
                // Label that lets the exclusion loop skip straight to the next package.
                nextPackage:
                for (Object pkgName : pkgNames) {
                    String name = (String) pkgName;
                    AppHolder.Companion.getClass();
                    Context context = AppHolder.application;
                    // Throws if no application context is set, which ends the whole scan instead
                    // of skipping one package.
                    Intrinsics.checkNotNull(context);
                    PackageManager selfPackageManager = context.getPackageManager();
                    // The manager is fetched again for each package, and a null manager drops that
                    // package.
                    if (selfPackageManager == null) continue;
                    for (String excluded : host.excludedPackages) {
                        // A prefix match needs a dot after the excluded name. With excluded
                        // "com.a", both "com.a" and "com.a.b" are dropped, but "com.ab" is kept.
                        if (Intrinsics.areEqual(name, excluded) || StringsKt.startsWith(name, excluded + ".", false)) continue nextPackage;
                    }
                    // A name matching the pattern skips all inspection. Only names that don't
                    // match go through the component and dex checks.
                    if (!((Regex) pattern.getValue()).matches(name)) {
                        boolean hasMatchingComponent = false;
                        String sourceDir = null;
                        try {
                            PackageInfo packageInfo;
                            boolean isApi33Plus = Build.VERSION.SDK_INT >= 33;
                            // The same flag value is wrapped in PackageInfoFlags on API 33 and
                            // later, and passed as an int on older levels.
                            if (isApi33Plus) { packageInfo = selfPackageManager.getPackageInfo(name, PackageManager.PackageInfoFlags.of(8207)); } else { packageInfo = selfPackageManager.getPackageInfo(name, 8207); }
                            ArrayList componentInfoList = new ArrayList();
                            // Services, activities, receivers and providers go into one list. Each
                            // array is skipped when it is null.
                            ServiceInfo[] serviceInfoArr = packageInfo.services; if (serviceInfoArr != null) { CollectionsKt.addAll(componentInfoList, serviceInfoArr); }
                            ActivityInfo[] activityInfoArr = packageInfo.activities; if (activityInfoArr != null) { CollectionsKt.addAll(componentInfoList, activityInfoArr); }
                            ActivityInfo[] receiverInfoArr = packageInfo.receivers; if (receiverInfoArr != null) { CollectionsKt.addAll(componentInfoList, receiverInfoArr); }
                            ProviderInfo[] providerInfoArr = packageInfo.providers; if (providerInfoArr != null) { CollectionsKt.addAll(componentInfoList, providerInfoArr); }
                            // Stops at the first component whose class name matches the pattern.
                            for (Object comp : componentInfoList) { String componentName = ((ComponentInfo) comp).name; Intrinsics.checkNotNullExpressionValue(componentName, "name"); if (((Regex) pattern.getValue()).matches(componentName)) { hasMatchingComponent = true; break; } }
                            if (!hasMatchingComponent) {
                                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                                sourceDir = applicationInfo != null ? applicationInfo.publicSourceDir : null;
                                // Without a public source path the APK can't be opened, so the
                                // package is dropped.
                                if (sourceDir == null) continue;
                            }
                        } catch (Exception e) { continue; }
                        if (!hasMatchingComponent) {
                            // No component matched: inspect the APK's dex files for matching classes
                            boolean dexMatch = false;
                            try (ZipFile apkFile = new ZipFile(new File(sourceDir))) {
                                // An APK with any entry whose path starts with "firebase-" is
                                // dropped without reading its dex files.
                                boolean hasFirebase = false;
                                Enumeration entries = apkFile.entries();
                                while (entries.hasMoreElements()) {
                                    String entryName = ((ZipEntry) entries.nextElement()).getName();
                                    if (StringsKt.startsWith(entryName, "firebase-", false)) { hasFirebase = true; break; }
                                }
                                if (!hasFirebase) {
                                    Enumeration dexEntries = apkFile.entries();
                                    dexScan:
                                    while (dexEntries.hasMoreElements()) {
                                        ZipEntry entry = (ZipEntry) dexEntries.nextElement();
                                        // Only entries whose path starts with "classes" and ends
                                        // in ".dex" are parsed, such as classes.dex or
                                        // classes2.dex. Dex files inside folders are not parsed.
                                        if (!StringsKt.startsWith(entry.getName(), "classes", false) || !entry.getName().endsWith(".dex")) continue;
                                        // A dex file too large to parse counts as a match
                                        if (entry.getSize() > 15000000L) { dexMatch = true; break; }
                                        InputStream inputStream = apkFile.getInputStream(entry);
                                        // Streams taken from the ZipFile are closed when the
                                        // try-with-resources closes the file.
                                        BufferedInputStream stream = inputStream instanceof BufferedInputStream ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream, 8192);
                                        DexBackedDexFile dexFile;
                                        // If one dex fails to parse, the whole scan ends with no
                                        // match. The package is then dropped even if a later dex
                                        // would have matched.
                                        try { dexFile = DexBackedDexFile.fromInputStream(null, stream); } catch (Exception e) { break; }
                                        Iterator classDefs = dexFile.getClasses().iterator();
                                        while (classDefs.hasNext()) {
                                            DexBackedClassDef classDef = (DexBackedClassDef) classDefs.next();
                                            String type = classDef.getType();
                                            // Turns a type descriptor into a dotted name by
                                            // stripping the first and last characters and
                                            // replacing both / and $ with dots. For example,
                                            // Lcom/x/A$B; becomes com.x.A.B.
                                            String className = StringsKt.replace(StringsKt.replace(type.substring(1, classDef.getType().length() - 1), "/", ".", false), "$", ".", false);
                                            // The labelled break leaves both dex loops at the
                                            // first matching class.
                                            if (((Regex) pattern.getValue()).matches(className)) { dexMatch = true; break dexScan; }
                                        }
                                    }
                                }
                            } catch (Exception e) { continue; }
                            if (!dexMatch) continue;
                        }
                    }
                    // Reached when the name itself matched, or when a component or dex class
                    // matched.
                    accessible.add(name);
                }
                // Serializes only the kept names, as a JSON array of strings.
                return new Gson().toJson(accessible);
            }
            default:
                ResultKt.throwOnFailure(result);
                // This branch serializes the full package objects, not just their names.
                return new Gson().toJson(ServiceHost.getInstalledPackages(this.owner));
        }
    }
}
