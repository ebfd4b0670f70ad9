/* Stand-in for the mobile ads SDK, which is not served: no ad is fetched or shown. */
package com.google.android.gms.ads;

public class AdError {
}
