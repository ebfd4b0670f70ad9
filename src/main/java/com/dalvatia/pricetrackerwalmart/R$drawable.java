package com.dalvatia.pricetrackerwalmart;

/**
 * Drawable resource ids; values must match the packaged resource table.
 */
public abstract class R$drawable {
    public static int photo = 2131230895;
    public static int walmartlogo = 2131230909;
}
