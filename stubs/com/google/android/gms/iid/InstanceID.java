/*
 * Stand-in for GCM's InstanceID (play-services-gcm is not served here): makes one token for this
 * install and keeps it in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Makes a random local token with no network call or IOException, unlike InstanceID, which
     * asks the server.
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        SharedPreferences preferences = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
