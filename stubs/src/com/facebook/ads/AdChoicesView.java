/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): a small
   AdChoices label. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        // Shows fixed text and ignores nativeAd and expandable, unlike the SDK, whose view uses
        // the ad's AdChoices information.
        setText("AdChoices");
    }
}
