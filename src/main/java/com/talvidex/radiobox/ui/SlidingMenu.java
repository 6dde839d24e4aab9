package com.talvidex.radiobox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The main frame: its first child is the app, its second the side menu, shown over the app's left
 * side while open.
 */
public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMenuShowing() {
        return getChildAt(1).getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        getChildAt(1).setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }
}
