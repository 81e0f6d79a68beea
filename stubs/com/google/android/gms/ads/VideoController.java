/* Stand-in for the ad SDK (no ad network here): only the members this app calls. */
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideo;

    public boolean hasVideoContent() {
        return hasVideo;
    }

    /**
     * Ignored, so onVideoEnd never fires.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
