/*
 * Lists coupons read once from a Firebase Realtime Database node under the root, then passes
 * titles and codes to couponAdapter. Each child key becomes a title in listName, and its string
 * value becomes the code in listCode at the same index. An interstitial ad is preloaded, and its
 * dismissal or failure to show is what takes the user to MainNavigation. So back and up show the
 * ad when allowed and otherwise navigate directly. A banner is shown unless the adFree preference
 * is true.
 */
package com.dalvatia.pricetrackerwalmart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class coupons extends AppCompatActivity {
    /**
     * Parallel to listName: entry i is the code for title i.
     */
    List listCode = new ArrayList();
    ListView listView;
    List<String> listName = new ArrayList();
    /**
     * Set when a load succeeds and null after a failed load; the back and up handlers test it
     * before showing.
     */
    InterstitialAd mInterstitialAd;

    public void loadAd() {
        InterstitialAd.load(this, getString(R.string.Interstitial_ID), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override // com.google.android.gms.ads.AdLoadCallback
            public void onAdLoaded(InterstitialAd interstitialAd) {
                coupons.this.mInterstitialAd = interstitialAd;
                coupons.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override // com.google.android.gms.ads.FullScreenContentCallback
                    public void onAdDismissedFullScreenContent() {
                        // Leaving on dismissal means a shown ad ends this screen, bringing
                        // MainNavigation forward if it already exists.
                        Intent Main = new Intent(coupons.this.getApplicationContext(), MainNavigation.class);
                        Main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        coupons.this.startActivity(Main);
                        coupons.this.finish();
                    }

                    @Override // com.google.android.gms.ads.FullScreenContentCallback
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The same exit runs when the ad cannot be shown, so the user still leaves
                        // this screen after pressing back.
                        Intent Main = new Intent(coupons.this.getApplicationContext(), MainNavigation.class);
                        Main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        coupons.this.startActivity(Main);
                        coupons.this.finish();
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
                // Load failures retry at once with no delay or limit, and the field stays null
                // until one succeeds.
                coupons.this.mInterstitialAd = null;
                coupons.this.loadAd();
            }
        });
    }

    public void onBackPressed() {
        // With an ad ready and adFree false, navigation is left to the ad callbacks, and the early
        // return skips the direct exit below.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) & (this.mInterstitialAd != null)) {
            this.mInterstitialAd.show(this);
            return;
        }
        Intent Main = new Intent(getApplicationContext(), MainNavigation.class);
        Main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(Main);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The interstitial loads whatever adFree says; the flag only decides whether it is shown.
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
        final TextView noData = findViewById(R.id.couponNotAvailable);
        final ProgressBar progressBar = findViewById(R.id.ProgressBar);
        // This is a single-value read: the listener fires once with the node's current children
        // and does not track later changes.
        FirebaseDatabase.getInstance().getReference().child("walmart Coupons").addListenerForSingleValueEvent(new ValueEventListener() {

            public void onDataChange(DataSnapshot snapshot) {
                // Children arrive in the snapshot's order, which sets the row order.
                for (DataSnapshot child : snapshot.getChildren()) {
                    String title = child.getKey();
                    // Children with a null key are skipped, which keeps both lists aligned.
                    if (title != null) {
                        String code = child.getValue(String.class);
                        coupons.this.listName.add(title);
                        coupons.this.listCode.add(code);
                    }
                }
                // With no children, the progress bar is hidden and noData shown, as on a failed
                // read.
                if (coupons.this.listName.size() > 0) {
                    noData.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    coupons.this.listView = coupons.this.findViewById(R.id.couponList);
                    // Passing the application context here is why couponAdapter adds
                    // FLAG_ACTIVITY_NEW_TASK when it opens a coupon.
                    coupons.this.listView.setAdapter(new couponAdapter(coupons.this.getApplicationContext(), coupons.this.listName, coupons.this.listCode));
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);
                }
            }

            // On a failed or denied read, the spinner is hidden and the not-available message is
            // shown.
            public void onCancelled(DatabaseError error) {
                progressBar.setVisibility(View.INVISIBLE);
                noData.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean onSupportNavigateUp() {
        // Returns true in both branches, so the up press counts as handled whether the ad shows or
        // the screen navigates directly.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) & (this.mInterstitialAd != null)) {
            this.mInterstitialAd.show(this);
        } else {
            Intent Main = new Intent(getApplicationContext(), MainNavigation.class);
            Main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(Main);
            finish();
        }
        return true;
    }
}
