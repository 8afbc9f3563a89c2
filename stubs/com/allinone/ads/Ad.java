// Stand-in for the all-in-one ad SDK's Ad type (the real SDK can't be had here).
package com.allinone.ads;

/**
 * Anything that loads as an ad and is passed back to a listener.
 */
public interface Ad {
}
