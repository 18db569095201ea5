// Stand-in for the Audience Network ad SDK, which no registry serves: it only records that the app initialized it.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
