/*
 * Full-screen splash whose start button opens the home screen and then shows an interstitial, but
 * only if one has finished loading. A connectivity receiver is created and registered in each
 * onResume and unregistered in onPause, so it is live only while the screen is in front; it is
 * handed this activity. refreshAds is the only place the interstitial is created, and it does
 * nothing while offline.
 */
package com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.corner.root.servicedisebler.apps.R;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.bramerel.corner.root.servicedisebler.apps.activity.Home_Activity;

import config.AdConfig;

/**
 * Second splash: (re)loads an interstitial whenever connectivity changes and opens the home screen.
 */
public class S_SecondSplashActivity extends AppCompatActivity implements View.OnClickListener {

    private S_NetworkChangeReceiver networkReceiver;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_second_splash);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver on each resume pairs with the unregister in onPause. Because this
        // action is sticky, registering also delivers the last connectivity broadcast at once.
        networkReceiver = new S_NetworkChangeReceiver(S_SecondSplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void refreshAds() {

        if (AdConfig.isOnline(S_SecondSplashActivity.this)) {
            // Each call replaces the previous interstitial, so only the latest request can be
            // shown.
            interstitialAd = new InterstitialAd(S_SecondSplashActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_start:
                startActivity(new Intent(S_SecondSplashActivity.this, Home_Activity.class));
                finish();
                // This runs after the home start is queued. With no load yet (offline, or still
                // loading), the button just moves on with no ad.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
        }
    }
}
