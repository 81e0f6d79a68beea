/* Stand-in for the ad SDK (no ad network here): only the members this app calls. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.ArrayList;
import java.util.List;

/** The assets of one native ad; optional ones may be null. */
public class UnifiedNativeAd extends NativeAd {

    /**
     * Public, settable fields stand in for the real SDK's abstract getters, so a test can build an
     * ad by hand.
     */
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

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getStore() {
        return store;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
