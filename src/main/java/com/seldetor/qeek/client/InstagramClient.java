/*
 * Looks up a profile by downloading its public page, optionally upgrades the picture through the
 * app server, records the result in history and announces it on the bus. search pulls the JSON
 * user object out of an inline script block and builds a Bundle with username, picture, id, zoom
 * and premium. With premium set, the bundle goes through searchPremium, which asks the server for
 * a second URL and reads a larger picture from that reply; otherwise it goes straight to fetchUri.
 * fetchUri preloads the image with Picasso and then posts typeSearchSuccess, while a page failure
 * or a missing user posts typeSearchFail. One static AsyncHttpClient serves every request,
 * including a temporary Origin header.
 */
package com.seldetor.qeek.client;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; requests go through the httpClient field, not through an instance of
 * this class.
 */
public class InstagramClient extends AsyncHttpClient {
    /**
     * Default profile host; search appends the user name and a trailing slash, and the
     * qeek.profile.host system property can replace this host.
     */
    private static final String kEndpointHost = "https://www.instagram.com/";
    /**
     * Shared by every request in this class, so a header added to it applies to all requests sent
     * until it is removed.
     */
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();
    private static final String TAG = "InstagramClient";

    /**
     * Returns true when the text parses as a JSON object or as a JSON array; search uses it to
     * skip script blocks that hold no JSON.
     */
    private static boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the server's highquality endpoint for a URL keyed by the bundle's id, then requests
     * that URL and copies a better username and picture into the same bundle. premium decides
     * whether hd_profile_pic_url_info may override the picture. Because the bundle is changed in
     * place and then handed to fetchUri, the success event carries these updates.
     */
    public static void searchPremium(final Context context, final Bundle bundle, final Boolean premium) {
        httpClient.get(context, ServerClient.getHost() + "highquality?id=" + bundle.getString("id"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a code field equal to the integer 200 continues; any other value, or a
                    // reply without code, keeps the scraped picture and goes straight to fetchUri.
                    if (response.has("code") && response.get("code").equals(200)) {
                        JSONObject object = response.getJSONObject("data");
                        String url = object.getString("url");
                        // The Origin header is set on the shared client for the follow-up request
                        // only, and the onSuccess and onFailure handlers below remove it again.
                        httpClient.addHeader("Origin", "https://www.app-origin.example");
                        httpClient.get(context, url, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                httpClient.removeHeader("Origin");

                                // The user object may sit at any depth of the reply, so it is
                                // found by a recursive key search; a result that is not an object
                                // skips the update but still reaches fetchUri.
                                Object object = getObjectForKey(response, "user");
                                if (object.getClass() == JSONObject.class) {
                                    JSONObject json = (JSONObject) object;


                                    try {
                                        if (json.has("username")) {
                                            String username = json.getString("username");
                                            bundle.putString("username", username);
                                        }

                                        // The picture starts as the scraped value and is replaced
                                        // by each later source in turn: profile_pic_url, then the
                                        // hd versions list, then hd_profile_pic_url_info when
                                        // premium is set.
                                        String thumbnail = bundle.getString("picture");
                                        if (json.has("profile_pic_url")) {
                                            thumbnail = json.getString("profile_pic_url");
                                        }

                                        if (json.has("hd_profile_pic_versions")) {
                                            JSONArray rows = json.getJSONArray("hd_profile_pic_versions");

                                            // Each entry that has both width and url overwrites
                                            // the thumbnail, and the scan stops at the first width
                                            // of 640. With widths 320, 640 and 1080 the result is
                                            // the 640 URL; with no 640 entry it is the last usable
                                            // entry.
                                            for (int i = 0; i < rows.length(); i++) {
                                                JSONObject row = rows.getJSONObject(i);
                                                if (row.has("width")) {
                                                    int width = row.getInt("width");
                                                    if (row.has("url")) {
                                                        thumbnail = row.getString("url");
                                                        if (width == 640) {
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (json.has("hd_profile_pic_url_info")) {
                                            if (premium) {
                                                JSONObject row = json.getJSONObject("hd_profile_pic_url_info");
                                                if (row.has("url")) {
                                                    thumbnail = row.getString("url");
                                                }
                                            }
                                        }

                                        // The history row is written again with the upgraded
                                        // picture; a JSONException midway leaves the bundle partly
                                        // updated and skips this write, but fetchUri still runs.
                                        bundle.putString("picture", thumbnail);
                                        RealmClient.addHistory(bundle);

                                    } catch (JSONException e) {
                                        Log.w(TAG, "JSONException 2: " + e.getLocalizedMessage());
                                    }
                                }
                                fetchUri(context, bundle);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                Log.w(TAG, "onFailure 2:" + t.getLocalizedMessage());
                                httpClient.removeHeader("Origin");
                                fetchUri(context, bundle);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                                // No answer, or a JSON error body, arrives here.
                                onFailure(statusCode, headers, (String) null, t);
                            }

                        });
                    } else {
                        fetchUri(context, bundle);
                    }
                } catch (JSONException e) {
                    fetchUri(context, bundle);
                    Log.w(TAG, "JSONException 3: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.w(TAG, "onFailure 3:" + t.getLocalizedMessage());
                fetchUri(context, bundle);
            }

            // No answer, a JSON error body or a JSON array reply arrives in these forms.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                onFailure(statusCode, headers, (String) null, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response) {
                onFailure(statusCode, headers, (String) null, t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A JSON array reply carries no URL, so the scraped picture is used as it is.
                fetchUri(context, bundle);
            }
        });
    }


    // Recursively searches nested JSON objects and arrays for the value stored under the given key.
    private static Object getObjectForKey(Object object, String key) {
        // A bare Object marks "not found"; the recursion and the callers compare getClass()
        // against Object or JSONObject, so any real value found ends the search.
        Object result = new Object();
        if (object.getClass() == JSONObject.class) {
            // Keys are visited in the object's iteration order, and the first match reached
            // depth-first is returned.
            Iterator<String> iterator = ((JSONObject) object).keys();

            while (iterator.hasNext()) {
                try {
                    String name = iterator.next();
                    Object row = ((JSONObject) object).get(name);

                    if (name.equals(key)) {
                        return row;
                    } else {
                        // The search descends only into nested objects and arrays; scalar values
                        // under other keys are passed over.
                        if (row.getClass() == JSONObject.class || row.getClass() == JSONArray.class) {
                            result = getObjectForKey(row, key);
                            if (result.getClass() != Object.class) {
                                return result;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "getObjectForKey: JSONException1: " + e.getLocalizedMessage());
                }
            }
        } else if (object.getClass() == JSONArray.class) {
            // Array elements are checked in index order, and nested containers are searched
            // recursively until one returns a real value.
            for (int i = 0; i < ((JSONArray) object).length(); i++) {
                try {
                    Object row = ((JSONArray) object).get(i);

                    if (row.equals(key)) {
                        return row;
                    } else {
                        if (row.getClass() == JSONObject.class || row.getClass() == JSONArray.class) {
                            result = getObjectForKey(row, key);

                            if (result.getClass() != Object.class) {
                                return result;
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.w(TAG, "getObjectForKey: JSONException2: " + e.getLocalizedMessage());
                }
            }
        }

        return result;
    }

    /**
     * Fetches the profile page for user, turns its embedded user JSON into a history entry and a
     * bundle, and copies zoom and premium into that bundle; premium also routes the bundle through
     * searchPremium.
     */
    public static void search(final Context context, String user, final Boolean zoom, final Boolean premium) {
        // The user name is inserted raw between the host and a trailing slash, so for user abc the
        // request goes to the host followed by abc/.
        String url = System.getProperty("qeek.profile.host", kEndpointHost) + user + "/";
        RequestParams params = new RequestParams();
        params.put("", "");
        httpClient.get(context, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String body = new String(responseBody, "UTF-8");

                    // Look for the first script block holding valid JSON and pull the user object from it.
                    Object user = new Object();
                    // Splitting on "<script" gives one piece per script block, plus the text
                    // before the first block.
                    String[] pieces = body.split("<script");

                    for (int i = 0; i < pieces.length; i++) {
                        String piece = pieces[i];
                        // A candidate runs from the first brace to the closing script tag; a piece
                        // with no brace, or with the closing tag before the brace, is skipped.
                        int left = piece.indexOf("{");
                        if (left > -1) {
                            int right = piece.indexOf("</script>");
                            if (right > left) {
                                String working = piece.substring(left, right);
                                // The JSON is cut at the first "};" and keeps its closing brace,
                                // so a piece reading {"a":1}; rest yields {"a":1}.
                                int key = working.indexOf("};");
                                if (key > -1) {
                                    String json = working.substring(0, key + 1);
                                    // Only the first valid JSON block is used: the loop breaks
                                    // after it whether or not it held a user object.
                                    if (isJSONValid(json)) {
                                        try {
                                            Object object = getObjectForKey(new JSONObject(json), "user");
                                            if (object.getClass() == JSONObject.class) {
                                                user = object;
                                            }
                                        } catch (JSONException e) {
                                            Log.w(TAG, "JSONException1: " + e.getLocalizedMessage());
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The user must carry profile_pic_url, username and id; otherwise, or on a
                    // JSON error, control falls through to the failure event.
                    if (user.getClass() == JSONObject.class) {
                        JSONObject json = (JSONObject) user;

                        try {
                            if (json.has("profile_pic_url") && json.has("username") && json.has("id")) {
                                String id = json.getString("id");
                                String thumbnail = json.getString("profile_pic_url");

                                // profile_pic_url_hd, when present, replaces the standard picture.
                                if (json.has("profile_pic_url_hd")) {
                                    thumbnail = json.getString("profile_pic_url_hd");
                                }

                                String username = json.getString("username");

                                Bundle bundle = new Bundle();
                                bundle.putString("username", username);
                                bundle.putString("picture", thumbnail);
                                bundle.putString("id", id);
                                bundle.putBoolean("zoom", zoom);
                                bundle.putBoolean("premium", premium);
                                // History is written before any premium lookup, so the entry
                                // exists even if the upgrade fails; searchPremium may write it
                                // again later.
                                RealmClient.addHistory(bundle);

                                if (premium) {
                                    searchPremium(context, bundle, premium);
                                } else {
                                    fetchUri(context, bundle);
                                }
                                // Returning here skips the failure event posted below.
                                return;
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "JSONException2: " + e.getLocalizedMessage());
                        }
                    }


                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
                }

                // Reached when decoding fails, when no user object was found, or when required
                // fields are missing.
                BusDataAlert dataAlert = new BusDataAlert();
                dataAlert.type = BusDataAlert.typeSearchFail;
                BusProvider.getInstance().post(dataAlert);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t) {
                // Network and HTTP errors post the same failure event, without a bundle.
                Log.w(TAG, "onFailure 1:" + t.getLocalizedMessage());
                BusDataAlert dataAlert = new BusDataAlert();
                dataAlert.type = BusDataAlert.typeSearchFail;
                BusProvider.getInstance().post(dataAlert);
            }
        });
    }

    /**
     * Preloads the bundle's picture into Picasso and posts success whether or not the load worked,
     * so a success event does not promise a cached image.
     */
    private static void fetchUri(final Context context, final Bundle bundle) {
        Uri uri = Uri.parse(bundle.getString("picture"));
        Picasso.with(context).load(uri).fetch(new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                finished(bundle);
            }

            @Override
            public void onError() {
                finished(bundle);
            }
        });
    }

    /**
     * Posts typeSearchSuccess carrying the bundle that search and searchPremium filled.
     */
    private static void finished(Bundle bundle) {
        BusDataAlert dataAlert = new BusDataAlert();
        dataAlert.type = BusDataAlert.typeSearchSuccess;
        dataAlert.bundle = bundle;
        BusProvider.getInstance().post(dataAlert);
    }

}
