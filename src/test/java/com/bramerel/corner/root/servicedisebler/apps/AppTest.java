/*
 * Robolectric tests that drive the splash, home, exit and thank-you screens against a local HTTP
 * server that serves the app lists and takes tracking calls. Each test starts the server on a free
 * port, points AdConfig.serverUrl at it and resets AdConfig's process-wide fields. It also sends a
 * sticky connectivity broadcast, so every receiver registered in onResume gets one at once.
 * Background loads finish on a worker thread, so waitFor polls while idling the main looper until
 * the posted results land.
 */
package com.bramerel.corner.root.servicedisebler.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.corner.root.servicedisebler.apps.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_ExitActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_FirstSplashActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_SecondSplashActivity;
import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_ThankyouActivity;
import com.bramerel.corner.root.servicedisebler.apps.activity.Home_Activity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import adapter.AppListAdapter;
import config.AdConfig;
import model.AppItem;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The two list ids the server answers by, used only as keys in paths and request counts.
     */
    static final String SPLASH_ID = "D049058B3BBC45D7CC6CE44792A55E1E818EEA5735352B243AC1E96F440244A335E6A245537D5FDE321FF3E00E8AA27E";
    static final String EXIT_ID = "D049058B3BBC45D7CC6CE44792A55E1EA32303B35D76B59EDF0A2B59C9E4A7900CC8EE72A457C3AAA35F79627FD13728";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Body served for each path; a path with no entry, or a null entry, gets a 404.
     */
    private final Map<String, String> responses = new HashMap<>();
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath leaves out the query string, so every tracking call is logged as plain
            // track.
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path);
            String body = path.equals("track") ? "" : responses.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all. A null body means 404, which fetch turns into a
            // null result.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        AdConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // AdConfig fields live as long as the process, so they are reset here before each test.
        AdConfig.apps = new ArrayList<>();
        AdConfig.splashApps = new ArrayList<>();
        AdConfig.drawableIds = new ArrayList<>();
        AdConfig.splashDrawableIds = new ArrayList<>();
        AdConfig.colorIndex = 1;
        AdConfig.acLink = null;
        // Tests set fill to make an interstitial load, read shown as the count of shows, and set
        // nextAd as the native ad the loader delivers, where null makes the native request fail.
        // All three are static, so they are reset here too.
        InterstitialAd.fill = false;
        InterstitialAd.shown = 0;
        AdLoader.nextAd = null;
        responses.put(SPLASH_ID, list("Notes", "Clock", "Torch", "Radio", "Maps"));
        responses.put(EXIT_ID, list("Weather", "Camera"));
        // Sticky, so a receiver registered later in any screen's onResume receives this broadcast
        // as soon as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String list(String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            data.append(data.length() == 0 ? "" : ",").append("{\"app_name\":\"").append(name)
                    .append("\",\"app_link\":\"https://example.com/").append(name).append("\"}");
        }
        return "{\"status\":true,\"ac_link\":\"https://example.com/more\",\"data\":[" + data + "]}";
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds. Each round idles the main looper so that
        // results posted by the worker thread are delivered.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int shown(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        // Returns -1 when no adapter was ever set, which tells a grid never filled apart from one
        // filled with zero apps.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    private void offline() {
        // No active network makes AdConfig.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static int count(List<String> requests, String path) {
        // Copying first reads the list under its lock; calling frequency directly would iterate
        // without the lock while the server thread appends.
        return Collections.frequency(new ArrayList<>(requests), path);
    }

    private static boolean panelShown(Activity activity) {
        // The exit panel counts as shown only when both of its views are visible.
        return activity.findViewById(R.id.exit_dialog).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.exit_space).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchAsksForStoragePermissionsAndFinishesWhenDenied() {
        // setup runs the launch, which asks for both storage permissions under request code 111.
        S_FirstSplashActivity splash = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        assertEquals(111, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));

        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        splash.onRequestPermissionsResult(111, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(splash.isFinishing());
        // One denial out of two is enough to finish with the storage toast, while granting both
        // keeps the splash open.
        splash.onRequestPermissionsResult(111, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage"));
    }

    @Test
    public void onlineSplashShowsGridRequestsExitListAndTracksOnce() throws Exception {
        ActivityController<S_FirstSplashActivity> first = Robolectric.buildActivity(S_FirstSplashActivity.class).setup();
        // Expects five splash apps on the grid, two exit apps in AdConfig.apps and exactly one
        // tracking call.
        waitFor(() -> shown(first.get()) == 5 && AdConfig.apps.size() == 2 && count(requests, "track") == 1);
        // Backgrounds cycle through three drawables starting at colorIndex 1, so five apps get 1,
        // 2, 3, 1, 2.
        assertEquals(Arrays.asList(R.drawable.applist_download_bg_1, R.drawable.applist_download_bg_2,
                R.drawable.applist_download_bg_3, R.drawable.applist_download_bg_1, R.drawable.applist_download_bg_2),
                AdConfig.splashDrawableIds);
        // gm holds 1 once tracking has been sent.
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", ""));
        first.pause().stop().destroy();

        S_FirstSplashActivity second = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        // The second launch fetches the splash list again, yet neither tracking nor the exit list
        // is requested a second time.
        waitFor(() -> count(requests, SPLASH_ID) >= 3 && shown(second) == 5);
        assertEquals(1, count(requests, "track"));
        assertEquals(1, count(requests, EXIT_ID));
    }

    @Test
    public void offlineScreensFillFromWhatTheOnlineSplashCached() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline with nothing cached yet, the exit screen has no list and shows its panel.
        offline();
        assertTrue(panelShown(Robolectric.buildActivity(S_ExitActivity.class).setup().get()));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        S_FirstSplashActivity splash = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        waitFor(() -> shown(splash) == 5 && AdConfig.apps.size() == 2);
        offline();
        // Once the online splash has cached both lists, offline screens fill from the cache: 5
        // splash apps, and 2 exit apps with the panel hidden.
        assertEquals(5, shown(Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get()));
        S_ExitActivity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        assertEquals(2, shown(exit));
        assertFalse(panelShown(exit));

        // A cached answer with status false yields no list, so the splash never sets an adapter
        // and shown returns -1.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("splash_json", list("Cached").replace("\"status\":true", "\"status\":false")).commit();
        assertEquals(-1, shown(Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get()));
    }

    @Test
    public void getStartedOpensSecondSplashAndShowsLoadedInterstitial() {
        InterstitialAd.fill = true;
        // Offline, so no server list is involved; fill alone decides that the interstitial loads.
        offline();
        S_FirstSplashActivity splash = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the first splash does not finish it.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // Get started opens the second splash, finishes the first and shows the loaded
        // interstitial once.
        splash.findViewById(R.id.ll_getstart).performClick();
        assertEquals(S_SecondSplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, InterstitialAd.shown);
    }

    @Test
    public void nativeAdFillsTheCardOrTheCardHides() throws Exception {
        UnifiedNativeAd ad = new UnifiedNativeAd();
        ad.headline = "Headline";
        ad.body = "Body";
        ad.callToAction = "Install";
        ad.price = "Free";
        // This native ad has no icon, store or star rating. The asserts below check that the
        // fields it has are shown and the rest are hidden: icon gone, store and stars invisible.
        AdLoader.nextAd = ad;
        S_FirstSplashActivity splash = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        waitFor(() -> shown(splash) == 5);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cv_native_ad).getVisibility());
        ViewGroup container = splash.findViewById(R.id.native_ad_container);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals("Headline", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) adView.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((Button) adView.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(View.VISIBLE, adView.findViewById(R.id.ad_price).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.ad_app_icon).getVisibility());
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_store).getVisibility());
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_stars).getVisibility());

        // A later splash gets no native ad, and its card is hidden.
        S_FirstSplashActivity noFill = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noFill.findViewById(R.id.cv_native_ad).getVisibility());
    }

    @Test
    public void secondSplashStartOpensHomeAndShowsInterstitial() {
        InterstitialAd.fill = true;
        // The sticky broadcast reaches the receiver registered in onResume. Since interstitialAd
        // is only assigned in refreshAds, the single show asserted below means that refresh ran
        // during setup.
        S_SecondSplashActivity second = Robolectric.buildActivity(S_SecondSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.btn_start).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        assertEquals(1, InterstitialAd.shown);
    }

    @Test
    public void homeShowsBannerWhenNativeFailsAndBackOpensExit() {
        // nextAd stays null, so the native request fails and the banner becomes the container's
        // first child.
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = home.findViewById(R.id.home_ad_container);
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Back opens the exit screen and leaves home running beneath it.
        home.onBackPressed();
        assertEquals(S_ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitOnlineShowsFreshListAndEmptyListRevealsPanel() throws Exception {
        S_ExitActivity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        // A fresh two-app exit list fills the grid and keeps the panel hidden.
        waitFor(() -> shown(exit) == 2);
        assertFalse(panelShown(exit));

        // An empty data array gives an adapter with zero items, and the panel then shows.
        responses.put(EXIT_ID, list());
        S_ExitActivity empty = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        waitFor(() -> shown(empty) == 0);
        assertTrue(panelShown(empty));

        // A later broadcast reaches both screens' receivers; one made without a screen does nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new S_NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two fetches so far, one per screen; the broadcast brings the total to exactly 4.
        waitFor(() -> count(requests, EXIT_ID) == 4);
    }

    @Test
    public void failedLoadsReachOnAdsLoadedAsNull() throws Exception {
        // Three failing answers in turn: null gives a 404, then a body that is not JSON, then a
        // valid object with status false. Each reaches the screen as a null list, leaving an empty
        // grid and the panel shown.
        for (String answer : new String[]{null, "not json", list("A").replace("\"status\":true", "\"status\":false")}) {
            responses.put(EXIT_ID, answer);
            S_ExitActivity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
            waitFor(() -> shown(exit) == 0);
            assertTrue(panelShown(exit));
        }
    }

    @Test
    public void exitButtons() throws Exception {
        S_ExitActivity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        waitFor(() -> shown(exit) == 2);
        // Back on the exit screen reveals the panel instead of leaving.
        exit.onBackPressed();
        assertTrue(panelShown(exit));

        // exit_more opens acLink, which was set from the ac_link in the server's answer.
        exit.findViewById(R.id.exit_more).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.com/more", store.getDataString());
        // An empty link opens nothing.
        AdConfig.acLink = "";
        exit.findViewById(R.id.exit_more).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
        // Offline, the same button only shows a toast.
        offline();
        exit.findViewById(R.id.exit_more).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        // exit_no finishes the exit screen; exit_yes on a new exit screen opens the thank-you
        // screen and finishes as well.
        exit.findViewById(R.id.exit_no).performClick();
        assertTrue(exit.isFinishing());

        S_ExitActivity leaving = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        leaving.findViewById(R.id.exit_yes).performClick();
        assertEquals(S_ThankyouActivity.class.getName(), shadowOf(leaving).getNextStartedActivity().getComponent().getClassName());
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void thankYouClosesTheAppAfterAPause() {
        S_ThankyouActivity thanks = Robolectric.buildActivity(S_ThankyouActivity.class).setup().get();
        assertFalse(thanks.isFinishing());
        // Three seconds of main-looper time passes the 2000 ms delay, so finishAffinity has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void gridItemShowsNameAndTapOpensLinkWithFewerBackgroundsThanApps() {
        // Offline, so no server list replaces the adapter set below.
        offline();
        S_ExitActivity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        RecyclerView grid = exit.findViewById(R.id.rvApplist);
        ArrayList<AppItem> apps = new ArrayList<>(Arrays.asList(
                new AppItem("One", "https://example.com/one"), new AppItem("Two", "https://example.com/two")));
        // One background id for two apps, so the second row falls back to the plain button.
        grid.setAdapter(new AppListAdapter(exit, apps, new ArrayList<>(Arrays.asList(R.drawable.applist_download_bg_1))));
        // An exact 600 by 600 layout creates views for both rows, so getChildAt(1) is the second
        // app.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 600);

        View second = grid.getChildAt(1);
        assertEquals("Two", ((TextView) second.findViewById(R.id.tv_app_name)).getText().toString());
        // Tapping the second row's download button opens that app's link.
        second.findViewById(R.id.btn_download).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/two", open.getDataString());
    }
}
