/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.dalvatia.pricetrackerwalmart;

public abstract class ChannelApiHelper3 {
}
