// A plain stand-in for the ads SDK, which no registry here serves: ad services are not rebuilt.
// The banner is an empty view that takes the request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the real AdView, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
