package com.dalvatia.pricetrackerwalmart;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits one second, then starts MainNavigation and finishes. Both branches of each adFree check
 * open MainNavigation, so the flag does not change the destination.
 */
public class splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The sleep runs on the main thread inside onCreate. An interrupt still starts
        // MainNavigation. Any other throwable also starts it and is then rethrown.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            startActivity(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) ? new Intent(getApplicationContext(), MainNavigation.class) : new Intent(getApplicationContext(), MainNavigation.class));
            finish();
            return;
        } catch (Throwable th) {
            startActivity(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) ? new Intent(getApplicationContext(), MainNavigation.class) : new Intent(getApplicationContext(), MainNavigation.class));
            finish();
            throw th;
        }
        startActivity(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) ? new Intent(getApplicationContext(), MainNavigation.class) : new Intent(getApplicationContext(), MainNavigation.class));
        finish();
    }
}
