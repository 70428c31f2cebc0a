// Stand-in for the native proxy core behind com.mivario.clash.core.Core (a JNI library that cannot be
// built here). It runs no proxy: it records what it is told, so the app's start/stop/idle/memory paths
// run, and answers actions from their own input.
package com.mivario.clash.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class Core {
    public static final Core INSTANCE = new Core();

    /** The TUN descriptor the core runs on, or -1 when no TUN is started. */
    public volatile int tunFd = -1;
    /** The callback handed to startTun (socket protection, owner lookup). */
    public volatile TunInterface tunInterface;
    /** The options text handed to startTun, as given. */
    public volatile String tunOptions;
    /** The last idle state the app reported. */
    public volatile boolean isSuspended;
    /** Where the core pushes its event strings; this stand-in emits none itself (the start's !event pushes one). */
    public volatile InvokeInterface eventListener;
    public final AtomicInteger gcCount = new AtomicInteger();

    private Core() {
    }

    /** Runs the core on an established TUN descriptor; the callback protects sockets and resolves owners. */
    public synchronized void startTun(int fd, TunInterface callback, String options) {
        tunFd = fd;
        tunInterface = callback;
        tunOptions = options;
    }

    public synchronized void stopTun() {
        tunFd = -1;
        tunInterface = null;
        tunOptions = null;
    }

    public void forceGC() {
        gcCount.incrementAndGet();
    }

    /** The device went idle (true) or woke up (false). */
    public void suspended(boolean suspended) {
        isSuspended = suspended;
    }

    public void setEventListener(InvokeInterface listener) {
        eventListener = listener;
    }

    /** Answers an action: with no engine to run it, the reply is the action text itself. */
    public void invokeAction(String action, InvokeInterface callback) {
        callback.onResult(action);
    }
}
