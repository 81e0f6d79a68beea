/* Stand-in for the ad SDK (no ad network here): only the members this app calls. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.ArrayList;
import java.util.List;

/** The assets of one native ad; optional ones may be null. */
public class UnifiedNativeAd extends NativeAd {

    public String advertiser;
    public String body;
    public String callToAction;
    public String headline;
    public NativeAd.Image icon;
    public List<NativeAd.Image> images = new ArrayList<>();
    public String price;
    public Double starRating;
    public String store;
    public VideoController videoController = new VideoController();

    public String a() {
        return advertiser;
    }

    public String b() {
        return body;
    }

    public String c() {
        return callToAction;
    }

    public String d() {
        return headline;
    }

    public NativeAd.Image e() {
        return icon;
    }

    public List<NativeAd.Image> f() {
        return images;
    }

    public String g() {
        return price;
    }

    public Double h() {
        return starRating;
    }

    public String i() {
        return store;
    }

    public VideoController j() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
