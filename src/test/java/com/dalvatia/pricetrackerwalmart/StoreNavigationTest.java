/*
 * Drives MainActivity's store WebView through the drawer and toolbar. Page items load a store URL
 * and save it under currentwalmartURL, which is also the URL loaded when the activity starts. Back
 * and forward move through the WebView's history. Share, send and rate start outside intents, and
 * the item for the watch list leaves the store screen.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreNavigationTest extends AppTestBase {
    @Test
    public void drawerAndToolbarNavigateTheStore() throws Exception {
        // Seeded before setup, so the first page loaded must be this saved URL.
        prefs.edit().putString("currentwalmartURL", "https://www.walmart.com/browse/home").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.walmart.com/browse/home", shadowOf(web).getLastLoadedUrl());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // Picking a drawer page both loads it and saves it, so the next launch reopens the same
        // page.
        drawer.performIdentifierAction(R.id.nav_WeeklyDeals, 0);
        assertEquals("https://www.walmart.com/shop/deals", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.walmart.com/shop/deals", prefs.getString("currentwalmartURL", null));

        shadowOf(web).pushEntryToHistory("https://www.walmart.com/browse/home"); // the page history
        shadowOf(web).pushEntryToHistory("https://www.walmart.com/shop/deals");
        shadowOf(activity).clickMenuItem(R.id.action_item_back);
        // Robolectric counts goBack and goForward calls rather than loading pages, so each toolbar
        // button is checked as one call.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_item_forward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        // Home loads the site root and saves it, replacing the deals URL stored earlier.
        shadowOf(activity).clickMenuItem(R.id.home);
        assertEquals("https://www.walmart.com", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.walmart.com", prefs.getString("currentwalmartURL", null));

        drawer.performIdentifierAction(R.id.nav_share, 0);
        // The started intent holds the send intent in EXTRA_INTENT, as a chooser does, so the
        // ACTION_SEND details are read from that inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        drawer.performIdentifierAction(R.id.nav_send, 0);
        // The type message/rfc822 asks for an email app.
        assertEquals("message/rfc822", nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        drawer.performIdentifierAction(R.id.rateUs, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvatia.pricetrackerwalmart", nextStarted().getDataString());
        drawer.performIdentifierAction(R.id.nav_searchItem, 0);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_Coupons, 0);
        assertEquals(coupons.class.getName(), nextStarted().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_watchList, 0);
        // Opening the watch list starts MainNavigation and finishes this activity.
        assertEquals(MainNavigation.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheStoreWhenNoPageIsLeftToGoBackTo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
