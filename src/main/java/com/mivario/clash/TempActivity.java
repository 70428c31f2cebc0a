/*
 * Runs a service action named by the launching intent's action string. onCreate starts a
 * ServiceActionTask in the activity's own coroutine scope, which is a supervisor job on the
 * default dispatcher, and returns without waiting for the task.
 */
package com.mivario.clash;

import app.core.ServiceActionTask;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import android.app.Activity;
import android.os.Bundle;

import kotlinx.coroutines.SupervisorKt;

public final class TempActivity extends Activity implements CoroutineScope {
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is null when the intent carries none; the task receives it as given, together
        // with this activity.
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceActionTask(7, null, this, getIntent().getAction()));
    }
}
