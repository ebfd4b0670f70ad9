package com.dalvatia.pricetrackerwalmart;

/**
 * String resource ids; Interstitial_ID is the ad unit passed to InterstitialAd.load.
 */
public abstract class R$string {
    public static int Interstitial_ID = 2131755010;
    public static int navigation_drawer_close = 2131755099;
    public static int navigation_drawer_open = 2131755100;
}
