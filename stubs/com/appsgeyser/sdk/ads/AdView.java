/*
 * Stand-in for the Appsgeyser SDK's banner view (com.appsgeyser.sdk.ads.AdView), which no registry
 * here serves: an empty FrameLayout that shows no ads.
 */
package com.appsgeyser.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to resume: no ad is loaded. */
    public void onResume() {
    }

    /** Nothing to pause: no ad is loaded. */
    public void onPause() {
    }
}
