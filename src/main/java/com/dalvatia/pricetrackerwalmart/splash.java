package com.dalvatia.pricetrackerwalmart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits one second, then starts MainNavigation and finishes. Both branches of the adFree check
 * open MainNavigation, so the flag does not change the destination.
 */
public class splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The wait is posted to the main looper, so the splash layout is drawn meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) ? new Intent(getApplicationContext(), MainNavigation.class) : new Intent(getApplicationContext(), MainNavigation.class));
                finish();
            }
        }, 1000);
    }
}
