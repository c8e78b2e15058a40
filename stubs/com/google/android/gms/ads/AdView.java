package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view, under the names the collection screen calls: a plain
 * grey banner that loads nothing from any network.
 */
public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the banner for the request.
     */
    public void loadAd(AdRequest request) {
        // The real AdView fetches and shows an ad; this stub only stores the request.
        this.request = request;
        setBackgroundColor(0xFFBDBDBD);
    }

    /**
     * Releases the banner.
     */
    public void destroy() {
        request = null;
    }
}
