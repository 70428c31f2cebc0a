/*
 * Holds the process-wide Application reference and a coroutine scope on the default dispatcher,
 * and funnels every log helper into logMessage. The static application field has to be set before
 * currentPackageName runs, or checkNotNull throws. ComponentNames calls currentPackageName during
 * its static initialization, so that class must not load before the field is set.
 */
package service.diagnostics;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import android.content.Context;

import com.mivario.clash.Application;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class AppHolder implements CoroutineScope {
    public static Application application;
    public static final AppHolder instance = new AppHolder();
    public static final AppHolder Companion = instance;
    /**
     * getCoroutineContext delegates to this scope, so coroutines launched on AppHolder run on
     * Dispatchers.Default.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());

    @Override
    public final CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    public static String currentPackageName() {
        Context context = application;
        Intrinsics.checkNotNull(context);
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        return packageName;
    }

    // Accepts a log message and discards it.
    public static void logMessage(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
    }

    /**
     * log, logError and logException all forward to logMessage, so the three behave the same.
     */
    public static void log(String text) {
        logMessage(text);
    }

    public static void logError(String text) {
        logMessage(text);
    }

    public static void logException(String text) {
        logMessage(text);
    }
}
