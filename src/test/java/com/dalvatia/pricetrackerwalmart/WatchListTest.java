/*
 * Checks the watch-list screen. Its rows follow the stored watch-list order, each showing the
 * item's name, its latest stored price and the down or up arrow saved for it. Tapping a row opens
 * ItemPage for that SKU, and the floating button opens the store. Opening the screen also enqueues
 * a single unique refresh named "MyWorker".
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class WatchListTest extends AppTestBase {
    @Test
    public void listsStoredItemsInOrderAndOpensThem() throws Exception {
        // SKUs the API stand-in doesn't know, so the refresh that starts with the screen changes nothing
        storeItem("90001", "Kettle", "01/01/2026,20.0", "02/01/2026,18.5");
        storeItem("90002", "Toaster", "01/01/2026,30.0");
        storeItem("90003", "Blender", "01/01/2026,45.25");
        // Only the toaster has a saved arrow, so the other rows show neither arrow.
        prefs.edit().putString("PriceUpDownIcon90002", "PriceDownArrow").commit();
        storeWatchList("90002", "90001", "90003");

        MainNavigation activity = Robolectric.buildActivity(MainNavigation.class).setup().get();
        ListView list = activity.findViewById(R.id.itemList);
        assertEquals(View.GONE, activity.findViewById(R.id.NoItemsAdded).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Rows follow the watch-list order, not the SKU order. Each shows its last history entry,
        // so the kettle shows 18.5, not 20.0.
        String[][] expected = {{"Toaster", "$30.0"}, {"Kettle", "$18.5"}, {"Blender", "$45.25"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.price)).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.price_down).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.price_up).getVisibility());
        }

        // Row 1 is the kettle, so ItemPage must receive SKU 90001.
        shadowOf(list).performItemClick(1);
        Intent itemPage = nextStarted();
        assertEquals(ItemPage.class.getName(), itemPage.getComponent().getClassName());
        assertEquals("90001", itemPage.getStringExtra("SelectedItemPageSKU"));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Exactly one unique work entry named "MyWorker" exists after the screen starts.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("MyWorker").get();
        assertEquals(1, work.size());
    }
}
