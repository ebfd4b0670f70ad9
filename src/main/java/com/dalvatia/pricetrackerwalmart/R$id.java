package com.dalvatia.pricetrackerwalmart;

/**
 * View ids passed to findViewById. Each value must match the packaged resources. A wrong value
 * returns null, so the next call fails, or returns a view of another type, so the cast fails.
 */
public abstract class R$id {
    public static int AdProgressBar = 2131296257;
    public static int CouponIcon = 2131296260;
    public static int NoItemsAdded = 2131296264;
    public static int ProgressBar = 2131296265;
    public static int action_item_back = 2131296320;
    public static int action_item_forward = 2131296321;
    public static int adRemove_tools = 2131296331;
    /**
     * The banner slot in coupons and couponCode; it is hidden when adFree is set.
     */
    public static int adView = 2131296332;
    public static int adView2 = 2131296333;
    public static int app1 = 2131296347;
    public static int app2 = 2131296348;
    public static int app3 = 2131296349;
    public static int app4 = 2131296350;
    public static int app_ads = 2131296351;
    public static int app_noads = 2131296352;
    public static int cancel = 2131296380;
    /**
     * code, couponCopyBtn and couponShareBtn belong to the couponCode screen.
     */
    public static int code = 2131296397;
    public static int comparePage = 2131296399;
    public static int couponBtn = 2131296407;
    public static int couponCopyBtn = 2131296408;
    public static int couponList = 2131296409;
    public static int couponNotAvailable = 2131296410;
    public static int couponShareBtn = 2131296411;
    /**
     * couponTitle and couponBtn are looked up inside each coupon_list row.
     */
    public static int couponTitle = 2131296412;
    public static int done = 2131296435;
    public static int drawer_layout = 2131296444;
    public static int drawer_layout2 = 2131296445;
    public static int editText = 2131296450;
    public static int exit = 2131296458;
    public static int fab = 2131296462;
    public static int graph = 2131296475;
    public static int home = 2131296481;
    public static int icon = 2131296485;
    public static int iconItem = 2131296486;
    public static int imageButton = 2131296498;
    public static int itemList = 2131296506;
    public static int model = 2131296531;
    public static int nav_Coupons = 2131296536;
    public static int nav_WeeklyDeals = 2131296537;
    public static int nav_searchItem = 2131296538;
    public static int nav_send = 2131296539;
    public static int nav_share = 2131296540;
    public static int nav_view = 2131296541;
    public static int nav_watchList = 2131296543;
    public static int price = 2131296575;
    public static int priceHistory = 2131296576;
    public static int priceItem = 2131296577;
    public static int price_down = 2131296578;
    public static int price_up = 2131296579;
    public static int prodHeader = 2131296581;
    public static int productPage = 2131296583;
    public static int progress1 = 2131296584;
    public static int progress2 = 2131296585;
    public static int rateUs = 2131296589;
    public static int ratingBar = 2131296590;
    public static int ratingBarItem = 2131296591;
    public static int scrollView = 2131296608;
    public static int shareChartIcon = 2131296624;
    public static int sku = 2131296633;
    public static int switch1 = 2131296664;
    public static int switch2 = 2131296665;
    public static int switchIncreasedPrice = 2131296666;
    public static int switchReducedPrice = 2131296667;
    public static int title = 2131296700;
    public static int titleItem = 2131296706;
    public static int toolbar = 2131296709;
    public static int webView = 2131296738;
    public static int webViewCompare = 2131296739;
}
