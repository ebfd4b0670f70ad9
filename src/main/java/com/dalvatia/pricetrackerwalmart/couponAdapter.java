/*
 * List adapter for coupon rows, backed by two parallel lists: couponList holds the title shown in
 * each row, and couponCode holds the code at the same index. Tapping a row's button stores that
 * title and code in default shared preferences, then opens the couponCode activity, which reads
 * them back.
 */
package com.dalvatia.pricetrackerwalmart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class couponAdapter extends BaseAdapter {
    private List couponCode;
    private List couponList;
    private Context mContext;

    /**
     * Both lists must be in the same order, and couponCode needs at least getCount() entries,
     * because position indexes both.
     */
    couponAdapter(Context context, List couponList, List couponCode) {
        this.mContext = context;
        this.couponList = couponList;
        this.couponCode = couponCode;
    }

    @Override
    public int getCount() {
        return this.couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.coupon_list, null);
        }
        TextView couponTitleTv = view.findViewById(R.id.couponTitle);
        Button buttonCoupon = view.findViewById(R.id.couponBtn);
        couponTitleTv.setText((CharSequence) this.couponList.get(position));
        // The listener is reattached on every bind, so a recycled row always uses its current
        // position.
        buttonCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(couponAdapter.this.mContext);
                sharedPref.edit().putString("CouponCodeTitle", (String) couponAdapter.this.couponList.get(position)).apply();
                sharedPref.edit().putString("CouponCode", (String) couponAdapter.this.couponCode.get(position)).apply();
                Intent Coupon = new Intent(couponAdapter.this.mContext, couponCode.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, which is not an activity.
                Coupon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                couponAdapter.this.mContext.getApplicationContext().startActivity(Coupon);
            }
        });
        return view;
    }
}
