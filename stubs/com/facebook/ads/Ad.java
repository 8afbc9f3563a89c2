// Stand-in for the Facebook Audience Network SDK's Ad type (the real SDK can't be had here).
package com.facebook.ads;

public interface Ad {
}
