/*
 * Any push, whatever its sender or data, becomes one empty BusDataAlertNotification posted on a
 * new MainThreadBus.
 */
package com.seldetor.qeek.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.seldetor.qeek.bus.BusDataAlertNotification;
import com.seldetor.qeek.bus.MainThreadBus;

/**
 * A push message means the backend has an alert: MainActivity fetches it.
 */
public class GcmMessageListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        new MainThreadBus().post(new BusDataAlertNotification());
    }
}
