/*
 * Checks ItemPage over one stored item, a kettle under SKU 90001 with a two-day price history. It
 * covers the texts shown, the graph with its alert line, the switches and alert price saved per
 * SKU, and the product and compare links. It also covers the chart share with its permission step,
 * the rendered share image, and how back and up handle the ad counter.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

public class ItemPageTest extends AppTestBase {
    private ItemPage open() {
        // The last history entry, 18.5, is the price shown and the base for the default alert;
        // 20.0 is the older and higher one.
        storeItem("90001", "Kettle", "01/12/2026,20.0", "02/12/2026,18.5");
        Intent intent = new Intent(context, ItemPage.class).putExtra("SelectedItemPageSKU", "90001");
        return Robolectric.buildActivity(ItemPage.class, intent).setup().get();
    }

    private static String text(ItemPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredItemAndKeepsItsSettings() throws Exception {
        ItemPage page = open();
        assertEquals("Kettle", text(page, R.id.titleItem));
        assertEquals("Model: MODEL-90001", text(page, R.id.model));
        assertEquals("SKU: 90001", text(page, R.id.sku));
        // The price is shown with two decimals: 18.5 becomes $18.50.
        assertEquals("$18.50", text(page, R.id.priceItem));
        assertEquals(4f, ((RatingBar) page.findViewById(R.id.ratingBarItem)).getRating(), 0.01);

        // history and alert line; the default alert is 5 % below the last price, floored
        GraphView graph = page.findViewById(R.id.graph);
        // 18.5 × 0.95 = 17.575, floored to 17.0.
        assertEquals("17.0", prefs.getString("AlertPrice90001", null));
        assertEquals(20.0, graph.getSeries().get(0).getHighestValueY(), 0.001);
        assertEquals(18.5, graph.getSeries().get(0).getLowestValueY(), 0.001);
        ((EditText) page.findViewById(R.id.editText)).setText("15.5");
        // The edit is saved as it is typed, with no save step, and the alert line follows it.
        assertEquals("15.5", prefs.getString("AlertPrice90001", null));
        Series<?> alert = graph.getSeries().get(graph.getSeries().size() - 1);
        // Exactly two series, the price history and one alert line, so a changed alert replaces
        // the old line instead of adding another.
        assertEquals(2, graph.getSeries().size());
        assertEquals(15.5, alert.getHighestValueY(), 0.001);

        int[] switches = {R.id.switch1, R.id.switch2, R.id.switchReducedPrice, R.id.switchIncreasedPrice};
        String[] keys = {"graphSwitch", "AlertNotificationSwitch", "ReducedPriceNotificationSwitch", "IncreasedPriceNotificationSwitch"};
        for (int i = 0; i < switches.length; i++) {
            Switch toggle = page.findViewById(switches[i]);
            boolean was = toggle.isChecked();
            toggle.performClick();
            // Each click must flip the stored value; passing the old state as the default makes a
            // missing key fail the check.
            assertEquals(keys[i], !was, prefs.getBoolean(keys[i] + "90001", was));
        }

        page.findViewById(R.id.productPage).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is the affiliate URL that storeItem saved for the item.
        assertEquals("https://www.walmart.com/ip/90001", browser.getDataString());
    }

    @Test
    public void sharesTheChartOncePermissionIsGranted() throws Exception {
        ItemPage page = open();
        shadowOf(page).clickMenuItem(R.id.shareChartIcon);
        // Without the permission the first tap only asks for it, with request code 12, and
        // Robolectric records the system permission screen as a started activity.
        assertEquals(12, shadowOf(page).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(page).clickMenuItem(R.id.shareChartIcon);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Kettle"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedChartIsWhiteBelowTheFirstScreen() throws Exception {
        ItemPage page = open();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The first image the page inserts gets id 1 in the shadow resolver, so registering a
        // stream at that URI captures the JPEG written there.
        Uri firstInsert = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(context.getContentResolver()).registerOutputStream(firstInsert, jpeg);
        shadowOf(page).clickMenuItem(R.id.shareChartIcon);
        assertEquals(firstInsert, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        Bitmap shared = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // Being taller than the scroll view shows that the whole scrolled content is captured, not
        // only the visible part.
        assertTrue(shared.getHeight() > page.findViewById(R.id.scrollView).getHeight());
        for (int y = 0; y < shared.getHeight(); y++) { // the left padding shows the background
            int pixel = shared.getPixel(0, y);
            // Every row of the left column must be near white, including rows below the first
            // screen.
            assertTrue("row " + y, Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240);
        }
    }

    @Test
    public void backAndUpShowAnAdEveryThirdExit() throws Exception {
        open().onBackPressed(); // AdCount 0: the ad is shown, then the watch list opens
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        // After the ad the counter is 2, and the next exit without an ad lowers it by one.
        assertEquals(2, prefs.getInt("AdCount", -1));
        ItemPage page = open();
        page.onSupportNavigateUp();
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, prefs.getInt("AdCount", -1));
        assertTrue(page.isFinishing());

        prefs.edit().putBoolean("adFree", true).commit();
        open().onBackPressed();
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        // With adFree set the counter is left as it was.
        assertEquals(1, prefs.getInt("AdCount", -1));
    }

    @Test
    public void comparesPricesForTheModel() throws Exception {
        open().findViewById(R.id.comparePage).performClick();
        Intent intent = nextStarted();
        // The compare link passes the stored model number, not the SKU.
        assertEquals("MODEL-90001", intent.getStringExtra("item_model"));
        ComparePrices compare = launch(intent);
        WebView web = compare.findViewById(R.id.webViewCompare);
        assertEquals("https://www.google.com/search?tbm=shop&q=MODEL-90001", shadowOf(web).getLastLoadedUrl());
        View progress = compare.findViewById(R.id.progress2);
        // The shadow WebView loads nothing itself, so the client callbacks are called by hand to
        // check the progress view.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(compare.onSupportNavigateUp());
        assertTrue(compare.isFinishing());
    }
}
