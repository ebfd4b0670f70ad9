/*
 * Shows one tracked item: product details and a price history, stored in default SharedPreferences
 * under keys that end with the SKU, with the history plotted as a sale-price line next to a flat
 * alert-price line. onCreate must call setProductInfoFromNVM, then AddPriceGraph, then DrawGraph
 * in that order, because DrawGraph styles and measures the `series` that AddPriceGraph creates,
 * and the default alert price uses the `price` that AddPriceGraph leaves behind. Editing the alert
 * price, or toggling the graph switch or the notification switches, writes straight back to
 * preferences, and alert edits also redraw the chart. Leaving through back, up or the compare
 * button may first show an interstitial ad, and `goToPage` tells the ad callbacks where to go once
 * it closes. The share menu saves the whole scroll view as a MediaStore image and sends it with
 * the item name and link.
 */
package com.dalvatia.pricetrackerwalmart;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ItemPage extends AppCompatActivity {


    /**
     * Chart holding both lines; DrawGraph resets its axes, labels and legend each time it runs.
     */
    GraphView graph;
    /**
     * Sale-price points, built once by AddPriceGraph; DrawGraph reads its bounds, so it must exist
     * before any redraw.
     */
    LineGraphSeries series;
    /**
     * Alert-price line with one point per history date, all at the alert value; it is replaced on
     * every alert edit.
     */
    LineGraphSeries series2;

    EditText priceAlertTxt;
    Switch alertpricenotify_Switch;
    Switch reducedprice_Switch;
    Switch increasedprice_Switch;

    /**
     * Parsed alert text; set to 0.0 when the field can't be parsed as a number.
     */
    Double getPriceAlert;
    String itemName;

    /**
     * Raw history entries: the first ten characters hold a dd/MM/yyyy date and the text after the
     * last comma is the price. It is reloaded from preferences and becomes null when the SKU has
     * no stored history.
     */
    ArrayList skuPriceDate = new ArrayList<>();
    String getItemSKU;
    Switch graphSwitch;
    /**
     * Last parsed date and price. A date that fails to parse keeps the previous entry's date for
     * the next point, and after AddPriceGraph `price` holds the newest entry's price.
     */
    Date date = new Date();
    Double price = 0.0;
    String itemPrice;
    String itemDate;
    /**
     * Working copy of the "AdCount" countdown that decides when navigation shows an interstitial.
     */
    int adCount = 0;
    /**
     * Null until a load succeeds; every navigation path checks it and skips the ad when it is
     * null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set just before an interstitial is shown; the dismiss and fail callbacks open ComparePrices
     * when it contains "ComparePrices" and MainNavigation otherwise.
     */
    String goToPage;

    /**
     * On every edit, saves the text as typed (even empty or non-numeric) under "AlertPrice"+SKU
     * and rebuilds only the alert line. Removing the old series2 first keeps a single alert line
     * on the chart.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            String userInput = priceAlertTxt.getText().toString();
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            sharedPref.edit().putString("AlertPrice" + getItemSKU, userInput).apply();
            graph.removeSeries(series2);
            DrawGraph();
        }
    };

    /**
     * Builds a timestamped name of 14 digits plus "_screenshot.jpg" under the public Pictures
     * folder; takeScreenShot passes it to MediaStore as the image title.
     */
    private String generateFilename() {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "PriceWatchwalmart/" + timestamp + "_screenshot.jpg";

        return path;
    }

    /**
     * Paints the view's background, or white when it has none, and then the view itself onto a new
     * ARGB bitmap of the given size, so empty areas come out white instead of transparent.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();

        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);

        return bitmap;
    }

    private void takeScreenShot() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The link falls back to the store's home page when no affiliate URL was saved for this
        // SKU.
        String itemAffiliateUrl = sharedPref.getString("itemAffiliateUrl" + getItemSKU, "https://www.walmart.com");
        String fileName = generateFilename();

        ScrollView scrollView = findViewById(R.id.scrollView);

        // Sizing the bitmap from the scroll view's child captures the whole scrollable content,
        // not just the visible part.
        Bitmap b = getBitmapFromView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
        String path = MediaStore.Images.Media.insertImage(
                getApplicationContext().getContentResolver(),
                b,
                fileName,
                null);

        // insertImage returns null when the image can't be stored, and in that case nothing is
        // shared.
        if (path != null) {
            Uri imageUri = Uri.parse(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // The read grant lets the receiving app open the content URI of the saved image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Walmart");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Price Tracker for Walmart" + " \n" + itemName + '\n' + itemAffiliateUrl);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            try {
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } catch (Exception e) {
                //no fancy stuff needed
            }
        }
    }

    /**
     * Adds a fresh sale series to the chart and appends one point per history entry, in list
     * order. For example, an entry whose text after the last comma is "19.99" becomes a point at
     * its leading date with y = 19.99.
     */
    public void AddPriceGraph() {

        series = new LineGraphSeries();
        graph.addSeries(series);

        skuPriceDate = getArrayList(getItemSKU);

        if (skuPriceDate != null) {

            for (int i = 0; i < skuPriceDate.size(); i++) {

                String item = (String) skuPriceDate.get(i);
                // Math.min keeps substring in range for entries shorter than ten characters; such
                // a date then fails to parse and the previous date is reused.
                itemDate = item.substring(0, Math.min(item.length(), 10));
                itemPrice = item.substring(item.lastIndexOf(",") + 1);

                try {
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);
                    price = Double.parseDouble(itemPrice);
                } catch (ParseException e) {
                }

                try {
                    // scrollToEnd true, and at most 365 points are kept, so older points drop off.
                    // The library rejects a point whose date is not after the last one, and that
                    // point is skipped.
                    series.appendData(new DataPoint(date, price), true, 365);
                } catch (Exception e) {
                    //can't append data
                }
            }
        }
    }

    /**
     * Builds the alert line over the same dates as the history, at the value in the alert field.
     * It then styles both series and fits the axes to them, so it relies on `series` already being
     * on the chart.
     */
    public void DrawGraph() {

        series2 = new LineGraphSeries();
        graph.addSeries(series2);

        try {
            getPriceAlert = Double.parseDouble(priceAlertTxt.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text draws the alert line at zero; the saved preference keeps
            // the raw text.
            getPriceAlert = 0.0;
        }

        skuPriceDate = getArrayList(getItemSKU);
        if (skuPriceDate != null) {
            for (int i = 0; i < skuPriceDate.size(); i++) {
                String item = (String) skuPriceDate.get(i);
                itemDate = item.substring(0, Math.min(item.length(), 10));
                itemPrice = item.substring(item.lastIndexOf(",") + 1);

                try {
                    // A failed parse leaves `date` at its last value, as in AddPriceGraph.
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);
                } catch (ParseException e) {
                }

                try {
                    series2.appendData(new DataPoint(date, getPriceAlert), true, 365);
                } catch (Exception e) {
                    //can't append to series
                }
            }
        }

        series.setTitle("Sale Price");
        series.setColor(Color.BLUE);
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(10);
        series.setThickness(8);

        series2.setTitle("Alert Price");
        series2.setColor(Color.RED);
        series2.setDrawDataPoints(true);
        series2.setDataPointsRadius(10);
        series2.setThickness(8);

        // The X range comes from the sale series, so the alert line spans exactly the history
        // dates.
        graph.getViewport().setMaxX(series.getHighestValueX());
        graph.getViewport().setMinX(series.getLowestValueX());
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setHumanRounding(false, true);
        graph.onDataChanged(false, false);


        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext(), formatter));
        // At most four date labels; two history entries give two labels.
        if (skuPriceDate != null)
            graph.getGridLabelRenderer().setNumHorizontalLabels(Math.min(skuPriceDate.size(), 4));
        graph.getGridLabelRenderer().setNumVerticalLabels(8);
        graph.setCursorMode(true);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reloads the stored "start at zero" choice on every redraw. setChecked calls the switch
        // listener only when the state actually changes.
        boolean graphSwitchState = sharedPref.getBoolean("graphSwitch" + getItemSKU, false);
        graphSwitch.setChecked(graphSwitchState);
        // The int cast truncates. For example, a lowest sale of 19.99 and an alert of 18.0 give
        // 18, which is above 10, so minY = 18 - 0.9 = 17.1. At 10 or below, or with the switch on,
        // the axis starts at 0.
        int minimum = (int) Math.min(series.getLowestValueY(), series2.getLowestValueY());
        if (minimum <= 10 | graphSwitch.isChecked()) {
            graph.getViewport().setMinY(0);
        } else {
            graph.getViewport().setMinY(minimum - minimum * .05);
        }

        // Pads the top by the truncated 5% of the highest value. A highest value of 200 gives a
        // maxY of 210, while 19.99 gives 0 padding because 0.9995 truncates to 0.
        graph.getViewport().setMaxY(Math.max(series.getHighestValueY(), series2.getHighestValueY()) + (int) (Math.max(series.getHighestValueY(), series2.getHighestValueY()) * .05));

        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScrollableY(true);
        graph.getViewport().setScalable(true);
        graph.getViewport().setScalableY(true);

        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);
    }

    /**
     * Reads the SKU's price history, stored as a JSON string array under the bare SKU key. Gson
     * returns null when the key is missing, so callers null-check the result.
     */
    public ArrayList getArrayList(String key) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPref.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Requests an interstitial. On success it stores the ad and attaches callbacks that do the
     * pending navigation once the ad closes or fails to show. On a load failure it clears the
     * field and requests again at once.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.Interstitial_ID), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("FirebaseRemoteConfig", "onAdLoaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Both branches repeat the navigation that the calling screen
                                // skipped because the ad was shown instead.
                                if(goToPage.contains("ComparePrices")){
                                    // Called when fullscreen content is dismissed.
                                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    Intent goToNextActivity = new Intent(getApplicationContext(), ComparePrices.class);
                                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    // ComparePrices receives the model number from preferences
                                    // along with the SKU.
                                    goToNextActivity.putExtra("item_model", sharedPref.getString("itemModelNumber" + getItemSKU, ""));
                                    goToNextActivity.putExtra("item_sku", getItemSKU);
                                    startActivity(goToNextActivity);
                                }else {
                                    // Called when fullscreen content is dismissed.
                                    Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                                    // REORDER_TO_FRONT brings an existing MainNavigation instance
                                    // forward instead of stacking a new one; this page then
                                    // finishes.
                                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(goToNextActivity);
                                    finish();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if(goToPage.contains("ComparePrices")){
                                    // Called when fullscreen content failed to show.
                                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    Intent goToNextActivity = new Intent(getApplicationContext(), ComparePrices.class);
                                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    goToNextActivity.putExtra("item_model", sharedPref.getString("itemModelNumber" + getItemSKU, ""));
                                    goToNextActivity.putExtra("item_sku", getItemSKU);
                                    startActivity(goToNextActivity);
                                }else {
                                    // Called when fullscreen content failed to show.
                                    Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(goToNextActivity);
                                    finish();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A null ad makes the navigation paths go directly without showing an ad.
                        mInterstitialAd = null;
                        loadAd();
                    }
                });
    }

    /**
     * Both banners share one request and are shown only when "adFree" is false; otherwise they are
     * removed from the layout with GONE.
     */
    public void loadBannerAd() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AdView mAdView = findViewById(R.id.adView);
        AdView mAdView2= findViewById(R.id.adView2);
        Boolean adFreePurchaceStatus = sharedPref.getBoolean("adFree", false);
        if (!adFreePurchaceStatus) {
            AdRequest mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
            mAdView.setVisibility(View.VISIBLE);
            mAdView2.loadAd(mAdRequest);
            mAdView2.setVisibility(View.VISIBLE);

        } else {
            mAdView.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);

        }
    }

    /**
     * Counts exits down to the next interstitial. With AdCount 0 and an ad loaded, the ad shows
     * (its callback navigates) and the count resets to Ad_Cfg minus 1, which is 2 by default. The
     * next two exits store 1 and then 0, and the exit after that shows an ad again.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adFreePurchaseStatus = sharedPref.getBoolean("adFree", false);
        if (!adFreePurchaseStatus) {
            adCount = sharedPref.getInt("AdCount", 0);
            if (adCount <= 0) {
                if(mInterstitialAd != null){
                    goToPage = "MainNavigation";
                    mInterstitialAd.show(this);
                    // set new count
                    adCount = sharedPref.getInt("Ad_Cfg", 3);
                    adCount--;
                }else{
                    Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(goToNextActivity);
                    finish();
                }
            } else {
                adCount--;
                Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(goToNextActivity);
                finish();
            }
            // Every non-ad-free branch stores the updated count.
            sharedPref.edit().putInt("AdCount", adCount).apply();

        } else {
            Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
            goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(goToNextActivity);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_page);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Ads are initialized before the first interstitial and banner requests; the completion
        // callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // load ad
        loadAd();
        loadBannerAd();

        Bundle extras = getIntent().getExtras();
        //if we have data, read it from the bundle
        //else read it from shared preferences
        if (extras != null) {
            // The SKU from the intent is persisted, so a later launch without extras shows the
            // last selected item.
            String passedSKU = extras.getString("SelectedItemPageSKU");
            sharedPref.edit().putString("SelectedItemPageSKU", passedSKU).apply();
        } else {
            Log.d("Selected Item Page SKU", "SelectedItemPageSKU is NULL");
        }
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just set as the action bar, so requireNonNull should find it.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //show dialog on first item page
        boolean isFirstItem = sharedPref.getBoolean("FirstItemMonitor", false);
        if (!isFirstItem) {
            new AlertDialog.Builder(this)
                    .setTitle("Price History Chart")
                    .setMessage("Prices will be checked and updated daily. You will be notified of price changes.")
                    .setPositiveButton("OK", null)
                    .show();
            sharedPref.edit().putBoolean("FirstItemMonitor", true).apply();
        }

        // Keeps the keyboard closed on entry even though the page has an editable alert field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // get item data
        getItemSKU = sharedPref.getString("SelectedItemPageSKU", "");

        // Fills the header from preferences; it needs getItemSKU, which is read just above.
        setProductInfoFromNVM(getItemSKU);

        //GRAPH

        graph = findViewById(R.id.graph);

        priceAlertTxt = findViewById(R.id.editText);

        graphSwitch = findViewById(R.id.switch1);

        alertpricenotify_Switch = findViewById(R.id.switch2);
        reducedprice_Switch = findViewById(R.id.switchReducedPrice);
        increasedprice_Switch = findViewById(R.id.switchIncreasedPrice);

        // Must run before the default alert is computed, because it leaves `price` at the newest
        // history price.
        AddPriceGraph();

        //if alert price not set, set to default...5% below current price
        String getStoredPrice = Double.toString(Math.floor(price - (price * .05)));

        String alertPrice = sharedPref.getString("AlertPrice" + getItemSKU, getStoredPrice);
        // A stored alert wins over the default. Writing it back persists the default the first
        // time the item is opened.
        sharedPref.edit().putString("AlertPrice" + getItemSKU, alertPrice).apply();
        priceAlertTxt.setText(alertPrice);
        // The watcher is attached after setText, so the initial fill doesn't trigger a save or a
        // redraw.
        priceAlertTxt.addTextChangedListener(textWatcher);

        DrawGraph();

        // Persists the "start at zero" choice and applies the same minY rule as DrawGraph, but
        // with seven vertical labels instead of eight.
        graphSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("graphSwitch" + getItemSKU, graphSwitch.isChecked());
            editor.apply();
            int minimum1 = (int) Math.min(series.getLowestValueY(), series2.getLowestValueY());
            if (graphSwitch.isChecked() | minimum1 <= 10) {
                graph.getViewport().setMinY(0);
            } else {
                graph.getViewport().setMinY(minimum1 - minimum1 * .05);
            }
            graph.getGridLabelRenderer().setNumVerticalLabels(7);
            graph.getGridLabelRenderer().setHumanRounding(false, true);
            graph.onDataChanged(false, false);
            graph.getViewport().setYAxisBoundsManual(true);
        });


        //alert switch code
        boolean alertPriceSwitch = sharedPref.getBoolean("AlertNotificationSwitch" + getItemSKU, true);
        alertpricenotify_Switch.setChecked(alertPriceSwitch);
        boolean wasPriceReducedSwitch = sharedPref.getBoolean("ReducedPriceNotificationSwitch" + getItemSKU, true);
        reducedprice_Switch.setChecked(wasPriceReducedSwitch);
        boolean wasPriceIncreasedSwitch = sharedPref.getBoolean("IncreasedPriceNotificationSwitch" + getItemSKU, true);
        increasedprice_Switch.setChecked(wasPriceIncreasedSwitch);

        alertpricenotify_Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("AlertNotificationSwitch" + getItemSKU, alertpricenotify_Switch.isChecked());
            editor.apply();
        });

        reducedprice_Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("ReducedPriceNotificationSwitch" + getItemSKU, reducedprice_Switch.isChecked());
            editor.apply();
        });

        increasedprice_Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("IncreasedPriceNotificationSwitch" + getItemSKU, increasedprice_Switch.isChecked());
            editor.apply();
        });

        Button button = findViewById(R.id.productPage);
        button.setOnClickListener(view -> {
            // An empty stored link gives an intent nothing can open; the resulting exception is
            // ignored.
            String itemAffiliateUrl = sharedPref.getString("itemAffiliateUrl" + getItemSKU, "");

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(itemAffiliateUrl));
            try{
                startActivity(browserIntent);
            }catch(Exception ignored){}
        });

        RelativeLayout prodHeader = findViewById(R.id.prodHeader);
        prodHeader.setOnClickListener(view -> {
            String itemAffiliateUrl = sharedPref.getString("itemAffiliateUrl" + getItemSKU, "");

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(itemAffiliateUrl));
            try{
                startActivity(browserIntent);
            }catch(Exception ignored){}
        });

        Button compare = findViewById(R.id.comparePage);
        // Unlike back and up, this path has no countdown: when not ad-free, it shows a loaded ad
        // every time and lets the ad callback open ComparePrices.
        compare.setOnClickListener(view -> {
            Boolean adFreeON = sharedPref.getBoolean("adFree", false);
            if (!adFreeON) {
                if(mInterstitialAd != null){
                    goToPage = "ComparePrices";
                    mInterstitialAd.show(this);
                }else{
                    Intent goToNextActivity = new Intent(getApplicationContext(), ComparePrices.class);
                    // CLEAR_TOP and REORDER_TO_FRONT reuse an existing ComparePrices instance;
                    // this page stays in the back stack because it isn't finished.
                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    goToNextActivity.putExtra("item_model", sharedPref.getString("itemModelNumber" + getItemSKU, ""));
                    goToNextActivity.putExtra("item_sku", getItemSKU);
                    startActivity(goToNextActivity);
                }
            } else {
                Intent goToNextActivity = new Intent(getApplicationContext(), ComparePrices.class);
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                goToNextActivity.putExtra("item_model", sharedPref.getString("itemModelNumber" + getItemSKU, ""));
                goToNextActivity.putExtra("item_sku", getItemSKU);
                startActivity(goToNextActivity);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Vibrates briefly, makes sure media permission is granted, then shares the screenshot.
        // When permission is requested, it returns early, and onRequestPermissionsResult takes the
        // screenshot once the permission is granted.
        if (item.getItemId() == R.id.shareChartIcon) {

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+
                if (ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                        Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            12);
                    return true;
                }
            } else {
                // Android 12 and below
                if ((ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 12);
                    return true;
                }
            }

            takeScreenShot();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 12 matches both requests above. Only the first result is checked, which is
        // READ_EXTERNAL_STORAGE on the older path.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenShot();
            } else {
                Toast.makeText(getApplicationContext(), "Need Permission to Share Price History", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Banners and the interstitial are requested on every resume, including the first one right
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
        loadAd();
    }

    /**
     * Same countdown as onBackPressed, but the reset to Ad_Cfg happens even when no ad was loaded,
     * and the decrement always follows. So AdCount 0 with the default Ad_Cfg stores 2 whether or
     * not an ad showed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adFreePurchaseStatus = sharedPref.getBoolean("adFree", false);
        if (!adFreePurchaseStatus) {
            adCount = sharedPref.getInt("AdCount", 0);
            if (adCount <= 0) {
                if(mInterstitialAd != null){
                    goToPage = "MainNavigation";
                    mInterstitialAd.show(this);
                }else{
                    Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                    goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(goToNextActivity);
                    finish();
                }
                // set new count
                adCount = sharedPref.getInt("Ad_Cfg", 3);
            } else {
                Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(goToNextActivity);
                finish();
            }
            adCount--;
            sharedPref.edit().putInt("AdCount", adCount).apply();
        } else {
            Intent goToNextActivity = new Intent(getApplicationContext(), MainNavigation.class);
            goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(goToNextActivity);
            finish();
        }
        return true;
    }

    /**
     * Fills the header views from the SKU-suffixed preferences. It also sets skuPriceDate, which
     * AddPriceGraph reloads anyway.
     */
    void setProductInfoFromNVM(String sku) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        itemName = sharedPref.getString("itemName" + sku, "");
        float itemRating = sharedPref.getFloat("itemRating" + sku, 0.0f);

        String itemImage = sharedPref.getString("itemImage" + sku, "");
        String itemModelNumber = sharedPref.getString("itemModelNumber" + sku, "");

        // get list of pricehistory
        skuPriceDate = getArrayList(sku);


        // A local variable that shadows the field; "--" stays when there is no usable history.
        String itemPrice = "--";

        try {
            // The last entry is taken as the current price. A null or empty list throws here and
            // is caught, leaving "--".
            String item = (String) skuPriceDate.get(skuPriceDate.size() - 1);
            itemPrice = item.substring(item.lastIndexOf(",") + 1);
        } catch (Exception e) {
            //dont change text
        }

        ImageView icon = findViewById(R.id.iconItem);
        TextView titleview = findViewById(R.id.titleItem);
        TextView modelview = findViewById(R.id.model);
        TextView skuview = findViewById(R.id.sku);
        TextView priceview = findViewById(R.id.priceItem);
        RatingBar ratingBar = findViewById(R.id.ratingBarItem);

        // Picasso throws for an empty image path, so the catch shows the bundled photo instead.
        try {
            Picasso.get()
                    .load(itemImage)
                    .placeholder(R.drawable.photo)
                    .error(R.drawable.photo)
                    .into(icon);
        } catch (Exception e) {
            Picasso.get()
                    .load(R.drawable.photo)
                    .placeholder(R.drawable.photo)
                    .error(R.drawable.photo)
                    .into(icon);
        }

        titleview.setText(itemName);
        modelview.setText("Model: " + itemModelNumber);
        skuview.setText("SKU: " + sku);
        try {
            // Reformats to two decimals, so "19.9" shows as "$19.90". "--" fails to parse and is
            // shown unchanged.
            priceview.setText("$" + String.format(Locale.US, "%.2f", Double.parseDouble(itemPrice)));
        } catch (NumberFormatException e) {
            // no usable price history: show the placeholder as is
            priceview.setText(itemPrice);
        }
        ratingBar.setRating(itemRating);
    }
}
