/*
 * Fetches a JSON app list from AdConfig.serverUrl plus an id on a worker thread, then parses it
 * back on the main thread. A well-formed JSON object is cached raw in shared preferences, and its
 * optional links are copied into AdConfig. Its data array becomes AppItem objects for the
 * context's listener. Every failure, from the network to a false status, ends as a null result
 * rather than an exception.
 */
package parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AdConfig;
import model.AppItem;

/**
 * Loads an app list from the ad server and caches it for the offline screens.
 */
public class AdDataParser {

    public interface AdDataListener {
        void onAdsLoaded(ArrayList<AppItem> result, boolean isApps);
    }

    /**
     * Fetches the list named by id off the main thread, then on the main thread caches it under
     * "exit_json" (isApps) or "splash_json" and hands it to the context's onAdsLoaded; null on any
     * failure.
     */
    public void loadAds(final Context context, final String id, final boolean isApps) {

        // Built on the calling thread but bound to the main looper, so the posted result runs on
        // the UI thread whichever thread calls loadAds.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = fetch(AdConfig.serverUrl + id);
                } catch (IOException e) {
                    Log.i("AdDataParser", "loadAds: " + e);
                }
                final String json = body;
                // The listener cast and the preference write both happen in this posted task. If
                // the context does not implement AdDataListener, the cast fails here on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((AdDataListener) context).onAdsLoaded(parseResponse(context, json, isApps), isApps);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as a 404 for an unknown id, becomes an IOException
            // and so a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoded only once the whole body is buffered, so a multi-byte UTF-8 character split
            // across two reads stays intact.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private ArrayList<AppItem> parseResponse(Context context, String json, boolean isApps) {

        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Runs after the JSON parses but before the status check. A status:false answer
            // therefore replaces the cached list, while text that is not a JSON object leaves the
            // old cache untouched.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(isApps ? "exit_json" : "splash_json", json).commit();

            if (!object.getBoolean("status")) {
                return null;
            }
            // Blank or missing links leave the last value in AdConfig in place.
            if (!TextUtils.isEmpty(object.optString("ac_link"))) {
                AdConfig.acLink = object.optString("ac_link");
            }
            if (!TextUtils.isEmpty(object.optString("privacy_link"))) {
                AdConfig.privacyLink = object.optString("privacy_link");
            }
            // A missing data array throws and ends as null. An empty array returns an empty list,
            // not null.
            return parseApps(object.getJSONArray("data"));
        } catch (JSONException e) {
            Log.i("AdDataParser", "parseResponse: " + e);
            return null;
        }
    }

    public ArrayList<AppItem> parseApps(JSONArray array) throws JSONException {

        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One entry without app_name or app_link throws, which drops the whole list in
            // parseResponse.
            JSONObject app = array.getJSONObject(i);
            apps.add(new AppItem(app.getString("app_name"), app.getString("app_link")));
        }
        return apps;
    }
}
