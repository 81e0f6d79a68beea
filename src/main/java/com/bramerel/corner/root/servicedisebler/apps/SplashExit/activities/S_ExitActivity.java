/*
 * Exit screen that shows a three-column grid of promoted apps and a confirm-exit panel. Each
 * resume registers an S_NetworkChangeReceiver that calls onConnectivityChanged. When online, it
 * shows any cached AdConfig.apps and asks AdDataParser for the exit list, whose reply is handled
 * in onAdsLoaded; when offline, it falls back to JSON cached under "exit_json". showApps fills the
 * shared AdConfig.drawableIds with button backgrounds once and hands them to AppListAdapter.
 * Button clicks in onClick lead to the thank-you screen, close the screen, or open the store link
 * held in AdConfig.acLink.
 */
package com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.corner.root.servicedisebler.apps.R;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver.S_NetworkChangeReceiver;

import adapter.AppListAdapter;
import cipher.CipherHelper;
import config.AdConfig;
import model.AppItem;
import parser.AdDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_ExitActivity extends AppCompatActivity implements AdDataParser.AdDataListener, View.OnClickListener {

    private AdDataParser dataParser;
    private S_NetworkChangeReceiver networkReceiver;
    private AppListAdapter adapter;
    private RecyclerView appList;
    /**
     * The exit confirmation panel. It is revealed by back presses, by an empty app list and by a
     * missing cache, and onBackPressed decides what to do from its visibility alone.
     */
    private FrameLayout exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_exit);

        // Created before onResume registers the receiver, because both loadAds and parseConfig use
        // it once a connectivity broadcast arrives.
        dataParser = new AdDataParser();

        setupViews();
    }

    private void setupViews() {

        appList = findViewById(R.id.rvApplist);

        // use a grid layout manager
        appList.setHasFixedSize(true);
        int numcolumns = 3;
        // Three columns per row: seven apps, for example, lay out as rows of 3, 3 and 1.
        appList.setLayoutManager(new GridLayoutManager(this, numcolumns, RecyclerView.VERTICAL, false));

        exitDialog = findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Because a new receiver is built on every
        // resume, exactly one is registered while the screen is visible.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound to this activity so the receiver's type check routes broadcasts to
        // onConnectivityChanged here.
        networkReceiver = new S_NetworkChangeReceiver(S_ExitActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void loadAds(boolean isApps) {

        // The flag picks one of two encoded list ids. The same flag is passed on to loadAds and
        // handled by the matching branch of onAdsLoaded.
        String adId = CipherHelper.decrypt(isApps
                ? "D049058B3BBC45D7CC6CE44792A55E1EA32303B35D76B59EDF0A2B59C9E4A7900CC8EE72A457C3AAA35F79627FD13728"
                : "D049058B3BBC45D7CC6CE44792A55E1E818EEA5735352B243AC1E96F440244A335E6A245537D5FDE321FF3E00E8AA27E");

        dataParser.loadAds(S_ExitActivity.this, adId, isApps);
    }

    @Override
    public void onAdsLoaded(ArrayList<AppItem> result, boolean isApps) {

        // Only the exit list (isApps true) is used here, and a splash-list reply is ignored. A
        // null result becomes an empty list, so AdConfig.apps is never set to null on this path
        // and showApps can safely call size().
        if (isApps) {
            if (result == null) {
                result = new ArrayList<>();
            }

            AdConfig.apps = result;
            showApps(result);
        }
    }

    private void showApps(ArrayList<AppItem> result) {

        appList.setVisibility(View.VISIBLE);

        // With no apps to show, the exit panel and its spacer slide in so the screen is not left
        // blank.
        if (result.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_exit_bottom_to_left));
            findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
        }

        // AdConfig.drawableIds is static and is filled only while it is empty, so a later, longer
        // list reuses the ids from the first fill. Starting at colorIndex 1 with four apps, the
        // fill adds bg_1, bg_2, bg_3, bg_1 and leaves colorIndex at 2.
        if(AdConfig.drawableIds.size() == 0) {

            AdConfig.drawableIds.clear();

            // Cycle through the three download button backgrounds
            for (int i = 0; i < result.size(); i++) {

                switch (AdConfig.colorIndex) {
                    case 1:
                        AdConfig.colorIndex = 2;
                        AdConfig.drawableIds.add(R.drawable.applist_download_bg_1);
                        break;

                    case 2:
                        AdConfig.colorIndex = 3;
                        AdConfig.drawableIds.add(R.drawable.applist_download_bg_2);
                        break;

                    case 3:
                        AdConfig.colorIndex = 1;
                        AdConfig.drawableIds.add(R.drawable.applist_download_bg_3);
                        break;
                }
            }
        }

        adapter = new AppListAdapter(S_ExitActivity.this, result, AdConfig.drawableIds);
        appList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        // A back press never closes the screen. It only reveals the panel when the panel is GONE,
        // and a press while the panel is shown does nothing; leaving the screen takes exit_yes or
        // exit_no.
        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_exit_bottom_to_left));
            findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.exit_yes:
                // The screen is finished after the thank-you screen starts, so going back from
                // there does not return here.
                startActivity(new Intent(S_ExitActivity.this, S_ThankyouActivity.class));
                finish();
                break;
            case R.id.exit_no:
                finish();
                break;
            case R.id.exit_more:

                // The store link is only opened when a network is available; offline, the user
                // gets a short toast instead.
                if (AdConfig.isOnline(S_ExitActivity.this)) {
                    openStore();
                } else {
                    Toast.makeText(S_ExitActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void openStore() {

        try {
            // When acLink is null or empty, nothing happens. The link is filled from cached JSON
            // in parseConfig.
            if (AdConfig.acLink != null && !AdConfig.acLink.equals("")) {
                Uri appStoreUri = Uri.parse(AdConfig.acLink);
                Intent goToStore = new Intent(Intent.ACTION_VIEW, appStoreUri);
                startActivity(goToStore);
            }
        } catch (ActivityNotFoundException anfe) {
            // Raised when no installed app can handle ACTION_VIEW for the link's URI.
            Toast.makeText(S_ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    private void parseConfig() {

        // The offline path: it reads the exit-list JSON cached under the key "exit_json".
        String adJson = AdConfig.getCachedJson(S_ExitActivity.this, "exit_json");

        if (!TextUtils.isEmpty(adJson)) {

            try {
                JSONObject object = new JSONObject(adJson);

                // The expected shape is
                // {"status":true,"ac_link":...,"privacy_link":...,"data":[...]}. getBoolean and
                // getJSONArray throw JSONException when "status" or "data" is missing, and the
                // catch below then leaves the screen unchanged.
                if (object.getBoolean("status")) {

                    // optString returns "" for a missing key, so only non-empty values replace the
                    // stored links.
                    if (object.optString("ac_link") != null && !TextUtils.isEmpty(object.optString("ac_link"))) {
                        AdConfig.acLink = object.optString("ac_link");
                    }
                    if (object.optString("privacy_link") != null && !TextUtils.isEmpty(object.optString("privacy_link"))) {
                        AdConfig.privacyLink = object.optString("privacy_link");
                    }

                    JSONArray array = object.getJSONArray("data");

                    // An empty "data" array still goes through showApps with an empty list, which
                    // reveals the exit panel.
                    if (array.length() != 0) {
                        AdConfig.apps = dataParser.parseApps(array);
                        showApps(AdConfig.apps);
                    } else {
                        AdConfig.apps = new ArrayList<AppItem>();
                        showApps(AdConfig.apps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When nothing is cached, the exit panel is shown directly so the user can still
            // leave.
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(S_ExitActivity.this, R.anim.s_exit_bottom_to_left));
            findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
        }
    }

    public void onConnectivityChanged() {


        // Online, the cached list is shown at once for immediate content, then a fresh exit list
        // is requested, and onAdsLoaded calls showApps again with it. AdConfig.apps must not be
        // null here.
        if (AdConfig.isOnline(S_ExitActivity.this)) {

            if (AdConfig.apps.size() > 0) {
                showApps(AdConfig.apps);
            }
            loadAds(true);
        } else {
            parseConfig();

        }
    }
}
