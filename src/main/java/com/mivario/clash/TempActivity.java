package com.mivario.clash;

import app.core.StateMachineContinuation;

import R2.E_2;
import R2.o0_2;
import R2.w_2;
import R2.y;

import W2.e;

import android.app.Activity;
import android.os.Bundle;

import p3.i_2;

public final class TempActivity extends Activity implements w_2 {
    public static final int NONE = 0;
    public final e scope = y.b(i_2.c0(new o0_2(), E_2.a));

    @Override
    public final C2.i_2 c() {
        return this.scope.f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's action is handed to the continuation launched in this activity's own scope.
        y.n(this, null, new StateMachineContinuation(7, null, this, getIntent().getAction()), 3);
    }
}
