package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view (not served by the registries here). There is no ad
 * network: a loaded request only shows a plain placeholder line where the banner would be.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only shows placeholder text; the SDK fetches an ad and shows it.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad banner");
    }
}
