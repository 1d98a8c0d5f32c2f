// Stand-in for the Google Mobile Ads SDK, which is not served: it loads and shows no real ads.
package com.google.android.gms.ads;

public class AdError {
}
