/* Stand-in for the ad SDK (no ad network here): only the members this app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Closed. */
    public void a() {
    }

    /** Left the app. */
    public void c() {
    }

    /** Loaded. */
    public void d() {
    }

    /** Opened. */
    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
