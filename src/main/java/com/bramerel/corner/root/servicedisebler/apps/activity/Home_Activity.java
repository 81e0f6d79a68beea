/*
 * Full-screen home screen that fills one container with an ad and sends back presses to the exit
 * screen. loadNativeAdOrBanner does nothing offline; otherwise it asks for a native ad first. If a
 * native ad loads, it is inflated into a small ad layout and replaces the container's contents; if
 * the request fails, a banner is created and put there instead. A connectivity receiver is
 * registered on each resume and unregistered on pause, and it is handed this activity.
 */
package com.bramerel.corner.root.servicedisebler.apps.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.corner.root.servicedisebler.apps.R;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_ExitActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_FirstSplashActivity;

import config.AdConfig;

/**
 * Home screen: a native ad card, or a banner when no native ad loads; back opens the exit screen.
 */
public class Home_Activity extends AppCompatActivity {

    private S_NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so that it always pairs with the unregister in onPause;
        // unregistering a receiver that was never registered would throw.
        networkReceiver = new S_NetworkChangeReceiver(Home_Activity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void loadNativeAdOrBanner() {

        if (!AdConfig.isOnline(Home_Activity.this)) {
            return;
        }
        final LinearLayout container = findViewById(R.id.home_ad_container);

        AdLoader.Builder adLoader = new AdLoader.Builder(this, getString(R.string.admob_native));
        adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Inflated with no parent because it is added to the container just below, after
                // it has been filled.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_small, null);
                S_FirstSplashActivity.populateNativeAd(nativeAd, adView);
                // Clearing first keeps a single ad in the card when this method runs more than
                // once.
                container.removeAllViews();
                container.addView(adView);
            }
        });
        adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No native ad: a banner takes the card instead.
                AdView banner = new AdView(Home_Activity.this);
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(getString(R.string.admob_banner));
                container.removeAllViews();
                container.addView(banner);
                // The banner is attached to the container before its own request starts.
                banner.loadAd(new AdRequest.Builder().build());
            }
        });
        adLoader.build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // The home screen is not finished, so it stays under the exit screen on the back stack.
        startActivity(new Intent(Home_Activity.this, S_ExitActivity.class));
    }
}
