/*
 * Stand-in for the banner's circle indicator of the com.autoscrollview module, which is not served:
 * it hands on to the served ViewPagerIndicator library's CirclePageIndicator (one circle a page,
 * the current one filled).
 */
package com.autoscrollview.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;

public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {
    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
