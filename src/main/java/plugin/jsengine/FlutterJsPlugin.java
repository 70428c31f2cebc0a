package plugin.jsengine;

import L2.i_2;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;

import k2.b_2;

import n2.k_2;
import n2.l;

import o2.f_2;
import o2.m_2;

public final class FlutterJsPlugin implements b_2, m_2 {
    static {
        new LinkedHashMap<>();
    }

    @Override
    public void f(k_2 call, l result) {
        i_2.e(call, "call");
        // Only "getPlatformVersion" gets a value back; every other method name takes the other
        // reply path and returns at once.
        if (!((String) call.g).equals("getPlatformVersion")) {
            result.a();
            return;
        }
        result.b("Android " + Build.VERSION.RELEASE);
    }

    @Override
    public void onAttachedToEngine(k2.a_2 flutterPluginBinding) {
        i_2.e(flutterPluginBinding, "flutterPluginBinding");
        Context applicationContext = flutterPluginBinding.a;
        i_2.d(applicationContext, "getApplicationContext(...)");
        f_2 messenger = flutterPluginBinding.c;
        i_2.d(messenger, "getBinaryMessenger(...)");
        // The Dart side must use this same channel name for its calls to reach f.
        new A1.k_2(messenger, "io.abner.flutter_js").C(this);
    }

    @Override
    public void onDetachedFromEngine(k2.a_2 binding) {
        // Nothing is released on detach.
        i_2.e(binding, "binding");
    }
}
