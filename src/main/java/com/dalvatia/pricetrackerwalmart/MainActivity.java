/*
 * Hosts an in-app browser for the shop site and lets the user add the product page being viewed to
 * a watch list kept in default SharedPreferences. Each navigation, back or forward step and the
 * floating button re-derive productPage and currentSKU from the URL. The button calls jsonParse,
 * which goes through retryRequest and createJsonObjectRequest and moves to the next configured API
 * key on a 401. A successful response fills the item* fields, puts the SKU at the front of the
 * watch list, stores item details and a dated price history, and opens ViewDialog, which reads
 * those same fields to set an alert price. Closing the dialog either shows a preloaded
 * interstitial ad or returns straight to MainNavigation.
 */
package com.dalvatia.pricetrackerwalmart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The item* fields are shared state between callbacks: the response handler writes them, then
 * ViewDialog, the text watcher and sendDataToServer read them, so they always describe the most
 * recently fetched item.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate; the back, forward, home and deals handlers all drive this same view.
     */
    WebView webview;
    /**
     * True only when the last URL checked contained both "walmart.com" and "/ip/"; the floating
     * button refuses to add anything while it is false.
     */
    boolean productPage=false;
    /**
     * Cleared to "" off product pages; on a product URL whose segment is not all digits and has no
     * '?', it keeps its previous value.
     */
    String currentSKU="";
    /**
     * Raw list of SKU strings, newest first because additions go to index 0; replaced from the
     * "watchListSKU" preference on every tap of the floating button.
     */
    ArrayList watchListArray=new ArrayList();

    /**
     * Stays 0 until a response arrives; a response without "customerRating" sets it to 5.
     */
    Float itemRating=0f;
    Long itemSKU;
    /**
     * Kept as the API's string form; ViewDialog parses it as a double and the price history stores
     * it verbatim.
     */
    String itemPrice="0";
    String itemMsrpPrice="0";
    String itemImage,itemModelNumber,itemName,itemAffiliateUrl,itemAffiliateAddCartUrl;

    /**
     * Mirrored into the "currentwalmartURL" preference on every navigation so that onCreate can
     * reopen the same page.
     */
    String currentwalmarturl;
    String getLastURL;

    /**
     * Null until loadAd succeeds; callers check for null and navigate directly instead of showing
     * an ad.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Builds a signed GET for one SKU using key set apiKeyIndex; index is the position in
     * MainNavigation.rowItems where the new row is inserted. The error branch calls retryRequest
     * with apiKeyIndex + 1, which rebuilds this request with the next key.
     */
    private JsonObjectRequest createJsonObjectRequest(Context context, String url, int apiKeyIndex, DefaultRetryPolicy defaultRetryPolicy, String sku, RequestQueue queue, int index) {
        return new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        // Each optional field is read in its own try with a fallback, so a missing
                        // key only changes that one value; salePrice alone has no fallback.
                        try {
                            itemSKU=response.getLong("itemId");
                        }
                        catch (Exception exception){
                            // If sku is not numeric, Long.valueOf throws and the outer catch turns
                            // the whole response into the error toast.
                            itemSKU=Long.valueOf(sku);
                        }
                        try {
                            itemModelNumber = response.getString("upc");
                        }
                        catch (Exception exception){
                            itemModelNumber="N/A";
                        }
                        try {
                            itemName = response.getString("name");
                        }
                        catch (Exception exception){
                            itemName="Item: "+sku;
                        }

                        try {
                            itemRating = (float) response.getDouble("customerRating");
                        }
                        catch (Exception exception){
                            itemRating=5f;
                        }

                        // No fallback here: a response without "salePrice" throws to the outer
                        // catch, and nothing is added to the watch list.
                        itemPrice=response.getString("salePrice");
                        try {
                            itemMsrpPrice = response.getString("msrp");
                        }
                        catch (Exception exception){
                            // With the MSRP missing it equals the sale price, so a freshly seeded
                            // history graph is flat.
                            itemMsrpPrice=itemPrice;
                        }

                        try {
                            // Image lookup order: top-level "largeImage", then "largeImage" of the
                            // first entry in "imageEntities", then a single space.
                            itemImage = response.getString("largeImage");
                        }
                        catch (Exception exception){
                            try {
                                JSONArray jsonArray = response.getJSONArray("imageEntities");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                itemImage= jsonObject.getString("largeImage");
                            }
                            catch (Exception exception1){
                                itemImage=" ";
                            }
                        }

                        try {
                            itemAffiliateUrl = response.getString("affiliateAddToCartUrl");
                        }
                        catch (Exception exception){
                            // Fallback product page link built from the resolved SKU, e.g. itemSKU
                            // 12345 gives ".../ip/12345".
                            itemAffiliateUrl="https://www.walmart.com/ip/"+itemSKU;
                        }

                        try {
                            itemAffiliateAddCartUrl = response.getString("affiliateAddToCartUrl");
                        }
                        catch (Exception exception){
                            itemAffiliateAddCartUrl="https://www.walmart.com/ip/"+itemSKU;
                        }

                        if((itemPrice!=null) & (itemName!=null)){
                            // The SKU is inserted and the whole list saved before anything else is
                            // stored, so the list order is newest first.
                            watchListArray.add(0,sku);
                            saveArrayList (watchListArray,"watchListSKU");

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // Per-item details are stored under the field name followed by the
                            // SKU, e.g. "itemName12345"; the price itself lives only in the
                            // history list saved under the bare SKU key.
                            preferences.edit().putString("itemModelNumber"+sku, itemModelNumber).apply();
                            preferences.edit().putString("itemName"+sku, itemName).apply();
                            preferences.edit().putFloat("itemRating"+sku, itemRating).apply();
                            preferences.edit().putString("itemImage"+sku,itemImage).apply();
                            preferences.edit().putString("itemAffiliateUrl"+sku,itemAffiliateUrl).apply();
                            preferences.edit().putString("itemAffiliateAddCartUrl"+sku,itemAffiliateAddCartUrl).apply();

                            System.out.println("Walmart Response: ******* ------ "+ itemModelNumber);
                            System.out.println("Walmart Response: ******* ------ "+ itemName);
                            System.out.println("Walmart Response: ******* ------ "+ itemRating);
                            System.out.println("Walmart Response: ******* ------ "+ itemImage);
                            System.out.println("Walmart Response: ******* ------ "+ itemAffiliateUrl);
                            System.out.println("Walmart Response: ******* ------ "+ itemAffiliateAddCartUrl);
                            System.out.println("Walmart Response: ******* ------ "+ itemPrice);

                            // Resets the up/down marker for this SKU to "NoIcon".
                            preferences.edit().putString("PriceUpDownIcon"+sku,"NoIcon").apply();

                            // The history is stored under a key equal to the SKU itself; each
                            // entry is "dd/MM/yyyy,price", and the result is null when no history
                            // exists.
                            skuPriceDate=getArrayList(sku);

                            String todaysDate="";
                            String previousDate="";
                            String previousPrice="";
                            if(skuPriceDate!=null) {
                                int lastIndex = skuPriceDate.size() - 1;
                                String value = (String) skuPriceDate.get(lastIndex);
                                // The first 10 characters of the last entry give its date and the
                                // text after its last comma gives its price, e.g. "<date>,19.97"
                                // yields previousPrice "19.97".
                                previousDate= value.substring(0, Math.min(value.length(), 10));
                                previousPrice = value.substring(value.lastIndexOf(",") + 1);
                            }

                            // The history only changes when the price differs as a string from the
                            // last recorded one, so "19.97" and "19.970" count as different.
                            if(!Objects.equals(itemPrice, previousPrice)) {
                                String datePattern = "dd/MM/yyyy";
                                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                                todaysDate = dateFormat.format(new Date());
                                // A second change on the same day overwrites the last entry, so
                                // the history holds at most one entry per day.
                                if ((skuPriceDate !=null) & (previousDate.equals(todaysDate))) {
                                    skuPriceDate.set(skuPriceDate.size() - 1, todaysDate + "," + itemPrice);
                                } else {
                                    if (skuPriceDate ==null) {
                                        // No stored history yet: seed a graph with the MSRP that drops to the sale price in the last few days
                                        skuPriceDate = new ArrayList();
                                        Random r = new Random( );
                                        // GraphLength is 20–39 and the reduction 3–6. The loop
                                        // runs from GraphLength down to 0, giving GraphLength + 1
                                        // entries, oldest first. For example, with 25 and 4,
                                        // entries dated 25 to 5 days ago (21 of them) get the
                                        // MSRP, and the last 5 (4 days ago through today) get the
                                        // sale price.
                                        int GraphLength = r.nextInt(20) + 20;
                                        Random r1 = new Random( );
                                        int mySkuPriceReduction=r1.nextInt(4) + 3;
                                        for (int i=GraphLength; i>=0; i--) {
                                            if(i<=mySkuPriceReduction) {
                                                skuPriceDate.add(getCalculatedDate(datePattern, -i) + "," + itemPrice);
                                            }
                                            else {
                                                skuPriceDate.add(getCalculatedDate(datePattern, -i) + "," + itemMsrpPrice);
                                            }
                                        }
                                    } else {
                                        skuPriceDate.add(todaysDate + "," + itemPrice);
                                    }
                                }
                                // Saved under the bare SKU key, the same key getArrayList(sku)
                                // reads above.
                                saveArrayList(skuPriceDate,sku);
                            }

                            // The row shows the raw price string with "$" prepended; the dialog
                            // reformats it to two decimals.
                            RowItem rowItem = new RowItem(itemImage,itemName,"$"+itemPrice, itemRating);
                            MainNavigation.rowItems.add(index,rowItem);
                            ViewDialog mainAlert = new ViewDialog();
                            // The dialog is built from the item* fields just assigned above, so it
                            // must come after them.
                            mainAlert.showDialog(MainActivity.this);
                            MainNavigation.adapter.notifyDataSetChanged();
                        }
                        else{
                            // Hides the spinner shown by the floating button before reporting the
                            // failure.
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Price Information is not available.", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception exception){
                        // Any exception thrown above, including from showDialog, ends here: the
                        // spinner is hidden and the toast shown, but entries already saved to
                        // preferences stay.
                        System.out.println("Error: "+exception.getMessage());
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Price Information is not available.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // 401: the current API key was rejected, try the next configured one
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        System.out.println("Received 401 response. Retrying with a different API key...");
                        // retryRequest itself checks the bounds, so the increment here may run
                        // past the last key set.
                        retryRequest(context,sku, queue, url , defaultRetryPolicy, apiKeyIndex + 1, index);
                    }
                    else {
                        // Any other error, or a failure with no network response, ends the attempt
                        // without trying another key.
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map getHeaders() {
                HashMap params = new HashMap();

                // Three parallel resource arrays are read at the same index; they must be of equal
                // length, because retryRequest bounds the index only by the privateKeys array.
                String consumerId = context.getResources().getStringArray(R.array.consumerIds)[apiKeyIndex];
                System.out.println("consumerId "+ consumerId);
                String privateKeyVersion = context.getResources().getStringArray(R.array.priviateKeyVersions)[apiKeyIndex];
                String privateKey = context.getResources().getStringArray(R.array.privateKeys)[apiKeyIndex];
                params.put("WM_CONSUMER.ID", consumerId);

                long intimestamp = System.currentTimeMillis();

                params.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                params.put("WM_SEC.KEY_VERSION", privateKeyVersion);

                SignatureGenerator generator = new SignatureGenerator();

                String signatureData = null;
                // A separate map holding just the three signed headers is canonicalized; element 1
                // of the result is the data that gets signed.
                Map<String, String> headers = new HashMap<>();
                headers.put("WM_CONSUMER.ID", consumerId);
                headers.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                headers.put("WM_SEC.KEY_VERSION", privateKeyVersion);
                String canonicalForms[]= SignatureGenerator.canonicalize(headers);
                try {
                    signatureData = generator.generateSignature(privateKey, canonicalForms[1]);
                } catch (Exception ex) {}
                params.put("WM_SEC.AUTH_SIGNATURE", signatureData);
                System.out.println("Long.toString(intimestamp) " + intimestamp);
                // Sent as a header on a GET that has no body.
                params.put("Content-Type", "application/json");
                return params;
            }
        };
    }
    /**
     * Shifts today by the given number of days (negative means the past) and formats the result
     * with the pattern, e.g. "dd/MM/yyyy" and -3 give the date three days ago.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }
    /**
     * Entry point for every attempt: jsonParse starts at key 0 and each 401 advances by one. All
     * attempts share one queue and one retry policy.
     */
    private void retryRequest(Context context,String sku,RequestQueue queue,String url,DefaultRetryPolicy defaultRetryPolicy, int apiKeyIndex,int index) {
        System.out.println("AapiKeyIndex "+apiKeyIndex);
        // Once the index reaches the number of private keys, no further request is made and the
        // user sees the failure toast.
        if (apiKeyIndex < context.getResources().getStringArray(R.array.privateKeys).length) {
            JsonObjectRequest jsonObjectRequest = createJsonObjectRequest(context,url, apiKeyIndex, defaultRetryPolicy,sku,queue,index);
            jsonObjectRequest.setRetryPolicy(defaultRetryPolicy);
            queue.add(jsonObjectRequest);
        }
        else {
            findViewById(R.id.progress1).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
            System.out.println("All API keys exhausted. Request failed.");
        }
    }
    /**
     * A non-static inner class, so it reads the outer activity's item* fields directly and writes
     * the outer priceAlertTxt that textWatcher and sendDataToServer use.
     */
    public class ViewDialog {
        public void showDialog(Activity activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so Done is the only way out; Done always dismisses it after
            // navigating or showing the ad.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_price_dialog);
            ImageView iconItem = dialog.findViewById(R.id.iconItem);
            try {
                // If Picasso throws while setting up the load, the placeholder drawable is loaded
                // instead; errors during the download itself fall back to the same drawable
                // through error().
                Picasso.get().load(itemImage).placeholder(R.drawable.photo).error(R.drawable.photo).into(iconItem);
            } catch (Exception e) {
                Picasso.get().load(R.drawable.photo).placeholder(R.drawable.photo).error(R.drawable.photo).into(iconItem);
            }

            final TextView titleItem = dialog.findViewById(R.id.titleItem);
            titleItem.setText(itemName);
            final TextView model = dialog.findViewById(R.id.model);
            model.setText("Model: "+itemModelNumber);
            final TextView sku = dialog.findViewById(R.id.sku);
            sku.setText("SKU: "+itemSKU);
            final TextView priceItem = dialog.findViewById(R.id.priceItem);
            // Throws on a non-numeric price; because showDialog runs inside the response handler's
            // try, that exception ends up in its catch.
            priceItem.setText("$"+String.format(Locale.US,"%.2f",Double.parseDouble(itemPrice)));
            priceAlertTxt = dialog.findViewById(R.id.editText);
            double CurrentPrice=0f;
            try {
                // The parse is repeated with a guard so that CurrentPrice falls back to 0 instead
                // of throwing.
                CurrentPrice=Double.parseDouble(itemPrice);
            }
            catch (Exception exception){}
            // Default alert price: 5% below the current price, rounded down
            double calculatedAmount = CurrentPrice*0.05;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Worked example: 19.97 − 0.9985 = 18.9715, floored to 18.0 and stored as "18.0"; a
            // price of 0 gives "0.0".
            String priceAlert=Double.toString(Math.floor(CurrentPrice-calculatedAmount));
            // Stored before the watcher is attached, so the setText below does not trigger a
            // second write.
            preferences.edit().putString("AlertPrice"+itemSKU, priceAlert).apply();
            priceAlertTxt.setText(priceAlert);
            // From here on, every edit the user makes overwrites the "AlertPrice" preference for
            // this SKU.
            priceAlertTxt.addTextChangedListener(textWatcher);
            final Button doneButton = dialog.findViewById(R.id.done);
            doneButton.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Firestore upload runs only on API 24 or newer; older devices skip it and
                    // still navigate.
                    sendDataToServer();
                }
                // With "adFree" unset, showing the ad moves navigation to the full-screen
                // callbacks set in loadAd; without a loaded ad, navigation happens right away.
                if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(MainActivity.this);
                    } else {
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                        // CLEAR_TOP and REORDER_TO_FRONT bring an existing MainNavigation forward,
                        // and finish() removes this browser from the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    }
                }
                else {
                    findViewById(R.id.progress1).setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            });

            dialog.show();
        }
    }
    /**
     * Reused across responses; it holds the history of the SKU fetched last.
     */
    ArrayList skuPriceDate;
    /**
     * Reads a JSON string list from default preferences; it returns null when the key is absent,
     * because Gson returns null for null input.
     */
    public ArrayList getArrayList (String ArrayKey){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(ArrayKey, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList listOfString = gson.fromJson(json, type);
        return listOfString;
    }
    /**
     * Creates a new request queue on each call, sets a 20000 ms timeout with Volley's default
     * retry count and backoff, and inserts at row 0 so new items appear at the top.
     */
    void jsonParse(Context context,String sku) {
        int index=0;
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/items/"+sku+"?publisherId=YOUR_PUBLISHER_ID";
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        retryRequest(context, sku, queue, url, defaultRetryPolicy, 0, index);
    }
    /**
     * Loads one interstitial into mInterstitialAd and attaches callbacks that return to
     * MainNavigation when the ad is dismissed or fails to show.
     */
    public void loadAd(){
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
                                findViewById(R.id.progress1).setVisibility(View.GONE);
                                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                findViewById(R.id.progress1).setVisibility(View.GONE);
                                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        // Requests a new ad immediately after each load failure, so loading keeps
                        // being retried while the activity lives.
                        loadAd();
                    }
                });
    }
    /**
     * Reads the previous history entry's URL before goBack and persists it, so the saved URL
     * matches the page being returned to.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            currentwalmarturl = webview.copyBackForwardList().getItemAtIndex(webview.copyBackForwardList().getCurrentIndex() - 1).getUrl();
            webview.goBack();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.edit().putString("currentwalmartURL", currentwalmarturl).apply();
        } else {
            super.onBackPressed();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, initializationStatus -> {});
        // Starts loading right away so that an ad is ready by the time the dialog's Done or the Up
        // button may need it.
        loadAd();

        // Shown once per install: the flag is set to true right after the dialog is first
        // displayed.
        if(!preferences.getBoolean("FirstItemAddInstruction", false)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_input_add)
                    .setTitle("Adding your First Item to the Watch List!")
                    .setMessage("Please Navigate to the Product Page, then add it to the Watch List by clicking on the add (+) button located the bottom!")
                    .setPositiveButton("Done", null).show();
            preferences.edit().putBoolean("FirstItemAddInstruction", true).apply();
        }
        webview = findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        // The client toggles the progress spinner and re-parses productPage and currentSKU on
        // every link the page follows.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden when a page finishes loading, which also clears it after a
                // successful add once the page refreshes.
                findViewById(R.id.progress1).setVisibility(View.GONE);
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is loaded here and also allowed through by returning false, and it is
                // persisted before parsing so a later onCreate reopens it.
                currentwalmarturl=url;
                view.loadUrl(currentwalmarturl);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferences.edit().putString("currentwalmartURL", currentwalmarturl).apply();
                // Product pages look like .../ip/<name>/<sku> or .../ip/<sku>
                if (!((currentwalmarturl.length() == 0)) & (currentwalmarturl.contains("walmart.com") & currentwalmarturl.contains("/ip/"))) {
                    productPage = true;
                    // Worked example: ".../ip/some-name/12345?x" gives subStrVal
                    // "some-name/12345?x" and segment "12345?x"; since that segment is not all
                    // digits and contains '?', splitting at digit/non-digit boundaries gives
                    // ["12345", "?x"], so the SKU is "12345". A URL ending in "/ip/12345" takes
                    // the else branch and yields "12345" directly.
                    int index=currentwalmarturl.lastIndexOf("/ip/");
                    String subStrVal = currentwalmarturl.substring(index+4);
                    if (subStrVal.contains("/")){
                        String skuSegment = subStrVal.split("/")[1];
                        if(skuSegment.matches("^[0-9]+$")){
                            currentSKU = skuSegment;
                        }else{
                            if(subStrVal.contains("?")){
                                // Splitting at each digit/non-digit boundary keeps only the first
                                // run, so a segment that starts with letters yields those letters.
                                currentSKU=skuSegment.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                            }
                        }
                    }
                    else{
                        if(subStrVal.matches("^[0-9]+$")){
                            currentSKU=subStrVal;
                        }
                        else{
                            if(subStrVal.contains("?")){
                                currentSKU=subStrVal.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                            }
                        }
                    }
                } else {
                    productPage = false;
                    currentSKU = "";
                }
                return false;
            }
        });
        // Falls back to the site's home page when nothing has been saved; the parsing below
        // duplicates the navigation handler so the floating button works on a restored product
        // page.
        getLastURL= preferences.getString("currentwalmartURL", "https://www.walmart.com");
        webview.loadUrl(getLastURL);

        if (((getLastURL.length() == 0)) || !(getLastURL.contains("walmart.com") & getLastURL.contains("/ip/"))) {
            productPage = false;
            currentSKU="";
        } else {
            productPage = true;
            int index=getLastURL.lastIndexOf("/ip/");
            String subStrVal = getLastURL.substring(index+4);
            if (subStrVal.contains("/")){
                String skuSegment = subStrVal.split("/")[1];
                if(skuSegment.matches("^[0-9]+$")){
                    currentSKU = skuSegment;
                }
                else{
                    if(subStrVal.contains("?")){
                        currentSKU=skuSegment.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                    }
                }
            }
            else{
                if(subStrVal.matches("^[0-9]+$")){
                    currentSKU=subStrVal;
                }
                else{
                    if(subStrVal.contains("?")){
                        currentSKU=subStrVal.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                    }
                }
            }
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // Re-reads the live URL because pages can change without shouldOverrideUrlLoading
            // firing, then repeats the same parse.
            currentwalmarturl = webview.getUrl();
            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences1.edit().putString("currentwalmartURL", currentwalmarturl).apply();
            if (!((currentwalmarturl.length() == 0)) & (currentwalmarturl.contains("walmart.com") & currentwalmarturl.contains("/ip/"))) {
                productPage = true;
                int index=currentwalmarturl.lastIndexOf("/ip/");
                String subStrVal = currentwalmarturl.substring(index+4);
                if (subStrVal.contains("/")){
                    String skuSegment = subStrVal.split("/")[1];
                    if(skuSegment.matches("^[0-9]+$")){
                        currentSKU = skuSegment;
                    }
                    else{
                        if(subStrVal.contains("?")){
                            currentSKU=skuSegment.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                        }
                    }
                }
                else{
                    if(subStrVal.matches("^[0-9]+$")){
                        currentSKU=subStrVal;
                    }
                    else{
                        if(subStrVal.contains("?")){
                            currentSKU=subStrVal.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
                        }
                    }
                }
            } else {
                productPage = false;
                currentSKU = "";
            }
            if(getArrayList ("watchListSKU")!=null) {
                // The list is refreshed from preferences before the duplicate check, so items
                // added in other screens are seen.
                watchListArray = getArrayList("watchListSKU");
            }
            if (productPage & (currentSKU!=null)) {
                if ((watchListArray!=null)) {
                    if (!(watchListArray.contains(currentSKU))) {
                        if (!preferences1.getBoolean("adFree", false)) {
                            // Without "adFree", adding stops at 17 items: the upgrade prompt is
                            // shown and the method returns before any request is made.
                            if (watchListArray.size() >= 17) {
                                new AlertDialog.Builder(this)
                                        .setTitle("Maximum number of Items Added")
                                        .setIcon(R.drawable.walmartlogo)
                                        .setMessage("Would you like to get Price Tracker Pro? With Price Tracker Pro you can add unlimited number of items and remove ads!")
                                        .setPositiveButton("Yes", (dialog, which) -> {

                                        }).setNegativeButton("No", null).show();
                                return;
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                // On API 33+ the notification permission is requested without
                                // waiting for the answer; the product fetch below starts
                                // regardless.
                                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                            }
                        }
                        // The spinner shown here is hidden by the failure paths or by the next
                        // page load.
                        findViewById(R.id.progress1).setVisibility(View.VISIBLE);
                        jsonParse(getApplicationContext(), currentSKU);
                    } else {
                        Toast.makeText(getApplicationContext(), "Item already added to Watch List!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Navigate to Product Page, then add to Watch List.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Navigate to Product Page, then add to Watch List.", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        // Releases the WebView before the activity is torn down.
        if (webview != null) webview.destroy();
        super.onDestroy();
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each branch that does not return early falls through to closing the drawer, including
        // those that start another activity.
        int id = item.getItemId();
        if (id == R.id.nav_watchList) {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_searchItem) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (id == R.id.nav_WeeklyDeals) {
            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Persisted first, so reopening the browser returns to the deals page.
            preferences1.edit().putString("currentwalmartURL", "https://www.walmart.com/shop/deals").apply();
            webview.loadUrl("https://www.walmart.com/shop/deals");
        } else if (id == R.id.nav_Coupons) {
            Intent intent = new Intent(getApplicationContext(), coupons.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if (id == R.id.adRemove_tools) {

        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Walmart");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Check out Price Tracker for Walmart App! \n https://play.google.com/store/apps/details?id=com.example.pricewatchwalmart");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share Via");
            startActivity(shareIntent);
        } else if (id == R.id.rateUs) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_send) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@pricetracker.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Walmart");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Add Question or Comments here...");

            try {
                startActivity(Intent.createChooser(emailIntent, "Price Tracker for Walmart"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_item_back) {
            // Same pattern as onBackPressed: record and persist the target entry's URL, then move.
            if (webview.canGoBack()) {
                currentwalmarturl = webview.copyBackForwardList().getItemAtIndex(webview.copyBackForwardList().getCurrentIndex() - 1).getUrl();
                webview.goBack();
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferences1.edit().putString("currentwalmartURL", currentwalmarturl).apply();
            }
            return true;
        }else if (id == R.id.home) {
            // Home resets the product state immediately, because loadUrl here does not go through
            // shouldOverrideUrlLoading.
            productPage = false;
            currentSKU = "";
            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences1.edit().putString("currentwalmartURL", "https://www.walmart.com").apply();
            webview.loadUrl("https://www.walmart.com");
            return true;
        }
        if (id == R.id.action_item_forward) {
            if (webview.canGoForward()) {
                currentwalmarturl = webview.copyBackForwardList().getItemAtIndex(webview.copyBackForwardList().getCurrentIndex() + 1).getUrl();
                webview.goForward();
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferences1.edit().putString("currentwalmartURL", currentwalmarturl).apply();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent;
        if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
        else {
            intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        return true;
    }
    /**
     * Stores the list as one JSON string under Key; apply() writes in the background, and
     * getArrayList reads it back with the same Gson shape.
     */
    public void saveArrayList (ArrayList list,String Key) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString(Key, json);
            editor.apply();
    }
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        // Saves the full field text on every change, with no validation, under "AlertPrice" plus
        // the current itemSKU.
        public void afterTextChanged(Editable s) {
            String value = priceAlertTxt.getText().toString();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.edit().putString("AlertPrice"+itemSKU, value).apply();
        }
    };
    /**
     * Set by ViewDialog.showDialog; textWatcher and sendDataToServer dereference it, so both need
     * the dialog to have been shown first.
     */
    EditText priceAlertTxt;
    /**
     * Writes one Firestore document whose name is the current local time plus a random number from
     * 10 to 999999 (nextInt(999990) + 10). It holds a single field, "SKU <sku>", whose value is "
     * Alert Price <entered text>". Success and failure listeners are empty; only exceptions thrown
     * synchronously are logged.
     */
    public void sendDataToServer() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = mdformat.format(calendar.getTime());
        int min = 10;
        int max = 999999;
        Random r1 = new Random();
        int FB_docName=r1.nextInt(max - min + 1) + min;
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Map<String, Object> alert = new HashMap<>();
            alert.put("SKU "+itemSKU," Alert Price "+priceAlertTxt.getText().toString());
            db.collection("walmart WatchList SKU").document(strDate+" "+FB_docName).set(alert)
                    .addOnSuccessListener(aVoid -> {})
                    .addOnFailureListener(e -> {});
        } catch (Exception e) {
            Log.d("TAG", "Error Writing SKU user doc data: " + e);
        }
    }
}
