/*
 * Builds the watch-list screen from stored preferences. For each SKU it reads the item's name,
 * image and rating and the last entry of its price history, fills the shared row list and hands it
 * to the adapter. Tapping a row opens ItemPage for the SKU at that position, and the fab opens
 * MainActivity to add items. Every creation also makes sure the daily MyWorker refresh is
 * scheduled.
 */
package com.dalvatia.pricetrackerwalmart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The watch list: one row per SKU of the stored "watchListSKU" list, in its order. rowItems and
 * adapter are static so that MainActivity can insert the row of a newly added item.
 */
public class MainNavigation extends AppCompatActivity {
    static List<RowItem> rowItems = new ArrayList<>();
    static watchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The static list outlives the activity, so it is emptied before rebuilding, or each
        // creation would append duplicate rows.
        rowItems.clear();
        ArrayList watchList = MyWorker.getArrayList(getApplicationContext(), "watchListSKU");
        if (watchList != null) {
            for (Object sku : watchList) {
                // The row's price is the last entry of the SKU's "dd/MM/yyyy,price" history.
                String price = "";
                ArrayList history = MyWorker.getArrayList(getApplicationContext(), (String) sku);
                if (history != null && !history.isEmpty()) {
                    String last = (String) history.get(history.size() - 1);
                    // Keeps the text after the last comma: "02/12/2026,18.5" gives "18.5" and the
                    // row shows "$18.5"; with no history the row shows only "$".
                    price = last.substring(last.lastIndexOf(",") + 1);
                }
                // A missing image falls back to a single space, which the adapter's catch turns
                // into the placeholder.
                rowItems.add(new RowItem(preferences.getString("itemImage" + sku, " "),
                        preferences.getString("itemName" + sku, ""), "$" + price,
                        preferences.getFloat("itemRating" + sku, 0f)));
            }
        }
        findViewById(R.id.NoItemsAdded).setVisibility(rowItems.isEmpty() ? View.VISIBLE : View.GONE);

        adapter = new watchListAdapter(getApplicationContext(), rowItems);
        ListView listView = findViewById(R.id.itemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), ItemPage.class);
            // The SKU list is read again at tap time; the position matches it because the rows
            // were built in the same order.
            intent.putExtra("SelectedItemPageSKU", (String) MyWorker.getArrayList(getApplicationContext(), "watchListSKU").get(position));
            startActivity(intent);
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), MainActivity.class)));

        // The daily price refresh; a schedule already there is kept.
        PeriodicWorkRequest priceRefresh = new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.DAYS).build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP, priceRefresh);
    }
}
