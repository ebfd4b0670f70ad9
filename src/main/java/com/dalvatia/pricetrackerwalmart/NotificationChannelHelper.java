/*
 * Declares an abstract class whose only static method, initialize, has an empty body.
 */
package com.dalvatia.pricetrackerwalmart;

public abstract class NotificationChannelHelper {
    public static void initialize() {
    }
}
