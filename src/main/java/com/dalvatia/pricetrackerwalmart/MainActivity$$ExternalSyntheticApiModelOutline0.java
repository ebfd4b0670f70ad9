/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dalvatia.pricetrackerwalmart;

public abstract class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
