/*
 * Posts events to the shared static bus from any thread, running the post directly on the main
 * thread or queuing it there otherwise.
 */
package com.seldetor.qeek.bus;

import android.os.Handler;
import android.os.Looper;

public class MainThreadBus extends BusProvider {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /*
     * Ensures that the actual post happens on the UI thread.
     */
    public void post(final Object event) {
        // Comparing loopers shows whether the caller already runs on the main thread, where Otto's
        // default thread enforcer accepts the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().post(event);
        } else {
            // Off the main thread the post is queued, so subscribers receive the event later,
            // after this method has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(event);
                }
            });
        }
    }
}
