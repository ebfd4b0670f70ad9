package com.dalvatia.pricetrackerwalmart;

/**
 * Menu resource ids; values must match the packaged resource table.
 */
public abstract class R$menu {
    public static int main_navigation = 2131558400;
    public static int reward_menu = 2131558403;
    public static int share_menu = 2131558404;
}
