/*
 * Relays a connectivity broadcast to the screen that created the receiver. The host context is
 * fixed at construction, and each broadcast casts it to one of four known activity types and calls
 * that screen's refresh method. The exit and first splash screens create a fresh receiver in
 * onResume and unregister it in onPause, so it only forwards events while its host is in the
 * foreground.
 */
package com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;

import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_ExitActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_FirstSplashActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_SecondSplashActivity;
import com.bramerel.corner.root.servicedisebler.apps.activity.Home_Activity;

import receiver.BaseReceiver;

public class S_NetworkChangeReceiver extends BaseReceiver {

    /**
     * Stays null when the no-argument constructor is used, and then onReceive matches no branch
     * and does nothing.
     */
    Context hostContext;

    public S_NetworkChangeReceiver() {

    }

    public S_NetworkChangeReceiver(Context activityContext) {
        hostContext = activityContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast's own context and intent are never read; only the arrival of a broadcast
        // matters. The first matching type wins, and a context of any other type is ignored.
        if (hostContext instanceof S_FirstSplashActivity) {
            ((S_FirstSplashActivity) hostContext).onConnectivityChanged();
        } else if (hostContext instanceof S_SecondSplashActivity) {
            ((S_SecondSplashActivity) hostContext).refreshAds();
        } else if (hostContext instanceof S_ExitActivity) {
            ((S_ExitActivity) hostContext).onConnectivityChanged();
        } else if (hostContext instanceof Home_Activity) {
            ((Home_Activity) hostContext).loadNativeAdOrBanner();
        }
    }
}
