/*
 * Acts on a launcher shortcut only when the intent's action is the toggle action and its token
 * equals the one stored in shared preferences. In that case it starts the toggle intent. It always
 * finishes, whether or not it forwarded anything.
 */
package com.mivario.clash;

import kotlin.jvm.internal.Intrinsics;

import service.diagnostics.ServiceAction;

import app.util.AppUtils;

import android.app.Activity;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class ShortcutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean tokenMatches;
        super.onCreate(savedInstanceState);
        boolean authorized = false;
        String suppliedToken = getIntent().getStringExtra("xxyun.shortcut.TOKEN");
        if (Intrinsics.areEqual(getIntent().getAction(), AppUtils.getActionName(ServiceAction.TOGGLE))) {
            String storedToken;
            // A missing token on either side counts as a mismatch.
            if (suppliedToken != null && (storedToken = getSharedPreferences("xxyun_shortcut_security", 0).getString("launcher_token", null)) != null) {
                byte[] storedBytes = storedToken.getBytes(StandardCharsets.UTF_8);
                byte[] suppliedBytes = suppliedToken.getBytes(StandardCharsets.UTF_8);
                // Both strings are compared as UTF-8 bytes with MessageDigest.isEqual, whose
                // running time does not depend on where the bytes first differ.
                tokenMatches = MessageDigest.isEqual(storedBytes, suppliedBytes);
            } else {
                tokenMatches = false;
            }
            if (tokenMatches) {
                authorized = true;
            }
        }
        if (authorized) {
            startActivity(AppUtils.createActionIntent(ServiceAction.TOGGLE));
        }
        finish();
    }
}
