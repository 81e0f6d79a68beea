/*
 * First splash screen that shows promoted apps in a three-column grid along with a native ad,
 * loads an interstitial, requests storage permissions on API 23 and above, and reports the install
 * once. Each onResume loads a new interstitial and registers S_NetworkChangeReceiver, whose
 * broadcasts call onConnectivityChanged. Online, that step tracks the install, loads the native ad
 * and requests the splash list and, when none is cached, the exit list through AdDataParser, with
 * replies handled in onAdsLoaded. Offline, it parses JSON cached under "splash_json". Lists go
 * into the static AdConfig.splashApps and AdConfig.apps, which the exit screen also reads, and
 * tapping get-start opens S_SecondSplashActivity and shows the interstitial if it is ready.
 */
package com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.corner.root.servicedisebler.apps.R;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver.S_NetworkChangeReceiver;

import adapter.AppListAdapter;
import cipher.CipherHelper;
import config.AdConfig;
import model.AppItem;
import parser.AdDataParser;
import tracking.TrackingTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_FirstSplashActivity extends AppCompatActivity implements AdDataParser.AdDataListener, View.OnClickListener {

    private AdDataParser dataParser;
    RecyclerView appList;
    private AppListAdapter adapter;
    private S_NetworkChangeReceiver networkReceiver;
    /**
     * Read only by trackInstall, where a value of zero together with no stored flag seeds the
     * install flag.
     */
    private int attempts;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Reassigned to the package-named preferences on every trackInstall call.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * The install-report flag: "" means unset, "0" means pending and "1" means already reported.
     */
    String gmValue;
    /**
     * Replaced on every resume, and set to null after the ad closes or fails to load;
     * showInterstitial checks for that null.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_first_splash);

        dataParser = new AdDataParser();

        // Runtime permission requests exist only from API 23 on, and earlier versions grant them
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestStoragePermissions();

        appList = findViewById(R.id.rvApplist);

        // use a grid layout manager
        appList.setHasFixedSize(true);
        int numcolumns = 3;
        layoutManager = new GridLayoutManager(this, numcolumns, RecyclerView.VERTICAL, false);
        appList.setLayoutManager(layoutManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts stop while the screen is paused.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new interstitial is loaded on each resume, so one that was closed or failed earlier is
        // replaced.
        loadInterstitial(S_FirstSplashActivity.this);
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void parseSplashJson() {

        // The offline path: it reads the splash-list JSON cached under the key "splash_json".
        String adJson = AdConfig.getCachedJson(S_FirstSplashActivity.this, "splash_json");

        if (!TextUtils.isEmpty(adJson)) {

            try {
                JSONObject object = new JSONObject(adJson);

                // getBoolean and getJSONArray throw when "status" or "data" is missing, and the
                // catch below then leaves the grid untouched.
                if (object.getBoolean("status")) {

                    // optString returns "" for a missing key, so only non-empty links overwrite
                    // the stored ones.
                    if (object.optString("ac_link") != null && !TextUtils.isEmpty(object.optString("ac_link"))) {
                        AdConfig.acLink = object.optString("ac_link");
                    }

                    if (object.optString("privacy_link") != null && !TextUtils.isEmpty(object.optString("privacy_link"))) {
                        AdConfig.privacyLink = object.optString("privacy_link");
                    }

                    JSONArray array = object.getJSONArray("data");

                    // Unlike the exit screen, an empty array shows nothing here. The parsed list
                    // is shown but not stored in AdConfig.splashApps.
                    if (array.length() != 0) {
                        ArrayList<AppItem> apps = dataParser.parseApps(array);
                        showApps(apps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadInterstitial(Context context) {

        // A new ad object is created on each call; the listener below clears the field when the ad
        // is used up or fails.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Nulling the ad after close stops showInterstitial from showing it again; the
                // next ad only loads on the next resume.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load is also dropped, so navigation later goes on without an ad; the
                // error code is logged.
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: "+i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void requestSplashApps() {
        String splashListId = CipherHelper.decrypt("D049058B3BBC45D7CC6CE44792A55E1E818EEA5735352B243AC1E96F440244A335E6A245537D5FDE321FF3E00E8AA27E");
        // Passing false routes the reply to the splash branch of onAdsLoaded, which stores and
        // shows it.
        dataParser.loadAds(S_FirstSplashActivity.this, splashListId, false);
    }

    private void requestExitApps() {
        String exitListId = CipherHelper.decrypt("D049058B3BBC45D7CC6CE44792A55E1EA32303B35D76B59EDF0A2B59C9E4A7900CC8EE72A457C3AAA35F79627FD13728");
        // Passing true routes the reply to the exit branch of onAdsLoaded, which only stores it in
        // AdConfig.apps for the exit screen.
        dataParser.loadAds(S_FirstSplashActivity.this, exitListId, true);
    }

    private void showInterstitial() {
        // Shows only when an ad exists and is loaded; otherwise navigation goes on
        // without an ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Requests one unified native ad. On success it inflates the small ad layout, fills it through
     * populateNativeAd and puts it in the container, while the listener shows or hides the
     * surrounding card.
     */
    public void loadNativeAd(final LinearLayout container) {

        AdLoader.Builder adLoader = new AdLoader.Builder(this, getString(R.string.admob_native));

        adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                // Inflated without a parent because it is added to the container explicitly below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_small, null);
                populateNativeAd(nativeAd, adView);

                // Old views are cleared first so repeated connectivity changes replace the ad
                // instead of stacking copies.
                container.removeAllViews();
                container.addView(adView);
            }

        });

        VideoOptions adOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setVideoOptions(adOptions);
        adLoader.withNativeAdOptions(optionsBuilder.build());

        adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the whole card is hidden, so no empty frame is left on the splash
                // screen.
                CardView cv = findViewById(R.id.cv_native_ad);
                cv.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: "+errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CardView cv = findViewById(R.id.cv_native_ad);
                cv.setVisibility(View.VISIBLE);
            }
        });

        adLoader.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds a loaded native ad's assets to the views of an inflated ad layout. Each asset view is
     * looked up by id and registered with the ad view, then filled or hidden, and setNativeAd
     * comes last, after every view is registered. The layout must contain all of these ids,
     * otherwise the casts and visibility calls below hit null views.
     */
    public static void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // The end-of-video callback only calls the superclass and takes no other action.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Use the MediaView for video ads, otherwise the first image if there is one.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            // Without video, the first image goes into the ImageView and the MediaView is hidden.
            // With neither video nor images, the MediaView stays in place.
            if(nativeAd.getImages().size() != 0){
                adView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);

                NativeAd.Image firstImage = nativeAd.getImages().get(0);
                ((ImageView) adView.getImageView()).setImageDrawable(firstImage.getDrawable());
            } else {
                adView.setMediaView(mediaView);
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is a Double and is converted to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onAdsLoaded(ArrayList<AppItem> result, boolean isApps) {

        // isApps false is the splash list: a non-empty reply is stored and shown, and a null or
        // empty one is replaced by a new empty list and shown. isApps true is the exit list, which
        // is stored but not shown. Both branches keep the AdConfig lists non-null, so later size()
        // checks in onConnectivityChanged and on the exit screen are safe.
        if (!isApps) {
            if (result != null && result.size() > 0) {
                AdConfig.splashApps = result;
                showApps(result);
            } else {
                AdConfig.splashApps = new ArrayList<>();
                showApps(AdConfig.splashApps);
            }
        } else {
            if (result == null || result.size() <= 0) {
                AdConfig.apps = new ArrayList<>();
            } else {
                AdConfig.apps = result;
            }
        }
    }

    private void showApps(ArrayList<AppItem> result) {

        appList.setVisibility(View.VISIBLE);

        // AdConfig.splashDrawableIds is filled only while it is empty, like the exit screen's
        // list. colorIndex is shared with that screen, so where the cycle starts depends on
        // earlier fills. Starting at colorIndex 3 with two apps, the fill adds bg_3, bg_1 and
        // leaves colorIndex at 2.
        if(AdConfig.splashDrawableIds.size() == 0) {

            AdConfig.splashDrawableIds.clear();

            // Cycle through the three download button backgrounds
            for (int i = 0; i < result.size(); i++) {

                switch (AdConfig.colorIndex) {
                    case 1:
                        AdConfig.colorIndex = 2;
                        AdConfig.splashDrawableIds.add(R.drawable.applist_download_bg_1);
                        break;

                    case 2:
                        AdConfig.colorIndex = 3;
                        AdConfig.splashDrawableIds.add(R.drawable.applist_download_bg_2);
                        break;

                    case 3:
                        AdConfig.colorIndex = 1;
                        AdConfig.splashDrawableIds.add(R.drawable.applist_download_bg_3);
                        break;
                }
            }
        }

        adapter = new AppListAdapter(S_FirstSplashActivity.this, result, AdConfig.splashDrawableIds);
        appList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Donot Call Super Class method to disable back button
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The next screen is started and this one finished before the interstitial is shown.
            // When no ad is loaded, navigation simply goes on.
            case R.id.ll_getstart:
                startActivity(new Intent(S_FirstSplashActivity.this, S_SecondSplashActivity.class));
                finish();
                showInterstitial();
                break;
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and no rationale should be shown; a granted permission, a missing one with a
     * rationale, or any call below API 23 returns true.
     */
    private boolean checkPermission(List<String> neededPermissions, String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(permission);

                if (shouldShowRequestPermissionRationale(permission)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // 111 is the request code used by requestStoragePermissions.
        if (requestCode == 111) {
            // Both permissions start out as granted, so one left out of this request because it
            // was granted earlier still passes. Actual results then overwrite them: if only write
            // was requested and denied, read stays granted, write is denied, and the screen shows
            // the toast and finishes.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Permission Denied
                    Toast.makeText(getApplicationContext(),
                            "My App cannot run without Storage & Microphone Permissions.\n" +
                                    "Relaunch My App or allow permissions in Applications Settings",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void trackInstall(String applicationName) {

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmValue = prefs.getString("gm", "");

        // The first time the flag is unset, it is seeded with "0" so the report below is sent.
        // commit writes it synchronously before the flag is read back.
        if (attempts == 0 && gmValue.equals("")) {
            SharedPreferences.Editor prefEd = prefs.edit();
            prefEd.putString("gm", "0");
            prefEd.commit();
            gmValue = prefs.getString("gm", "");
        }

        if (AdConfig.isOnline(this)) {
            try {
                // The report goes out only while the flag is "0", and the flag then becomes "1",
                // so later calls skip it. When offline the flag stays "0", and the next online
                // broadcast retries the report. Any exception is swallowed.
                if (gmValue.equals("0")) {
                    new TrackingTask(getApplicationContext()).execute(applicationName);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    private void requestStoragePermissions() {

        List<String> needMorePermissions = new ArrayList<>();
        // missingPermissions collects the permission names actually requested, while
        // needMorePermissions only collects readable labels.
        List<String> missingPermissions = new ArrayList<>();

        if (!checkPermission(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE))
            needMorePermissions.add("Read Storage");
        if (!checkPermission(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            needMorePermissions.add("Write Storage");

        // The request is made only when something is missing, and the reply arrives in
        // onRequestPermissionsResult under code 111.
        if (missingPermissions.size() > 0) {
            requestPermissions(
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    111
            );
        }
    }

    /**
     * Called by S_NetworkChangeReceiver on every connectivity broadcast while the screen is
     * resumed.
     */
    public void onConnectivityChanged() {

        if (AdConfig.isOnline(S_FirstSplashActivity.this)) {
            trackInstall(getResources().getString(R.string.app_name));
            loadNativeAd(findViewById(R.id.native_ad_container));
            // The splash list is always requested once here, and a second time below when no splash
            // apps are cached yet.
            requestSplashApps();
            // The exit list is fetched only when no exit apps are cached; for example, an empty
            // AdConfig.apps triggers requestExitApps.
            if (AdConfig.apps.size() <= 0) {
                requestExitApps();
            }
            if (AdConfig.splashApps.size() > 0) {
                showApps(AdConfig.splashApps);
            } else {
                requestSplashApps();
            }
        } else {
            // Offline, the cached splash JSON is shown instead of fetching anything.
            parseSplashJson();
        }
    }
}
