/*
 * Handler that holds its owner only weakly, so getReferent returns null once the owner is
 * collected.
 */
package com.brilano.video.player;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T owner) {
        reference = new WeakReference<>(owner);
    }

    public T getReferent(){
        return reference.get();
    }
}
