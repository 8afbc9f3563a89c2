// Stand-in for the BatMobi ad SDK's Ad constants (the real SDK can't be had here).
package com.batmobi;

public class Ad {
    public static final int AD_CREATIVE_SIZE_1200x627 = 1;
}
