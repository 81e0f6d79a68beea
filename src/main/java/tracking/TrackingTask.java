package tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import config.AdConfig;

/**
 * Tells the ad server once that the app was installed: execute(appName) sends the app's name and
 * package, and the answer is ignored.
 */
public class TrackingTask extends AsyncTask<String, Void, Void> {

    private final String packageName;

    public TrackingTask(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... appName) {
        try {
            // Both values are URL-encoded, so spaces and ampersands in a name cannot split the
            // query.
            HttpURLConnection connection = (HttpURLConnection) new URL(AdConfig.serverUrl
                    + "track?app=" + URLEncoder.encode(appName[0], "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8")).openConnection();
            // Reading the code makes the request go out. The answer is not used.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // A failed send is only logged and never retried.
            Log.i("TrackingTask", "doInBackground: " + e);
        }
        return null;
    }
}
