/*
 * Stand-in for AdView of Google Mobile Ads (play-services-ads, not on Maven Central), the banner
 * of layout play_v2_ads that ui/PlayView finds by id and calls loadAd(AdRequest) on. No network:
 * after loadAd it draws a placeholder banner, a coloured rectangle with the text "Ad". It takes
 * the size of a standard banner, 320 x 50 dp (narrower when the parent allows less), where the
 * layout asks for wrap_content; before loadAd it draws nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_WIDTH_DP = 320;
    private static final int BANNER_HEIGHT_DP = 50;
    private static final int FILL = Color.rgb(0xFF, 0xD5, 0x4F);
    private static final int BORDER = Color.rgb(0xC8, 0x96, 0x00);
    private static final int TEXT = Color.rgb(0x42, 0x42, 0x42);

    private final Paint fill = new Paint();
    private final Paint border = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdRequest request;

    /** The constructor a layout inflater uses. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(FILL);
        fill.setStyle(Paint.Style.FILL);
        border.setColor(BORDER);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(dp(1));
        text.setColor(TEXT);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        text.setFakeBoldText(true);
    }

    /** "Loads" the banner: from now on the placeholder is drawn. */
    public void loadAd(AdRequest adRequest) {
        if (adRequest == null)
            throw new NullPointerException("adRequest");
        request = adRequest;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(dp(BANNER_WIDTH_DP)), widthMeasureSpec),
                resolveSize(Math.round(dp(BANNER_HEIGHT_DP)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (request == null || w <= 0 || h <= 0)
            return;
        canvas.drawRect(0, 0, w, h, fill);
        float inset = border.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, w - inset, h - inset, border);
        // Centre the text on its visual middle, not its baseline.
        float y = h / 2f - (text.descent() + text.ascent()) / 2;
        canvas.drawText("Ad", w / 2f, y, text);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
