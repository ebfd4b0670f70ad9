/*
 * Tests the price refresh end to end against the local store API server and its catalogue file,
 * with items, alert prices and the watch list seeded in preferences before each run. A run is
 * started by opening MainNavigation, by enqueuing MyWorker, or by calling MyWorker.getPrices or
 * addPrices directly. It finishes on other threads, so each test polls with waitFor until
 * notifications or price histories reach the expected state, and only then asserts. Results are
 * read back from the Robolectric notification manager, the preferences and MyWorker.getArrayList.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PriceRefreshTest extends AppTestBase {
    /**
     * Built once when the class loads, in the same "dd/MM/yyyy" form as the date half of each
     * stored "date,price" history entry, so the tests can predict the entry a refresh adds.
     */
    static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

    /**
     * Keys every posted notification by its title. A later notification with the same title
     * replaces the earlier one, so the size counts distinct titles.
     */
    private Map<String, Notification> postedByTitle() {
        Map<String, Notification> posted = new HashMap<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            posted.put(notification.extras.getString(Notification.EXTRA_TITLE), notification);
        }
        return posted;
    }

    @Test
    public void dailyRefreshRecordsPricesAndNotifies() throws Exception {
        // Each item gets two "date,price" history entries, and each price in the catalogue differs
        // from the last stored one.
        storeItem("10001", "Stand Mixer 5 Qt", "01/01/2026,210.0", "02/01/2026,210.0");
        storeItem("10002", "Wireless Earbuds", "01/01/2026,25.0", "02/01/2026,25.0");
        storeItem("10003", "Air Fryer 4 Qt", "01/01/2026,70.0", "02/01/2026,70.0");
        storeItem("10004", "LED Desk Lamp", "01/01/2026,25.0", "02/01/2026,25.0");
        // An alert price of 150 is below the new 199.99, so the mixer gets the plain reduced
        // message, while 59 is below the alert price of 60, so the air fryer gets "Price Alert!".
        // With its switch off, the lamp posts nothing.
        prefs.edit().putString("AlertPrice10001", "150.0").putString("AlertPrice10003", "60.0")
                .putBoolean("ReducedPriceNotificationSwitch10004", false).commit();
        storeWatchList("10001", "10002", "10003", "10004");

        Robolectric.buildActivity(MainNavigation.class).setup(); // schedules the daily work, which runs at once
        // Four items but only three notifications are expected. The lamp posts nothing, so its
        // history growing to three entries is the sign that its part of the refresh has finished.
        waitFor(() -> {
            System.gc(); // a collection while the item images load must not lose a notification
            return postedByTitle().size() == 3 && MyWorker.getArrayList(context, "10004").size() == 3;
        });
        Map<String, Notification> posted = postedByTitle();
        assertEquals(3, posted.size());
        assertEquals("Price Reduced to $199.99", posted.get("Stand Mixer 5 Qt").extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Price Increased to $29.88", posted.get("Wireless Earbuds").extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Price Alert! Price Reduced to $59", posted.get("Air Fryer 4 Qt").extras.getString(Notification.EXTRA_TEXT));
        // Tapping a notification must open ItemPage on the item it names, which shows in the
        // intent's SelectedItemPageSKU extra.
        Intent tap = shadowOf(posted.get("Air Fryer 4 Qt").contentIntent).getSavedIntent();
        assertEquals(ItemPage.class.getName(), tap.getComponent().getClassName());
        assertEquals("10003", tap.getStringExtra("SelectedItemPageSKU"));

        assertEquals("PriceDownArrow", prefs.getString("PriceUpDownIcon10001", null));
        assertEquals("PriceUpArrow", prefs.getString("PriceUpDownIcon10002", null));
        // The refreshed price is appended as a new entry with today's date, after the entries
        // already stored.
        assertEquals(Arrays.asList("01/01/2026,210.0", "02/01/2026,210.0", TODAY + ",199.99"), MyWorker.getArrayList(context, "10001"));

        // a second run the same day replaces today's price
        Files.write(CATALOGUE, new String(Files.readAllBytes(CATALOGUE)).replace("199.99", "189.99").getBytes());
        // Enqueues the worker directly rather than recreating the screen.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(MyWorker.class));
        // The history stays at three entries, so the same-day entry at index 2 is replaced in
        // place and nothing is appended.
        waitFor(() -> MyWorker.getArrayList(context, "10001").get(2).equals(TODAY + ",189.99"));
        assertEquals(Arrays.asList("01/01/2026,210.0", "02/01/2026,210.0", TODAY + ",189.99"), MyWorker.getArrayList(context, "10001"));
    }

    /**
     * The blanket has no largeImage in the catalogue. Its notification must still be posted,
     * without a large icon, and the item after it in the same request must still be handled.
     */
    @Test
    public void anItemWithNoPictureIsNotifiedAndItsBatchGoesOn() throws Exception {
        Files.write(CATALOGUE, ("[{\"itemId\": 58001, \"name\": \"Picnic Blanket\", \"salePrice\": 25.0},"
                + "{\"itemId\": 58002, \"name\": \"Bike Pump\", \"salePrice\": 24.0, \"largeImage\": \"https://developer.api.walmart.com/images/58002.png\"}]").getBytes());
        storeItem("58001", "Picnic Blanket", "01/12/2026,30.0");
        storeItem("58002", "Bike Pump", "01/12/2026,20.0");
        storeWatchList("58001", "58002");
        MyWorker.getPrices(context);
        waitFor(() -> postedByTitle().size() == 2 && MyWorker.getArrayList(context, "58002").size() == 2);
        Notification blanket = postedByTitle().get("Picnic Blanket");
        assertEquals("Price Reduced to $25", blanket.extras.getString(Notification.EXTRA_TEXT));
        assertNull(blanket.getLargeIcon());
        assertEquals("Price Increased to $24", postedByTitle().get("Bike Pump").extras.getString(Notification.EXTRA_TEXT));
        // The catalogue's 25.0 comes back as "$25" in the text and "25" in the history, not
        // "25.0".
        assertEquals(Arrays.asList("01/12/2026,30.0", TODAY + ",25"), MyWorker.getArrayList(context, "58001"));
        assertEquals(Arrays.asList("01/12/2026,20.0", TODAY + ",24"), MyWorker.getArrayList(context, "58002"));
    }

    /**
     * The second run puts a new SKU at the head of the watch list. Its notification's tap intent
     * must carry its own SKU (59002), not the SKU of the fan posted by the earlier run.
     */
    @Test
    public void eachNotificationOpensTheItemItNames() throws Exception {
        Files.write(CATALOGUE, ("[{\"itemId\": 59001, \"name\": \"Desk Fan\", \"salePrice\": 18.0, \"largeImage\": \"https://developer.api.walmart.com/images/59001.png\"},"
                + "{\"itemId\": 59002, \"name\": \"Space Heater\", \"salePrice\": 35.0, \"largeImage\": \"https://developer.api.walmart.com/images/59002.png\"}]").getBytes());
        storeItem("59001", "Desk Fan", "01/12/2026,22.0");
        storeWatchList("59001");
        MyWorker.getPrices(context);
        waitFor(() -> postedByTitle().containsKey("Desk Fan"));
        storeItem("59002", "Space Heater", "01/12/2026,40.0");
        storeWatchList("59002", "59001");
        MyWorker.getPrices(context);
        waitFor(() -> postedByTitle().containsKey("Space Heater"));
        Intent tap = shadowOf(postedByTitle().get("Space Heater").contentIntent).getSavedIntent();
        assertEquals("59002", tap.getStringExtra("SelectedItemPageSKU"));
    }

    @Test
    public void addPricesPutsNewSkusFirstWithSeededHistory() throws Exception {
        storeWatchList("90001");
        MyWorker.addPrices(context, new ArrayList<>(Arrays.asList("10002", "10003")));
        // Waits on the item name as well, because the watch list can reach three entries before
        // the catalogue lookup stores the name.
        waitFor(() -> MyWorker.getArrayList(context, "watchListSKU").size() == 3 && prefs.contains("itemName10003"));
        List<?> watchList = MyWorker.getArrayList(context, "watchListSKU");
        assertEquals(Arrays.asList("10003", "10002", "90001"), watchList);
        for (String sku : new String[]{"10002", "10003"}) {
            ArrayList history = MyWorker.getArrayList(context, sku);
            assertTrue(history.size() >= 21 && history.size() <= 40);
            assertTrue(((String) history.get(history.size() - 1)).startsWith(TODAY + ","));
        }
        assertEquals("Air Fryer 4 Qt", prefs.getString("itemName10003", null));
    }

    @Test
    public void refreshAsksForAtMostNineteenSkusAtATime() throws Exception {
        String[] skus = new String[20];
        for (int i = 0; i < 20; i++) skus[i] = String.valueOf(90100 + i);
        storeWatchList(skus);
        MyWorker.getPrices(context);
        waitFor(() -> server.requests.size() == 2);
        List<String> counts = new ArrayList<>();
        for (String request : server.requests) {
            // Takes the value of the ids query parameter and counts its comma-separated SKUs.
            counts.add(String.valueOf(request.replaceAll(".*ids=([^&]*).*", "$1").split(",").length));
        }
        // The requests may arrive in either order, so the counts are sorted first. As strings, "1"
        // sorts before "19".
        counts.sort(null);
        assertEquals(Arrays.asList("1", "19"), counts);
    }
}
