/*
 * Shows a full-screen Lottie animation for four seconds and then replaces itself with
 * LoginActivity. The delay is posted to a Handler created on the main thread, so jump runs there
 * once the time has passed.
 */
package com.dravivo.carrefour.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    LottieAnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set, which the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);

        // Set after the layout so the splash covers the status bar area too.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        animationView = findViewById(R.id.lottieAnimationView);
        animationView.playAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jump();
            }
        }, 4000);
    }

    private void jump() {
        // Left by back or recreated during the delay: this splash opens nothing.
        if (isFinishing() || isDestroyed()) return;
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }
}
