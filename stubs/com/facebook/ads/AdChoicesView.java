// Stand-in for the Facebook Audience Network SDK's AdChoicesView (the real SDK can't be had
// here): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
