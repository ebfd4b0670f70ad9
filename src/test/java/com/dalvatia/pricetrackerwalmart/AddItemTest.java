/*
 * Tests adding a product from the store screen end to end against the local store API. Each case
 * stores the page URL, opens the watch list, follows its fab into MainActivity and taps that
 * screen's add button. One case checks the saved item, its price history, the watch-list row and
 * the alert document written on done. The others check the refusals and the failure toasts, and
 * that refusals send no request.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AddItemTest extends AppTestBase {
    static final String NOT_AVAILABLE = "Sorry, unable to add Item to Watch List. Product Information is not available.";

    /** Opens the watch list, then the store at the given page through its fab, and taps add. */
    private MainActivity addFrom(String url) throws Exception {
        // commit writes synchronously, so the value is in place before the activities below start.
        prefs.edit().putString("currentwalmartURL", url).commit();
        MainNavigation watchList = Robolectric.buildActivity(MainNavigation.class).setup().get();
        watchList.findViewById(R.id.fab).performClick();
        MainActivity store = launch(nextStarted());
        store.findViewById(R.id.fab).performClick();
        return store;
    }

    @Test
    public void addsTheProductOnScreen() throws Exception {
        File alerts = new File("target/firestore/walmart WatchList SKU");
        // Old alert documents are removed so that the single document counted after done belongs
        // to this add.
        for (File old : alerts.listFiles() == null ? new File[0] : alerts.listFiles()) old.delete();
        // With a prior SKU already in the list, the check at index 0 shows that the new item is
        // put at the front.
        storeWatchList("90001");

        MainActivity store = addFrom("https://www.walmart.com/ip/Stand-Mixer/10001");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$199.99", ((TextView) dialog.findViewById(R.id.priceItem)).getText().toString());
        // The default alert is 5 % below the price, floored: 199.99 × 0.95 = 189.99, shown as
        // 189.0.
        assertEquals("189.0", ((TextView) dialog.findViewById(R.id.editText)).getText().toString());
        assertEquals("Stand Mixer 5 Qt", prefs.getString("itemName10001", null));
        assertEquals("012345678905", prefs.getString("itemModelNumber10001", null));
        assertEquals("10001", MyWorker.getArrayList(context, "watchListSKU").get(0));
        assertEquals("Stand Mixer 5 Qt", MainNavigation.rowItems.get(0).getTitle());
        assertEquals("$199.99", MainNavigation.rowItems.get(0).getPrice());
        ArrayList history = MyWorker.getArrayList(context, "10001");
        // The range leaves the exact history length open; only the newest entry is checked to
        // carry today's date and price.
        assertTrue(history.size() >= 21 && history.size() <= 40);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today + ",199.99", history.get(history.size() - 1));
        assertTrue(((String) history.get(0)).endsWith(",249.99"));

        dialog.findViewById(R.id.done).performClick();
        File[] documents = alerts.listFiles();
        assertEquals(1, documents.length);
        String document = new String(Files.readAllBytes(documents[0].toPath()));
        assertTrue(document, document.contains("\"SKU 10001\":\" Alert Price 189.0\""));
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(store.isFinishing());
    }

    @Test
    public void refusesWhatItCannotAdd() throws Exception {
        addFrom("https://www.walmart.com/browse/home");
        assertEquals("Please Navigate to Product Page, then add to Watch List.", ShadowToast.getTextOfLatestToast());

        storeWatchList("10001");
        addFrom("https://www.walmart.com/ip/Stand-Mixer/10001");
        assertEquals("Item already added to Watch List!", ShadowToast.getTextOfLatestToast());

        String[] seventeen = new String[17];
        // Seventeen stored SKUs are enough to reach the limit, so the add stops at the limit
        // dialog.
        for (int i = 0; i < 17; i++) seventeen[i] = String.valueOf(90100 + i);
        storeWatchList(seventeen);
        // Clears the earlier toasts so that the null check proves the limit case shows none.
        ShadowToast.reset();
        addFrom("https://www.walmart.com/ip/Stand-Mixer/10001");
        assertEquals("Maximum number of Items Added", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // None of the three refusals reached the store API.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void endsInAToastWhenTheApiFails() throws Exception {
        MainActivity store = addFrom("https://www.walmart.com/ip/Unknown-Item/99999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, store.findViewById(R.id.progress1).getVisibility());
        // The failure came from a request that was actually sent, not from a check made before
        // sending.
        assertNotNull(server.requests.get(0));

        ShadowToast.reset();
        Files.write(KEYS, new byte[0]); // no key set is registered: 401 on every one
        store = addFrom("https://www.walmart.com/ip/Stand-Mixer/10001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, store.findViewById(R.id.progress1).getVisibility());
        // The failed add stored nothing for the item.
        assertNull(prefs.getString("itemName10001", null));
    }
}
