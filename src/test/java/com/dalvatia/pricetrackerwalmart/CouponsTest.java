/*
 * Runs the coupons screen over a JSON database file named by the firebase.database.file property.
 * It checks the list, the coupon code screen with its copy and share buttons, and the
 * not-available state. It also checks the way back to the watch list with and without ads.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

public class CouponsTest extends AppTestBase {
    @After
    public void defaultDatabase() {
        // The property is process-wide, so it is cleared after each test to keep other tests on
        // the default database.
        System.clearProperty("firebase.database.file");
    }

    private coupons open(String database) throws Exception {
        Files.write(Paths.get("target/coupons-test.json"), database.getBytes());
        // The property is set before the activity is built so that its first read sees this test's
        // file.
        System.setProperty("firebase.database.file", "target/coupons-test.json");
        return Robolectric.buildActivity(coupons.class).setup().get();
    }

    @Test
    public void listsCouponsAndSharesACode() throws Exception {
        coupons screen = open("{\"walmart Coupons\": {\"Toys 20% off\": \"TOY20\", \"Baby $10 off\": \"BABY10\", \"Pets 15% off\": \"PET15\"}}");
        waitFor(() -> ((ListView) screen.findViewById(R.id.couponList)).getAdapter() != null);
        ListView list = screen.findViewById(R.id.couponList);
        // The coupons are written Toys, Baby, Pets but expected as Baby, Pets, Toys, so the list
        // comes in sorted key order.
        String[] titles = {"Baby $10 off", "Pets 15% off", "Toys 20% off"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.couponTitle)).getText().toString());
        }
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ProgressBar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.couponNotAvailable).getVisibility());

        // Row 1 is Pets 15% off, so its button must open the code screen with PET15.
        list.getAdapter().getView(1, null, list).findViewById(R.id.couponBtn).performClick();
        couponCode code = launch(nextStarted());
        assertEquals("PET15", ((TextView) code.findViewById(R.id.code)).getText().toString());
        code.findViewById(R.id.couponCopyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PET15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code Successfully Copied!", ShadowToast.getTextOfLatestToast());
        code.findViewById(R.id.couponShareBtn).performClick();
        // The share goes through a chooser whose wrapped intent carries the text.
        String shared = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Pets 15% off Code: 'PET15'"));

        code.onSupportNavigateUp();
        // Up from the code screen starts the coupons list.
        assertEquals(coupons.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void showsNotAvailableWhenNoCouponCanBeRead() throws Exception {
        // Unreadable JSON and a coupons node with no entries must both end in the not-available
        // view with the progress bar hidden.
        for (String database : new String[] {"not json", "{\"walmart Coupons\": {}}"}) {
            coupons screen = open(database);
            waitFor(() -> screen.findViewById(R.id.couponNotAvailable).getVisibility() == View.VISIBLE);
            assertEquals(database, View.VISIBLE, screen.findViewById(R.id.couponNotAvailable).getVisibility());
            assertEquals(database, View.INVISIBLE, screen.findViewById(R.id.ProgressBar).getVisibility());
        }
    }

    @Test
    public void backAndUpReturnToTheWatchList() throws Exception {
        coupons screen = open("{}");
        screen.onBackPressed(); // through the loaded ad's callbacks
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // With adFree set, up leads to the watch list without going through an ad.
        prefs.edit().putBoolean("adFree", true).commit();
        screen = open("{}");
        screen.onSupportNavigateUp();
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
