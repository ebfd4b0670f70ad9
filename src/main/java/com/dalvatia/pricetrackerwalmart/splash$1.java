/*
 * Captures ArrayList<String> as a Gson TypeToken for generic deserialization.
 */
package com.dalvatia.pricetrackerwalmart;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class splash$1 extends TypeToken<ArrayList<String>> {
    splash$1() {
    }
}
