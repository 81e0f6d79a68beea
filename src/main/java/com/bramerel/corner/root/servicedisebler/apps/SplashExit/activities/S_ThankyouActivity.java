/*
 * Full-screen thank-you screen that posts a 2000 ms delayed task on the main looper. When the task
 * runs, finishAffinity finishes this activity and every activity below it in the task with the
 * same affinity, so the app's screens close.
 */
package com.bramerel.corner.root.servicedisebler.apps.SplashExit.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.corner.root.servicedisebler.apps.R;

/**
 * Thanks the user, then closes the app after a short pause.
 */
public class S_ThankyouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_thankyou);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        }, 2000);
    }
}
