/*
 * Creates a rounded red text badge and places it over a target view. The constructor styles the
 * badge in density-scaled pixels. attach() then replaces the target in its parent with a
 * FrameLayout that holds both the target and the badge. show() and hide() only switch the badge's
 * visibility.
 */
package com.zenronor.qyjp.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count shown at the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in the parent, and the badge sits in that frame, hidden until
 * show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        // Converts dp to pixels with truncation: at density 1.5 the side padding is 7 px and the
        // top and bottom padding 1 px.
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setVisibility(View.GONE);
        attach(context, target);
    }

    private void attach(Context context, View target) {
        ViewParent parent = target.getParent();
        // A target that is not yet in a ViewGroup is left alone, and the badge is placed in no
        // layout.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // Index and params are read before removeView, so the frame takes the target's exact slot
        // and size rules.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(context);
        group.addView(container, index, params);
        container.addView(target);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        // Added after the target, so the FrameLayout draws the badge on top of it.
        container.addView(this, badgeParams);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
