package com.dalvatia.pricetrackerwalmart;

/**
 * Layout resource ids passed to setContentView or inflate; coupon_list is the row inflated by
 * couponAdapter.
 */
public abstract class R$layout {
    public static int activity_ad__purchase = 2131492892;
    public static int activity_item_page = 2131492893;
    public static int activity_main = 2131492894;
    public static int activity_splash = 2131492895;
    public static int alert_price_dialog = 2131492897;
    public static int compare_prices = 2131492901;
    public static int coupon_code = 2131492904;
    public static int coupon_list = 2131492905;
    public static int coupons = 2131492906;
    public static int exit_dialog = 2131492922;
    public static int list_item = 2131492927;
    public static int main_navigation = 2131492928;
    public static int qr__camera = 2131492963;
}
