/*
 * Stand-in for AdView of Google Mobile Ads (play-services-ads, not on Maven Central), the banner
 * of layout play_v2_ads that ui/PlayView finds by id and calls loadAd(AdRequest) on. No network:
 * loadAd shows a placeholder banner, a filled rectangle with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.rgb(0x42, 0x42, 0x42));
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        setText("Ad");
    }
}
