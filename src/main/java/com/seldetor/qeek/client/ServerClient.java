/*
 * Sends JSON POST requests to a backend through one shared static AsyncHttpClient, then applies
 * the answers to local Realm data, shared preferences and bus events. Each public method builds a
 * body with a "request" object (a method name, sometimes the device) and, for most calls, a "data"
 * object. It posts the body as application/json to the host plus an endpoint name and returns at
 * once, so results arrive later in the response handler. Handlers act only when the body's own
 * "code" field is 200, not on the HTTP status alone. Purchase and alert results are posted through
 * BusProvider, while token and install results update the stored account through RealmClient.
 */
package com.seldetor.qeek.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.seldetor.qeek.R;
import com.seldetor.qeek.bus.BusDataAlertNotification;
import com.seldetor.qeek.bus.BusDataAlertPurchase;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.realm.Account;
import com.seldetor.qeek.realm.Settings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient extends AsyncHttpClient {
    private static final String TAG = "ServerClient";

    /**
     * Every request method goes through this one static client rather than through an instance of
     * this class.
     */
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Default host; it ends in a slash, so endpoint names are appended directly, e.g. host +
     * "install".
     */
    private static final String kEndpointHost = "https://app-backend.example/";
    private static final String kEndpointInstall = "install";
    private static final String kEndpointToken = "token";
    private static final String kEndpointPurchase = "purchase";
    private static final String kEndpointAlert = "alert";
    /**
     * Sent as the "sandbox" value with every purchase verification.
     */
    private static final String kSandbox = "NO";

    /*
     Get Host
     */
    public static String getHost() { return System.getProperty("qeek.server.host", kEndpointHost); }

    /*
     Get Absolute URL
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        // A "qeek.server.host" system property, when set, replaces the default host; the endpoint
        // name is joined with no separator, so an override needs its own trailing slash.
        return getHost() + relativeUrl;
    }

    /*
     Test if JSON is Valid
     */
    private static boolean isJSONValid(String test) {
        // Tries the text as a JSON object, then as an array, and returns false only when both
        // parses fail, so both "{}" and "[]" count as valid.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /*
     Push Notifications
     */
    public static void sendPushNotification(Context ctx, final String token) {
        // Body sent: {"request":{"method":"update"},"data":{"token":token,"device":"android"}}.
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonData = new JSONObject();

        try {
            jsonRequest.put("method", "update");

            jsonData.put("token", token);
            jsonData.put("device", "android");

            jsonParams.put("request", jsonRequest);
            jsonParams.put("data", jsonData);

            // StringEntity can throw UnsupportedEncodingException; like a JSONException while
            // building, it is caught below, nothing is sent and only a warning is logged.
            StringEntity entity = new StringEntity(jsonParams.toString());

            httpClient.post(ctx, getAbsoluteUrl(kEndpointToken), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // getInt throws JSONException when "code" is absent; that is logged and
                        // the account stays unchanged.
                        int code = response.getInt("code");

                        if (code == 200) {
                            // The token is saved only if an account already exists; its id and the
                            // new token go in the bundle passed to addAccount. With no account, a
                            // successful answer changes nothing.
                            Account account = RealmClient.getAccount();

                            if (account != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", account.realmGet$id());
                                bundle.putString("token", token);

                                RealmClient.addAccount(bundle);
                            }
                        }
                    } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    // A failure is only logged; the token is neither retried nor stored.
                    Log.w(TAG, e.getLocalizedMessage());
                }
            });
        } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
        catch (UnsupportedEncodingException e) { Log.w(TAG, e.getLocalizedMessage()); }
    }

    /*
     Verify Purchase
     */
    public static void verifyPurchase(final Context ctx, String receipt, String payload) {
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonData = new JSONObject();

        try {
            // Unlike the token call, the device goes in the request object here, next to the
            // method.
            jsonRequest.put("device", "android");
            jsonRequest.put("method", "update");

            jsonData.put("receipt", receipt);
            jsonData.put("payload", payload);
            jsonData.put("sandbox", kSandbox);

            jsonParams.put("request", jsonRequest);
            jsonParams.put("data", jsonData);

            // If building the body throws, the catches below only log, so no purchase event
            // reaches the bus for this call.
            StringEntity entity = new StringEntity(jsonParams.toString());

            httpClient.post(ctx, getAbsoluteUrl(kEndpointPurchase), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.w(TAG,"Response:" + response);
                    try {
                        int code = response.getInt("code");

                        // Each successful HTTP answer posts exactly one BusDataAlertPurchase:
                        // success for the first "premium" item, otherwise a verification failure,
                        // or an error message if parsing throws.
                        if (code == 200) {
                            JSONArray jsonArray = response.getJSONArray("data");

                            // Items are scanned in order; e.g. data
                            // [{"type":"basic"},{"type":"premium",...}] stores and reports only
                            // the second. A premium item missing time_created, transaction or
                            // payload throws before addPurchases, so nothing is stored and the
                            // error event is posted instead.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                if (jsonObj.has("type") && jsonObj.getString("type").equals("premium")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("timeCreated", jsonObj.getLong("time_created"));
                                    bundle.putString("transaction", jsonObj.getString("transaction"));
                                    bundle.putString("payload", jsonObj.getString("payload"));

                                    RealmClient.addPurchases(bundle);

                                    BusDataAlertPurchase purchase = new BusDataAlertPurchase();
                                    purchase.success = true;
                                    purchase.message = ctx.getResources().getString(R.string.purchase_successful);

                                    BusProvider.getInstance().post(purchase);

                                    // Returning here skips the failure event below, which runs
                                    // whenever the code is not 200 or no item is premium.
                                    return;
                                }
                            }
                        }

                        BusDataAlertPurchase purchase = new BusDataAlertPurchase();
                        purchase.success = false;
                        purchase.message = ctx.getResources().getString(R.string.purchase_failed) + ": " + ctx.getResources().getString(R.string.purchase_verification_failed);

                        BusProvider.getInstance().post(purchase);
                    } catch (JSONException e) {
                        Log.w(TAG, e.getLocalizedMessage());

                        BusDataAlertPurchase purchase = new BusDataAlertPurchase();
                        purchase.success = false;
                        purchase.message = ctx.getResources().getString(R.string.purchase_failed) + ": An error occured during verification";

                        BusProvider.getInstance().post(purchase);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    // Reports the failure with its own message, distinct from the rejected-receipt
                    // text used after a 200 answer.
                    Log.w(TAG, e.getLocalizedMessage());

                    BusDataAlertPurchase purchase = new BusDataAlertPurchase();
                    purchase.success = false;
                    purchase.message = ctx.getResources().getString(R.string.purchase_failed) + " : Verification server unavailable";

                    BusProvider.getInstance().post(purchase);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    // No answer at all, such as an unreachable server, arrives here.
                    onFailure(statusCode, headers, (String) null, e);
                }
            });
        } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
        catch (UnsupportedEncodingException e) { Log.w(TAG, e.getLocalizedMessage()); }
    }

    /*
     Send Install
     */
    public static void sendInstall(Context ctx) {
        // The install call sends only {"request":{"device":"android","method":"update"}}, with no
        // data object.
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("device", "android");
            jsonRequest.put("method", "update");

            jsonParams.put("request", jsonRequest);

            StringEntity entity = new StringEntity(jsonParams.toString());

            httpClient.post(ctx, getAbsoluteUrl(kEndpointInstall), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int code = response.getInt("code");

                        // On code 200 the existing account, if there is one, is marked as
                        // installed by its id; without an account nothing is recorded.
                        if (code == 200) {
                            Account account = RealmClient.getAccount();

                            if (account != null) {
                                RealmClient.updateAccountInstall(account.realmGet$id());
                            }
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    Log.w(TAG, e.getLocalizedMessage());
                }
            });
        } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
        catch (UnsupportedEncodingException e) { Log.w(TAG, e.getLocalizedMessage()); }
    }

    /*
     Get Alerts
     */
    public static void getAlerts(final Context ctx) {
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonData = new JSONObject();
        // The version stored in settings is sent with the request; after a successful alert it is
        // replaced by the alert's id.
        final Settings settings = RealmClient.getSettings();

        try {
            jsonRequest.put("method", "get");

            jsonData.put("version", settings.realmGet$version());
            jsonData.put("device", "android");

            jsonParams.put("request", jsonRequest);
            jsonParams.put("data", jsonData);

            StringEntity entity = new StringEntity(jsonParams.toString());

            httpClient.post(ctx, getAbsoluteUrl(kEndpointAlert), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int code = response.getInt("code");

                        if (code == 200) {
                            JSONObject jsonObj = response.getJSONObject("data");

                            // Only the key count is checked: four or more keys pass, and a missing
                            // "message", "link", "button" or "id" then throws JSONException, which
                            // is logged with no event posted.
                            if (jsonObj.length() >= 4) {
                                SharedPreferences preferences = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();

                                // A non-empty message is Base64 decoded and stored as text; an
                                // empty one is stored as an empty string instead of being decoded.
                                if (jsonObj.getString("message").length() > 0) {
                                    // The decoded bytes become text using the platform default
                                    // charset.
                                    editor.putString("alert_message", new String(Base64.decode(jsonObj.getString("message"), Base64.DEFAULT)));
                                } else {
                                    editor.putString("alert_message", "");
                                }

                                editor.putString("alert_link", jsonObj.getString("link"));
                                editor.putString("alert_button", jsonObj.getString("button"));
                                // commit writes synchronously and runs before the settings update,
                                // so if "id" is missing below, the preferences keep the new alert
                                // while the stored version and the bus event stay unchanged.
                                editor.commit();

                                // Settings are read again here, shadowing the captured copy; id,
                                // welcome and quickTip1 are copied over unchanged so addSettings
                                // keeps them while version takes the alert's id.
                                Settings settings = RealmClient.getSettings();

                                Bundle bundle = new Bundle();
                                bundle.putString("id", settings.realmGet$id());
                                bundle.putBoolean("welcome", settings.realmGet$welcome());
                                bundle.putBoolean("quickTip1", settings.realmGet$quickTip1());
                                // The next getAlerts call sends this id as its version.
                                bundle.putString("version", jsonObj.getString("id"));

                                RealmClient.addSettings(bundle);

                                BusDataAlertNotification alert = new BusDataAlertNotification();
                                alert.ready = true;

                                // The event carries only the ready flag; the alert text itself is
                                // in the "MyPreferences" entries written above.
                                BusProvider.getInstance().post(alert);
                            }
                        }
                    } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    Log.w(TAG, e.getLocalizedMessage());
                }
            });
        } catch (JSONException e) { Log.w(TAG, e.getLocalizedMessage()); }
        catch (UnsupportedEncodingException e) { Log.w(TAG, e.getLocalizedMessage()); }
    }
}
