/*
 * Refreshes stored prices for a watch list of item IDs and seeds price history for newly added
 * items, with the default shared preferences as the only store shared between runs. doWork starts
 * a thread that runs getPrices, which reads the "watchListSKU" list, joins the IDs into
 * comma-separated batches and sends one signed GET per batch through jsonParse; addPrices batches
 * a caller's list the same way through jsonParseadd. The refresh handler writes item details under
 * keys made of a prefix plus the item ID, may post rise, drop or alert notifications once a
 * Picasso image load ends, and records today's "dd/MM/yyyy,price" entry in that item's history
 * list. The add handler instead prepends each ID to the watch list and writes a backdated history.
 * On a 401 reply a request is sent again with the next credential set from the resource arrays,
 * until the arrays run out.
 */
package com.dalvatia.pricetrackerwalmart;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MyWorker extends Worker {
    /**
     * Shared by every Target callback in this class. Each callback first writes the loaded bitmap,
     * or null on failure, and then reads it back for setLargeIcon within the same callback.
     * Because the field is static, callbacks for different items all write to this one field
     * rather than to a field of their own.
     */
    static Bitmap bitmapImage;

    /**
     * Picasso holds a Target only weakly, so each notification's Target is kept here until the
     * process ends; otherwise a garbage collection before the image load ends drops the
     * notification.
     */
    static final ArrayList<Target> targets = new ArrayList<>();

    /**
     * Returns the same target it was given, so a call to Picasso's into(...) can wrap its argument
     * inline and still register that target in the list.
     */
    static Target keep(Target target) {
        targets.add(target);
        return target;
    }

    /**
     * Only forwards the context and parameters to Worker. The class keeps no per-instance state,
     * because all of its data and helpers are static.
     */
    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);


    }

    /**
     * Does nothing when WorkManager stops the work. The thread started by doWork and any requests
     * already queued on Volley keep running after a stop.
     */
    @Override

    public void onStopped() {

    }

    /**
     * Starts getPrices on a new thread and returns success at once. WorkManager therefore records
     * the run as finished before any request is sent or answered, and the outcome of the price
     * checks never reaches the Result.
     */
    @Override
    public Result doWork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("response:***** Job Started Maeen");

                // The application context is passed on because every request, preference write and
                // notification further down uses it after doWork has already returned.
                getPrices(getApplicationContext());
            }
        }).start();

        return Result.success();
    }


    /**
     * Reads the watch list and sends it in batches through jsonParse. Example with 20 IDs: IDs 0
     * to 17 are appended with a trailing comma while len climbs to 18; ID 18 meets len == 18 and
     * closes a batch of 19; ID 19 is the last index and forms a batch of one. An empty list sends
     * nothing, because the loop never runs.
     */
    static void getPrices(Context context) {

        ArrayList<String> watchListSKUArrayList = getArrayList(context, "watchListSKU");


        // The list is null until the watch list has been saved once. In that case no request is
        // made at all.
        if (watchListSKUArrayList != null) {

            int len, i;
            len = 0;

            String watchSKUStr = "";

            // Request the SKUs in batches of up to 19
            for (i = 0; i < watchListSKUArrayList.size(); i++) {

                // A batch closes either at the last ID or when 18 IDs are already pending. The
                // closing ID is appended without a comma, so the ids parameter never ends in one.
                if (i == watchListSKUArrayList.size() - 1 | len == 18) {
                    watchSKUStr = watchSKUStr + watchListSKUArrayList.get(i);
                    jsonParse(context, watchSKUStr);

                    len = 0;
                    watchSKUStr = "";
                } else {
                    watchSKUStr = watchSKUStr + watchListSKUArrayList.get(i) + ",";

                    len++;

                }

            }

        }

    }


    /**
     * Uses the same batching as getPrices, but on a caller-supplied list. Each batch goes through
     * jsonParseadd, whose handler seeds a history and adds the IDs to the watch list instead of
     * comparing prices. The list is raw-typed, so each element is turned into text by string
     * concatenation.
     */
    static void addPrices(Context context, ArrayList arrayList) {

        System.out.println("response11: " + arrayList);

        if (arrayList != null) {
            System.out.println("response111: ");

            int len, i;
            len = 0;

            String watchSKUStr = "";

            for (i = 0; i < arrayList.size(); i++) {

                if (i == arrayList.size() - 1 | len == 18) {
                    watchSKUStr = watchSKUStr + arrayList.get(i);
                    jsonParseadd(context, watchSKUStr);
                    System.out.println("response1111: " + watchSKUStr);
                    len = 0;
                    watchSKUStr = "";
                } else {
                    watchSKUStr = watchSKUStr + arrayList.get(i) + ",";

                    len++;

                }

            }

        }

    }


    /**
     * Creates a new Volley queue for every batch and builds the URL from the comma-joined IDs,
     * then makes the first attempt with credential index 0. The retry policy sets a 20000 ms
     * timeout, zero retries and a backoff multiplier of 1. Another attempt therefore happens only
     * when the error handler receives a 401 reply.
     */
    static void jsonParse(Context context, String watchSKU1) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/items?ids=" + watchSKU1 + "&publisherId=YOUR_PUBLISHER_ID";
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1);
        retryRequestgetPrices(context, watchSKU1, queue, url, retryPolicy, 0);
    }

    /**
     * Works the same way as jsonParse, except that the request comes from retryRequest and
     * createJsonObjectRequest, which is the add-item path.
     */
    static void jsonParseadd(Context context, String watchSKU1) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/items?ids=" + watchSKU1 + "&publisherId=YOUR_PUBLISHER_ID";
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1);
        retryRequest(context, watchSKU1, queue, url, retryPolicy, 0);
    }

    /**
     * Sends one attempt using credential set apiKeyIndex, and stops once the index passes the end
     * of the privateKeys array. Only privateKeys sets the bound, but getHeaders also indexes
     * consumerIds and priviateKeyVersions at the same position. Those two arrays therefore need at
     * least as many entries as privateKeys.
     */
    private static void retryRequestgetPrices(Context context, String watchSKU, RequestQueue queue, String url, DefaultRetryPolicy retryPolicy, int apiKeyIndex) {
        System.out.println("AapiKeyIndex " + apiKeyIndex);
        if (apiKeyIndex < context.getResources().getStringArray(R.array.privateKeys).length) {
            JsonObjectRequest request = createJsonObjectRequestgetPrices(context, url, apiKeyIndex, retryPolicy, watchSKU, queue);
            // The same policy object is reused for every attempt made for this batch, including
            // the attempts made after a 401.
            request.setRetryPolicy(retryPolicy);

            queue.add(request);
        } else {
            // All API keys exhausted
            System.out.println("All Update Prices API keys exhausted. Request failed.");
        }
    }

    /**
     * Builds the GET for a batch of watched items. The success handler works through each returned
     * item in turn. For each one it stores the item's details, reads the last two history prices,
     * derives an alert price, sets the up/down icon flag, may post notifications, and then records
     * today's price. The error handler logs the failure and, on a 401, moves to the next
     * credential. getHeaders signs each attempt with the credential set at apiKeyIndex.
     */
    private static JsonObjectRequest createJsonObjectRequestgetPrices(Context context, String url, int apiKeyIndex, DefaultRetryPolicy retryPolicy, String watchSKU, RequestQueue queue) {
        return new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // This try covers the whole loop. Any exception while handling one item ends the
            // handling of the entire response. Writes already made for earlier items stay in
            // place, and the items after the failing one are not handled.
            try {

                // The items array is looked up again on every access. A response without an
                // "items" key throws into the outer catch before any item is handled.
                for (int ii = 0; ii < response.getJSONArray("items").length(); ii++) {

                    System.out.println("responseItems: " + response.getJSONArray("items").length());

                    System.out.println("response:***** " + response);

                    SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

                    String salesPrice = "";

                    // itemId and salePrice are read with no fallback, so an item missing either
                    // one ends the batch through the outer catch. Every other field read below has
                    // a default.
                    String watchSKU2 = response.getJSONArray("items").getJSONObject(ii).getString("itemId");


                    String itemName = "";
                    try {
                        itemName = response.getJSONArray("items").getJSONObject(ii).getString("name");
                    } catch (Exception exception) {
                        itemName = "Item: " + watchSKU2;
                    }

                    salesPrice = response.getJSONArray("items").getJSONObject(ii).getString("salePrice");

                    Float itemRating = 5.0f;

                    try {
                        itemRating = (float) response.getJSONArray("items").getJSONObject(ii).getDouble("customerRating");
                    } catch (Exception exception) {
                        itemRating = 5.0f;
                    }
                    // The image URL comes from largeImage if present. Otherwise it comes from the
                    // largeImage of the first imageEntities entry, and failing that it is a single
                    // space. Picasso later loads whatever value ends up here.
                    String itemImage = " ";


                    try {
                        itemImage = response.getJSONArray("items").getJSONObject(ii).getString("largeImage");
                    } catch (Exception exception) {
                        try {
                            itemImage = response.getJSONArray("items").getJSONObject(ii).getJSONArray("imageEntities").getJSONObject(0).getString("largeImage");
                        } catch (Exception exception1) {
                            itemImage = " ";
                        }
                    }


                    String itemModelNumber = "N/A";
                    try {
                        itemModelNumber = response.getJSONArray("items").getJSONObject(ii).getString("upc");
                    } catch (Exception exception) {
                        itemModelNumber = "N/A";
                    }


                    String affiliateAddToCartUrl = "";


                    try {
                        affiliateAddToCartUrl = response.getJSONArray("items").getJSONObject(ii).getString("affiliateAddToCartUrl");

                        System.out.println("affiliateAddToCartUrl: 11111******* ------ " + affiliateAddToCartUrl);

                    } catch (Exception exception) {
                        // Without an affiliateAddToCartUrl, a product page URL built from the item
                        // ID is used instead. The same value is saved under both itemAffiliateUrl
                        // and itemAffiliateAddCartUrl below.
                        affiliateAddToCartUrl = "https://www.walmart.com/ip/" + watchSKU2;
                        System.out.println("affiliateAddToCartUrl: 11111******* ------ " + exception);

                    }

                    // These final copies exist because the anonymous Target classes below can only
                    // capture local variables that are final or effectively final.
                    final String finalItemName;

                    finalItemName = itemName;

                    final String finalItemimage1 = itemImage;
                    final String finalWatchSKU;
                    finalWatchSKU = watchSKU2;
                    final String finalsalesPrice;
                    finalsalesPrice = salesPrice;

                    final String finalAffiliateAddToCartUrl;
                    finalAffiliateAddToCartUrl = affiliateAddToCartUrl;

                    // The item's position in this response becomes both the notification ID and
                    // the PendingIntent request code. Items at the same position in different
                    // batches, or in later runs, therefore replace each other's notification.
                    final int finalII = ii;


                    // Each detail is stored under a prefix followed by the item ID, for example
                    // "itemName" plus the ID. Every put uses its own editor and apply call, so the
                    // values update in memory at once and are written to disk asynchronously.
                    sharedPreferences.edit().putString("itemModelNumber" + watchSKU2, itemModelNumber).apply();
                    sharedPreferences.edit().putString("itemName" + watchSKU2, itemName).apply();
                    sharedPreferences.edit().putFloat("itemRating" + watchSKU2, itemRating).apply();
                    sharedPreferences.edit().putString("itemImage" + watchSKU2, itemImage).apply();
                    sharedPreferences.edit().putString("itemAffiliateUrl" + watchSKU2, finalAffiliateAddToCartUrl).apply();
                    sharedPreferences.edit().putString("itemAffiliateAddCartUrl" + watchSKU2, finalAffiliateAddToCartUrl).apply();







                    String lastSavedPrice = "";
                    String lastSavedDate = "";
                    String previousSavedPrice1 = "";


                    // An item's history list is stored under the bare item ID as its key. A null
                    // result means no history has been saved for this item yet.
                    ArrayList<String> newskuPriceDate = getArrayList(context, watchSKU2);


                    // For all three of these, zero means "no usable price". A value stays zero
                    // when its history entry or the new price is missing or does not parse. The
                    // comparisons below then never count a zero saved price as a price the new one
                    // has risen above or fallen below.
                    Double previousSavedPriceD1, newPriceD, lastSavedPriceD;
                    previousSavedPriceD1 = 0.0;
                    newPriceD = 0.0;
                    lastSavedPriceD = 0.0;

                    // alertPriceD stays 0.0 if the stored alert price does not parse. For a
                    // positive price the alert check then cannot hold, and any drop is reported
                    // through the reduced-price check instead.
                    double alertPriceD = 0.0;


                    // Entries are stored as "dd/MM/yyyy,price"
                    if (newskuPriceDate != null) {
                        // lastSavedDate receives the date (the first 10 characters) and
                        // lastSavedPrice the price (the text after the last comma). Example:
                        // "<10-char date>,12.98" gives the date and "12.98". If a stored list is
                        // empty, get(-1) throws here and ends the batch.
                        lastSavedPrice = newskuPriceDate.get(newskuPriceDate.size() - 1);
                        lastSavedDate = lastSavedPrice.substring(0, Integer.min(lastSavedPrice.length(), 10));
                        lastSavedPrice = lastSavedPrice.substring(lastSavedPrice.lastIndexOf(",") + 1);


                        try {
                            // An unparseable last price leaves lastSavedPriceD at 0.0. That
                            // switches off every comparison below that uses the last price.
                            lastSavedPriceD = Double.parseDouble(lastSavedPrice);
                        } catch (NumberFormatException nfe) {
                        }

                    }

                    // The second-to-last entry gives the price from before the last save; only the
                    // text after its last comma is kept. Example: history ["d1,10.00", "d2,12.00"]
                    // gives previous 10.00 and last 12.00.
                    if (newskuPriceDate != null && newskuPriceDate.size() >= 2) {
                        previousSavedPrice1 = newskuPriceDate.get(newskuPriceDate.size() - 2);

                        previousSavedPrice1 = previousSavedPrice1.substring(previousSavedPrice1.lastIndexOf(",") + 1);


                        try {
                            previousSavedPriceD1 = Double.parseDouble(previousSavedPrice1);
                        } catch (NumberFormatException nfe) {

                        }

                    }


                    try {
                        // salePrice arrives as text and is parsed here. A non-numeric value leaves
                        // 0.0, and everything after this point, including the history write, sits
                        // inside the newPriceD != 0.0 check. Such an item only gets the details
                        // stored above.
                        newPriceD = Double.parseDouble(salesPrice);
                    } catch (NumberFormatException nfe) {

                    }

                    if (newPriceD != 0.0) {

                        // The first time an item is seen with a price, the alert price defaults to
                        // 5% below that price, rounded down to a whole number. It is saved so that
                        // later runs keep it. Example: 19.99 gives floor(18.9905) = 18.0, stored
                        // as "18.0". A value already saved is read back and rewritten unchanged.
                        String AlertPriceS = sharedPreferences.getString("AlertPrice" + watchSKU2, Double.toString(Math.floor(newPriceD - 0.05 * newPriceD)));

                        sharedPreferences.edit().putString("AlertPrice" + watchSKU2, AlertPriceS).apply();

                        try {
                            alertPriceD = Double.parseDouble(AlertPriceS);
                        } catch (NumberFormatException nfe) {

                        }


                        if (newskuPriceDate != null) {



                            // The icon flag moves only when the change exceeds one cent. Within
                            // 0.01 of the last saved price, the flag from before is left in place.
                            // Example: last 10.00 and new 9.98 gives 9.99 < 10.00, so the flag
                            // becomes the down arrow; a new price of 10.005 changes nothing.
                            if (newPriceD + 0.01 < lastSavedPriceD) {
                                sharedPreferences.edit().putString("PriceUpDownIcon" + watchSKU2, "PriceDownArrow").apply();

                            } else if (newPriceD > lastSavedPriceD + 0.01) {
                                sharedPreferences.edit().putString("PriceUpDownIcon" + watchSKU2, "PriceUpArrow").apply();

                            }
                        }

                        // Each of the three notification groups has its own switch per item, and
                        // the switch counts as on when it has never been set.
                        if (sharedPreferences.getBoolean("IncreasedPriceNotificationSwitch" + watchSKU2, true) == true) {

                            // Rise check: it fires when the new price is above the second-to-last
                            // or the last saved price, ignoring either one if it is zero. The last
                            // entry may be today's earlier price, because the save below replaces
                            // today's entry rather than adding a second one. Example: previous
                            // 10.00, last 12.00, new 11.00 gives 11 > 10, so the increase
                            // notification fires.
                            if ((previousSavedPriceD1 != 0.0 && newPriceD > previousSavedPriceD1) | (lastSavedPriceD != 0.0 && newPriceD > lastSavedPriceD)) {

                                // The notification is built only inside the Target callbacks. It
                                // is therefore posted after the image load has either finished or
                                // failed, not when this check passes.
                                Picasso.get()
                                        .load(Uri.parse(finalItemimage1)).into(keep(new Target() {


                                            // When the image load fails, bitmapImage is set to
                                            // null first, so the same notification is built with
                                            // no large icon.
                                            @Override

                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                bitmapImage = null;

                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                // The item ID travels in the SelectedItemPageSKU
                                                // extra. The failure callbacks add CLEAR_TOP, while
                                                // the onBitmapLoaded callbacks set CLEAR_TASK. The
                                                // back stack left behind after a tap therefore
                                                // depends on whether the image loaded.
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                int notificationId = finalII;

                                                // FLAG_UPDATE_CURRENT lets a later notification with
                                                // the same request code overwrite the extras of an
                                                // existing PendingIntent. A tap then opens the item
                                                // from the most recent notification posted at that
                                                // position.
                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                // The channel ID is per item and is rebuilt with the
                                                // same "CH_ID" prefix when the channel is created
                                                // below. The builder and the channel must use the
                                                // same string.
                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                // The two branches differ only in the value passed
                                                // to setPriority: IMPORTANCE_HIGH on O and later,
                                                // PRIORITY_MAX before that. From O onwards the
                                                // importance set on the channel decides how the
                                                // notification is shown.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Increased to $" + finalsalesPrice);


                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Increased to $" + finalsalesPrice);
                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                // From O onwards a notification needs its channel to
                                                // exist before notify, so the channel is created on
                                                // every call. Creating a channel that already exists
                                                // under the same ID is allowed; it only updates the
                                                // name and description.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                // Posted under finalII. Example: previous 10.00,
                                                // last 12.00, new 11.00 meets both the rise and the
                                                // drop checks, and whichever notification is posted
                                                // second replaces the first.
                                                notificationManager.notify(notificationId, builder.build());
                                            }

                                            @Override

                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                                // Sets the shared bitmap and builds the same
                                                // notification as the failure path, this time with
                                                // the loaded image as the large icon.
                                                bitmapImage = bitmap;


                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                int notificationId = finalII;

                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Increased to $" + finalsalesPrice);
                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Increased to $" + finalsalesPrice);
                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                notificationManager.notify(notificationId, builder.build());

                                            }

                                            @Override

                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }

                                        }));


                            }
                        }


                        // Drop check, for prices still above the alert price: it fires when the
                        // new price is below the second-to-last or the last saved price. A zero
                        // saved price never satisfies it, because a positive price is not below
                        // zero. Example: alert 18.0, last 20.00, new 19.00 gives the reduced-price
                        // notification.
                        if (sharedPreferences.getBoolean("ReducedPriceNotificationSwitch" + watchSKU2, true) == true) {
                            if (newPriceD > alertPriceD && (newPriceD < previousSavedPriceD1 | newPriceD < lastSavedPriceD)) {

                                Picasso.get()
                                        .load(Uri.parse(finalItemimage1)).into(keep(new Target() {


                                            @Override

                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                bitmapImage = null;

                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                int notificationId = finalII;

                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Reduced to $" + finalsalesPrice);


                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Reduced to $" + finalsalesPrice);


                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                notificationManager.notify(notificationId, builder.build());
                                            }

                                            @Override

                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                                bitmapImage = bitmap;


                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                int notificationId = finalII;

                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Reduced to $" + finalsalesPrice);
                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Reduced to $" + finalsalesPrice);
                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                notificationManager.notify(notificationId, builder.build());

                                            }

                                            @Override

                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }

                                        }));
                            }
                        }


                        if (sharedPreferences.getBoolean("AlertNotificationSwitch" + watchSKU2, true) == true) {

                            // Alert check: the price is at or below the alert price and below one
                            // of the two saved prices. Together with the drop check, a drop
                            // notifies through at most one of the two, split at the alert price.
                            // Example: alert 18.0, last 20.00, new 17.50 fires the alert, and the
                            // drop check fails because 17.50 is not above 18.0.
                            if (newPriceD <= alertPriceD && (newPriceD < previousSavedPriceD1 | newPriceD < lastSavedPriceD)) {


                                Picasso.get()
                                        .load(Uri.parse(finalItemimage1)).into(keep(new Target() {


                                            @Override

                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                bitmapImage = null;

                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                int notificationId = finalII;

                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Alert! Price Reduced to $" + finalsalesPrice);
                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Alert! Price Reduced to $" + finalsalesPrice);
                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                notificationManager.notify(notificationId, builder.build());
                                            }

                                            @Override

                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                                bitmapImage = bitmap;


                                                // Building the Notification
                                                Intent mIntent = new Intent(context, ItemPage.class);
                                                mIntent.putExtra("SelectedItemPageSKU", finalWatchSKU);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                int notificationId = finalII;

                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                                                        mIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CH_ID" + finalWatchSKU);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Alert! Price Reduced to $" + finalsalesPrice);
                                                } else {
                                                    builder.setContentIntent(resultPendingIntent)
                                                            .setAutoCancel(true)
                                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                            .setSmallIcon(R.drawable.walmartlogo)
                                                            .setLargeIcon(bitmapImage)
                                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                                            .setContentTitle(finalItemName)
                                                            .setContentText("Price Alert! Price Reduced to $" + finalsalesPrice);
                                                }

                                                NotificationManager notificationManager =
                                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    String channelId = "CH_ID" + finalWatchSKU;

                                                    // Register the channel with the system. You can't change the importance
                                                    // or other notification behaviors after this.

                                                    NotificationChannelHelper.initialize();


                                                    int importance = NotificationManager.IMPORTANCE_HIGH;

                                                    NotificationChannel channel = new NotificationChannel(channelId, "Barcode Scanner Notify", importance);
                                                    channel.setDescription("Barcode Scanner for Walmart Price Alert Notification");

                                                    channel.enableLights(true);
                                                    channel.enableVibration(false);
                                                    notificationManager.createNotificationChannel(channel);
                                                }

                                                notificationManager.notify(notificationId, builder.build());

                                            }

                                            @Override

                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }

                                        }));
                            }
                        }


                        // This pattern must match the stored entries and getCalculatedDate,
                        // because the saved date is compared as text. The test below evaluates
                        // both operands. With no history, lastSavedDate keeps its initial value
                        // and cannot equal a date, so a null list reaches the next branch.
                        String todaysDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());


                        //    **************SAVE DATA**********
                        if (newskuPriceDate != null & lastSavedDate.equals(todaysDate)) {

                            // On the same day, the last entry is replaced with today's price. The
                            // history therefore keeps one entry per day, holding the latest price
                            // seen that day.
                            newskuPriceDate.set(newskuPriceDate.size() - 1, todaysDate + "," + salesPrice);
                            saveArrayList(context, newskuPriceDate, watchSKU2);


                        } else if (newskuPriceDate == null) {
                            // This is the first price saved for this item, so a history is started
                            // with a single entry.
                            newskuPriceDate = new ArrayList<>();

                            newskuPriceDate.add(todaysDate + "," + salesPrice);

                            saveArrayList(context, newskuPriceDate, watchSKU2);

                        } else {

                            // A new day adds an entry. Nothing here trims the list, so it grows by
                            // one entry for each day the item is checked.
                            newskuPriceDate.add(todaysDate + "," + salesPrice);
                            saveArrayList(context, newskuPriceDate, watchSKU2);

                        }


                    }


                }


            } catch (Exception exception) {
                // This catch only logs. The error handler below is not called, so a parsing
                // failure never leads to a credential switch.
                handleErrorResponse(exception);
            }
        }, error -> {
            // Every error is logged. Only a 401 leads to another attempt; any other failure ends
            // this batch, because the retry policy allows no retries.
            handleErrorResponse(error);

            // Check if the response status code is 401 (Unauthorized)
            NetworkResponse networkResponse = error.networkResponse;
            // networkResponse is null for errors that have no HTTP reply, such as timeouts. That
            // is why it is checked before the status code is read.
            if (networkResponse != null && networkResponse.statusCode == 401) {
                System.out.println("Received 401 response. Retrying with a different API key...");

                // Retry the request with a different API key
                retryRequestgetPrices(context, watchSKU, queue, url, retryPolicy, apiKeyIndex + 1);
            }

        }) {
            // Volley reads these headers when it performs the request, so the timestamp and the
            // signature are produced again for each attempt. The consumer ID, key version and
            // timestamp go into the headers and into a separate map for
            // SignatureGenerator.canonicalize. Element 1 of its result is signed with the private
            // key at apiKeyIndex. If signing throws, the signature value stays null.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                // All three resource arrays are read at the same apiKeyIndex, so the entries at
                // one index together form one credential set.
                String consumerid = context.getResources().getStringArray(R.array.consumerIds)[apiKeyIndex];
                System.out.println("consumerId " + consumerid);
                String version = context.getResources().getStringArray(R.array.priviateKeyVersions)[apiKeyIndex];
                String privatekey = context.getResources().getStringArray(R.array.privateKeys)[apiKeyIndex];

                params.put("WM_CONSUMER.ID", consumerid);
                // One millisecond timestamp is used both in the header and in the data that is
                // signed.
                long intimestamp = System.currentTimeMillis();

                params.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                params.put("WM_SEC.KEY_VERSION", version);

                SignatureGenerator signatureGenerator = new SignatureGenerator();

                Map<String, String> data2 = new HashMap<>();
                data2.put("WM_CONSUMER.ID", consumerid);
                data2.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                data2.put("WM_SEC.KEY_VERSION", version);

                String[] canonicalizedValuesAndHeaders = SignatureGenerator.canonicalize(data2);

                String canonicalizedData = canonicalizedValuesAndHeaders[1];

                String signatureData = null;
                try {

                    signatureData = signatureGenerator.generateSignature(privatekey, canonicalizedData);
                } catch (Exception exception) {

                }
                params.put("WM_SEC.AUTH_SIGNATURE", signatureData);

                System.out.println("Long.toString(intimestamp) " + Long.toString(intimestamp));
                params.put("Content-Type", "application/json");

                return params;
            }
        };
    }

    /**
     * This is the add-path counterpart of retryRequestgetPrices. It uses the same bound on
     * privateKeys and prints its own message once every index has been tried.
     */
    private static void retryRequest(Context context, String watchSKU, RequestQueue queue, String url, DefaultRetryPolicy retryPolicy, int apiKeyIndex) {
        System.out.println("AapiKeyIndex " + apiKeyIndex);

        if (apiKeyIndex < context.getResources().getStringArray(R.array.privateKeys).length) {
            JsonObjectRequest request = createJsonObjectRequest(context, url, apiKeyIndex, retryPolicy, watchSKU, queue);
            request.setRetryPolicy(retryPolicy);

            queue.add(request);
        } else {
            // All API keys exhausted
            System.out.println("All API keys exhausted. Request failed.");
        }
    }


    /**
     * Builds the GET for newly added items. For each returned item with a parseable, nonzero sale
     * price, the handler prepends the ID to the stored watch list and writes a generated price
     * history under the ID. It then sets the onetimeadd flag and stores the item details. Error
     * handling and header signing work the same way as in the refresh request.
     */
    private static JsonObjectRequest createJsonObjectRequest(Context context, String url, int apiKeyIndex, DefaultRetryPolicy retryPolicy, String watchSKU, RequestQueue queue) {
        // Create the JsonObjectRequest here using the provided context, url, and apiKeyIndex

        return new JsonObjectRequest(Request.Method.GET, url, null, response -> {

            try {

                for (int ii = 0; ii < response.getJSONArray("items").length(); ii++) {

                    System.out.println("responseItems: " + response.getJSONArray("items").length());

                    System.out.println("response:***** " + response);


                    SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

                    String salesPrice = "";

                    // Unlike the refresh path, a missing itemId does not throw here. The item
                    // carries on with an empty ID.
                    String watchSKU2 = "";
                    try {
                        watchSKU2 = response.getJSONArray("items").getJSONObject(ii).getString("itemId");
                    } catch (Exception exception) {

                    }


                    String itemName = "";
                    try {
                        itemName = response.getJSONArray("items").getJSONObject(ii).getString("name");
                    } catch (Exception exception) {
                        itemName = "Item: " + watchSKU2;
                    }

                    // salePrice still has no fallback, so an item without one ends the whole
                    // response through the outer catch.
                    salesPrice = response.getJSONArray("items").getJSONObject(ii).getString("salePrice");
                    // msrp falls back to the sale price. When an item has no msrp, the whole
                    // generated history shows one flat price.
                    String msrp = salesPrice;

                    try {

                        msrp = response.getJSONArray("items").getJSONObject(ii).getString("msrp");

                    } catch (Exception exception) {

                    }


                    Float itemRating = 5.0f;

                    try {
                        itemRating = (float) response.getJSONArray("items").getJSONObject(ii).getDouble("customerRating");
                    } catch (Exception exception) {
                        itemRating = 5.0f;
                    }
                    String itemImage = " ";


                    try {
                        itemImage = response.getJSONArray("items").getJSONObject(ii).getString("largeImage");
                    } catch (Exception exception) {
                        try {
                            itemImage = response.getJSONArray("items").getJSONObject(ii).getJSONArray("imageEntities").getJSONObject(0).getString("largeImage");
                        } catch (Exception exception1) {
                            itemImage = " ";
                        }
                    }


                    String itemModelNumber = "N/A";
                    try {
                        itemModelNumber = response.getJSONArray("items").getJSONObject(ii).getString("upc");
                    } catch (Exception exception) {
                        itemModelNumber = "N/A";
                    }


                    String affiliateAddToCartUrl = "";


                    try {
                        affiliateAddToCartUrl = response.getJSONArray("items").getJSONObject(ii).getString("affiliateAddToCartUrl");

                        System.out.println("affiliateAddToCartUrl: 11111******* ------ " + affiliateAddToCartUrl);

                    } catch (Exception exception) {
                        affiliateAddToCartUrl = "https://www.walmart.com/ip/" + watchSKU2;
                        System.out.println("affiliateAddToCartUrl: 11111******* ------ " + exception);

                    }



                    Double newPriceD = 0.0;


                    try {
                        // A parse failure leaves 0.0, which the check below treats as "no price".
                        newPriceD = Double.parseDouble(salesPrice);
                    } catch (NumberFormatException nfe) {
                        System.out.println("savedata 2: error ******* ------ " + nfe);
                    }

                    System.out.println("savedata 2: 11111******* ------ " + newPriceD + salesPrice);


                    // A zero or unparseable price skips the item entirely. Nothing is added to the
                    // watch list and no details are stored.
                    if (newPriceD != 0.0) {

                        // Uses the same default of 5% below the price, rounded down, as the
                        // refresh path, and keeps any alert price already saved for the ID.
                        String AlertPriceS = sharedPreferences.getString("AlertPrice" + watchSKU2, Double.toString(Math.floor(newPriceD - 0.05 * newPriceD)));

                        sharedPreferences.edit().putString("AlertPrice" + watchSKU2, AlertPriceS).apply();


                        // The watch list is read and written once per item. With several items in
                        // one response, each is prepended in turn, so the response's last item
                        // ends up first. There is no duplicate check, so an ID already in the list
                        // is added again.
                        ArrayList<String> oldwatchListSKUArrayList = getArrayList(context, "watchListSKU");

                        if (oldwatchListSKUArrayList == null) {

                            oldwatchListSKUArrayList = new ArrayList<>();

                            oldwatchListSKUArrayList.add(0, watchSKU2); // Insert the SKU at the beginning


                        } else {

                            oldwatchListSKUArrayList.add(0, watchSKU2); // Insert the SKU at the beginning
                        }

                        saveArrayList(context, oldwatchListSKUArrayList, "watchListSKU");
                        System.out.println("save data 3: *******  item added " + oldwatchListSKUArrayList);


                        ArrayList<String> newSKUCostPriceList;

                        String todaysDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                        newSKUCostPriceList = new ArrayList<String>();

                        // Random history length, and how many of the latest days use the sale price instead of the MSRP
                        int daysToSubtract = new Random().nextInt(20) + 20;
                        // daysToSubtract is between 20 and 39, and salePriceDays between 3 and 6. The
                        // loop writes daysToSubtract + 1 entries, oldest first, ending today.
                        // Entries from salePriceDays days ago through today hold the sale price; older
                        // ones hold the MSRP. Example: 25 and 4 give 26 entries, 21 at MSRP
                        // followed by 5 at the sale price.
                        int salePriceDays = new Random().nextInt(4) + 3;

                        // Add new calculated dates and SKUsCostPrice to Array List
                        for (int i = daysToSubtract; i >= 0; i--) {
                            String calculatedDate;

                            if( i <= salePriceDays){

                                // getCalculatedDate with -i gives the date i days before today, in
                                // the same pattern as todaysDate in the refresh path. When i is 0
                                // this is today's date, so a refresh on the same day replaces this
                                // last entry.
                                calculatedDate = getCalculatedDate("dd/MM/yyyy", -i) + "," + salesPrice;
                            }
                            else{

                                calculatedDate = getCalculatedDate("dd/MM/yyyy", -i) + "," + msrp;
                            }

                            newSKUCostPriceList.add(calculatedDate);
                        }


                        System.out.println("newskuPriceDate:***** " + newSKUCostPriceList);



                        // Overwrites any history already saved under this ID. Adding an item again
                        // replaces its past prices with a newly generated list.
                        saveArrayList(context, newSKUCostPriceList, watchSKU2);
                        sharedPreferences.edit().putBoolean("onetimeadd", true).apply();
                        System.out.println("sku add:***** " + watchSKU2);

                        // The details are written under the same keys as in the refresh path, so
                        // both paths feed the same stored fields.
                        sharedPreferences.edit().putString("itemModelNumber" + watchSKU2, itemModelNumber).apply();
                        sharedPreferences.edit().putString("itemName" + watchSKU2, itemName).apply();
                        sharedPreferences.edit().putFloat("itemRating" + watchSKU2, itemRating).apply();
                        sharedPreferences.edit().putString("itemImage" + watchSKU2, itemImage).apply();
                        sharedPreferences.edit().putString("itemAffiliateUrl" + watchSKU2, affiliateAddToCartUrl).apply();
                        sharedPreferences.edit().putString("itemAffiliateAddCartUrl" + watchSKU2, affiliateAddToCartUrl).apply();

                    } else {

                        System.out.println("save data 3: ******* ------ " + newPriceD);

                    }

                }
            } catch (Exception exception) {
                // Only logs, as in the refresh path. Items before the failing one keep their
                // writes, and the items after it are not handled.
                handleErrorResponse(exception);
            }

        }, error -> {
            handleErrorResponse(error);

            // Check if the response status code is 401 (Unauthorized)
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                System.out.println("Received 401 response. Retrying with a different API key...");

                // Retry the request with a different API key
                retryRequest(context, watchSKU, queue, url, retryPolicy, apiKeyIndex + 1);
            }
        }) {


            // Builds the headers and signature the same way as the refresh request, using the
            // credential set at apiKeyIndex.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                String consumerid = context.getResources().getStringArray(R.array.consumerIds)[apiKeyIndex];
                System.out.println("consumerId " + consumerid);
                String version = context.getResources().getStringArray(R.array.priviateKeyVersions)[apiKeyIndex];
                String privatekey = context.getResources().getStringArray(R.array.privateKeys)[apiKeyIndex];

                params.put("WM_CONSUMER.ID", consumerid);
                long intimestamp = System.currentTimeMillis();

                params.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                params.put("WM_SEC.KEY_VERSION", version);

                SignatureGenerator signatureGenerator = new SignatureGenerator();

                Map<String, String> data2 = new HashMap<>();
                data2.put("WM_CONSUMER.ID", consumerid);
                data2.put("WM_CONSUMER.INTIMESTAMP", Long.toString(intimestamp));
                data2.put("WM_SEC.KEY_VERSION", version);

                String[] canonicalizedValuesAndHeaders = SignatureGenerator.canonicalize(data2);

                String canonicalizedData = canonicalizedValuesAndHeaders[1];

                String signatureData = null;
                try {

                    signatureData = signatureGenerator.generateSignature(privatekey, canonicalizedData);
                } catch (Exception exception) {

                }
                params.put("WM_SEC.AUTH_SIGNATURE", signatureData);

                System.out.println("Long.toString(intimestamp) " + Long.toString(intimestamp));
                params.put("Content-Type", "application/json");

                return params;
            }
        };
    }


    /**
     * Takes Exception, so it accepts both the JSON exceptions from the success handlers and the
     * VolleyError from the error handlers. It prints the stack trace and the message and does
     * nothing else.
     */
    private static void handleErrorResponse(Exception error) {

        error.printStackTrace();

        System.out.println("Error: " + error.getMessage());
    }

    /**
     * Returns today's date shifted by the given number of days, in the given pattern; negative
     * values go back in time. Example: -3 with "dd/MM/yyyy" gives the date three days ago.
     * Calendar.add carries the change over into month and year, so going back past the 1st of a
     * month or of January works.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }


    /**
     * Serializes the list to JSON with Gson and stores it under the given key. Because apply
     * updates the in-memory preferences at once, a getArrayList call right after this sees the new
     * list.
     */
    public static void saveArrayList(Context context, ArrayList arrayList, String SKUOrKey) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(SKUOrKey, json);
        editor.apply();
    }

    /**
     * Reads the JSON stored under the key and parses it as a list of strings. A missing key gives
     * null, because Gson returns null for null input, and callers take null to mean "no list yet".
     * The raw return type lets callers assign the result to ArrayList<String> without a cast.
     */
    public static ArrayList getArrayList(Context context, String SKUOrKey) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(SKUOrKey, null);
        // The anonymous subclass keeps the generic type, so Gson builds a list of String rather
        // than an untyped list.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
