package com.dalvatia.pricetrackerwalmart;

/**
 * Array resource ids; values must match the packaged resource table.
 */
public abstract class R$array {
    public static int consumerIds = 2130903040;
    public static int privateKeys = 2130903041;
    public static int priviateKeyVersions = 2130903042;
}
