/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): a plain view
   in the place of the ad's media. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so no media is shown; the SDK's MediaView would display the ad's image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
