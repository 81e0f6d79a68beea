/*
 * Launches the splash activity once under Robolectric with native rendering and records what it
 * shows. The test polls the main looper until the app list grid has an adapter and a child. It
 * then passes the decor view to print and draws that same view into a bitmap.
 */
package com.bramerel.corner.root.servicedisebler.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities.S_FirstSplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part as Android would (the sticky connectivity broadcast, then the
 * launcher activity), waits for the grid from the ad server, prints what the screen shows and saves
 * it to target/start.png. Run with mvn -q test -Dtest=Start while the ad server stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Sticky, so a receiver that registers later, during setup, still receives this intent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setup() runs create, start, postCreate, resume and visible, so the layout exists before
        // the lookup below.
        Activity activity = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        // At most 200 rounds of 50 ms, about 10 seconds; on timeout the loop just ends and the
        // test goes on with whatever is on screen.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(50);
            // Runs the tasks queued on the main thread while sleeping, such as the ad stubs'
            // posted callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // A zero width or height here would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    /**
     * Depth-first: a view that is not VISIBLE is skipped with its whole subtree, and only
     * TextViews with non-empty text print.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
