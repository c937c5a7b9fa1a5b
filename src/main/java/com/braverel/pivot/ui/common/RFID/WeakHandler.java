/*
 * Hands each message to a subclass along with a weakly held target, so this handler never keeps
 * that target reachable.
 */
package com.braverel.pivot.ui.common.RFID;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> weakRef;

    public WeakHandler(T weakRef) {
        this.weakRef = new WeakReference<>(weakRef);
    }

    @Override
    public final void handleMessage(Message msg) {
        T ref = weakRef.get();
        // Once the target has been garbage collected, the message is silently dropped.
        if (ref != null) {
            handleMessage(msg,ref);
        }
    }

    public abstract void handleMessage(Message msg,T ref);
}
