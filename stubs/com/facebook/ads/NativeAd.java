// Stand-in for the Facebook Audience Network SDK's NativeAd (the real SDK can't be had here).
// The stand-in networks never hand one out; callers only test for it.
package com.facebook.ads;

public class NativeAd implements Ad {
}
