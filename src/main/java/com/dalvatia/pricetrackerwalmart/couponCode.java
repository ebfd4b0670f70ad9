/*
 * Shows one coupon code that the list screen saved into default shared preferences, with buttons
 * to copy it to the clipboard or share it as text. An interstitial ad is loaded at creation and
 * kept reloaded in mInterstitialAd. Copy and share show that ad only when the adFree preference is
 * false and an ad has loaded, and the banner follows the same flag. Back and up both bring the
 * coupons activity forward and finish this one.
 */
package com.dalvatia.pricetrackerwalmart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class couponCode extends AppCompatActivity {
    /**
     * Null until a load succeeds, and set back to null when a load fails. After a show it stays
     * set until the reload triggered by dismissal replaces it.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Requests an interstitial using the unit id from resources. On failure it calls itself again
     * at once, so retries have no delay or limit.
     */
    public void loadAd() {
        InterstitialAd.load(this, getString(R.string.Interstitial_ID), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override // com.google.android.gms.ads.AdLoadCallback
            public void onAdLoaded(InterstitialAd interstitialAd) {
                couponCode.this.mInterstitialAd = interstitialAd;
                couponCode.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override // com.google.android.gms.ads.FullScreenContentCallback
                    public void onAdDismissedFullScreenContent() {
                        // Reloading after dismissal keeps a fresh ad ready for the next copy or
                        // share.
                        couponCode.this.loadAd();
                    }

                    @Override // com.google.android.gms.ads.FullScreenContentCallback
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        couponCode.this.loadAd();
                    }

                    @Override // com.google.android.gms.ads.FullScreenContentCallback
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                Log.i("FirebaseRemoteConfig", "onAdLoaded");
            }

            @Override // com.google.android.gms.ads.AdLoadCallback
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the field null, the button handlers skip showing an ad until a later load
                // succeeds.
                couponCode.this.mInterstitialAd = null;
                couponCode.this.loadAd();
            }
        });
    }

    /**
     * Brings an existing coupons activity to the front instead of stacking a new one, then
     * finishes so this screen leaves the back stack.
     */
    public void onBackPressed() {
        Intent Coupons = new Intent(getApplicationContext(), coupons.class);
        Coupons.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(Coupons);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_code);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The interstitial loads even when adFree is set; the flag is checked only when showing.
        loadAd();
        AdView mAdView = findViewById(R.id.adView);
        if (!sharedPref.getBoolean("adFree", false)) {
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView codeTv = findViewById(R.id.code);
        View button = findViewById(R.id.couponCopyBtn);
        View shareBtn = findViewById(R.id.couponShareBtn);
        // The "Not Available" defaults apply when no coupon row has been tapped yet. codeText and
        // codeTitle are captured by both click handlers.
        String codeText = sharedPref.getString("CouponCode", "Not Available");
        final String codeTitle = sharedPref.getString("CouponCodeTitle", "Not Available");
        codeTv.setText(codeText);
        button.setOnClickListener(view -> {
            // Vibrates for 100 ms as tap feedback when a vibrator service exists.
            Vibrator v = (Vibrator) couponCode.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(100);
            }
            ClipboardManager clipboard = (ClipboardManager) couponCode.this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("walmart Code", codeText);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(couponCode.this.getApplicationContext(), "Code Successfully Copied!", Toast.LENGTH_LONG).show();
            }
            // The ad shows after the copy, so the code is already on the clipboard even if the ad
            // covers the screen.
            if (!sharedPref.getBoolean("adFree", false) && couponCode.this.mInterstitialAd != null) {
                couponCode.this.mInterstitialAd.show(couponCode.this);
            }
        });
        shareBtn.setOnClickListener(view -> {
            Vibrator v = (Vibrator) couponCode.this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(100);
            }
            // Here the ad is shown before the share chooser starts.
            if (!sharedPref.getBoolean("adFree", false) && couponCode.this.mInterstitialAd != null) {
                couponCode.this.mInterstitialAd.show(couponCode.this);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Walmart");
            // For title Spring and code SAVE10, the text begins Spring Code: 'SAVE10', followed by
            // a newline and the promotion line.
            shareIntent.putExtra(Intent.EXTRA_TEXT, codeTitle + " Code: '" + codeText + "'\nCheck out Price Tracker for Walmart Coupons! \n https://play.google.com/store/apps/details?id=com.example.pricewatch");
            couponCode.this.startActivity(Intent.createChooser(shareIntent, "Share Via"));
        });
    }

    public boolean onSupportNavigateUp() {
        Intent Coupons = new Intent(getApplicationContext(), coupons.class);
        Coupons.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(Coupons);
        finish();
        return true;
    }
}
