/*
 * Binds each RowItem to a list_item view: the image through Picasso, then title, price and rating,
 * plus an up or down price arrow. The arrow is read from preferences under the SKU at the same
 * position. The row list is held by reference, so rows added to it elsewhere appear once the
 * adapter is told to refresh.
 */
package com.dalvatia.pricetrackerwalmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over MainNavigation's rows. The SKU at the same position of "watchListSKU" gives the
 * row's up or down arrow, as the rows and that list are kept in the same order.
 */
public class watchListAdapter extends BaseAdapter {
    private List<RowItem> rowItems;
    private Context mContext;

    watchListAdapter(Context context, List<RowItem> rowItems) {
        this.mContext = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        return this.rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused and every field below is set again, so no value from its
        // previous row stays.
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.list_item, null);
        }
        RowItem rowItem = this.rowItems.get(position);
        ImageView icon = view.findViewById(R.id.icon);
        // A blank image path makes Picasso throw; the placeholder is shown instead.
        try {
            Picasso.get().load(rowItem.getImageId()).placeholder(R.drawable.photo).error(R.drawable.photo).into(icon);
        } catch (Exception e) {
            Picasso.get().load(R.drawable.photo).placeholder(R.drawable.photo).error(R.drawable.photo).into(icon);
        }
        ((TextView) view.findViewById(R.id.title)).setText(rowItem.getTitle());
        ((TextView) view.findViewById(R.id.price)).setText(rowItem.getPrice());
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(rowItem.getRating());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        ArrayList watchList = MyWorker.getArrayList(this.mContext, "watchListSKU");
        // A position past the end of the stored list, or no list at all, falls back to NoIcon; any
        // stored value other than the two arrow names hides both arrows.
        String arrow = watchList != null && position < watchList.size() ? sharedPref.getString("PriceUpDownIcon" + watchList.get(position), "NoIcon") : "NoIcon";
        view.findViewById(R.id.price_up).setVisibility(arrow.equals("PriceUpArrow") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.price_down).setVisibility(arrow.equals("PriceDownArrow") ? View.VISIBLE : View.GONE);
        return view;
    }
}
