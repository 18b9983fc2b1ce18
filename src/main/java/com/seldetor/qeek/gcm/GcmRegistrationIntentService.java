/*
 * Runs on the IntentService worker thread, where the blocking token request is allowed, then posts
 * the token inside a BusDataAlertToken.
 */
package com.seldetor.qeek.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.seldetor.qeek.bus.BusDataAlertToken;
import com.seldetor.qeek.bus.MainThreadBus;

/**
 * Gets this install's push token and hands it to MainActivity, which sends it to the backend.
 */
public class GcmRegistrationIntentService extends IntentService {
    public GcmRegistrationIntentService() {
        super("GcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BusDataAlertToken data = new BusDataAlertToken();
        // The package name is the authorized entity and "GCM" is the scope of the token.
        data.token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        new MainThreadBus().post(data);
    }
}
