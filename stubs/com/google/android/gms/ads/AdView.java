// Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): it shows a plain
// grey placeholder with the word "Ad" and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    /** Takes the request and loads nothing: no ad service is reached. */
    public void loadAd(AdRequest request) {
    }
}
