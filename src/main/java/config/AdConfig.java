package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppItem;

/**
 * State shared by the splash and exit screens for the life of the process.
 */
public class AdConfig {

    /** The ad server that serves the app lists by id and takes the install tracking. */
    public static String serverUrl = "http://localhost:8080/";

    /**
     * These are static and live for the process, so tests reset them in setUp.
     */
    public static ArrayList<AppItem> apps = new ArrayList<>();
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<Integer> drawableIds = new ArrayList<>();
    public static ArrayList<Integer> splashDrawableIds = new ArrayList<>();
    /** Next download background, 1 to 3. */
    public static int colorIndex = 1;
    public static String acLink;
    public static String privacyLink;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The JSON that AdDataParser cached under this key, or null. */
    public static String getCachedJson(Context context, String key) {
        // Same preferences file as AdDataParser, named by the package, so the keys match.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
    }
}
