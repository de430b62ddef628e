/*
 * A LinearLayout that hides and shows itself as a whole and rotates an optional arrow view to
 * match. It tracks the state in mExpanded so toggle() knows which way to go.
 */
package com.zenronor.qyjp.help;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Accordion body: expand() shows the children and turns the toggle arrow up, collapse() hides
 * them and turns it back down.
 */
public class CollapsableLinearLayout extends LinearLayout {

    private View mToggleView;
    /**
     * Starts true to match a view that is visible when inflated, so the first toggle() collapses
     * it.
     */
    private boolean mExpanded = true;

    public CollapsableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CollapsableLinearLayout(Context context, AttributeSet attrs) {
        // Orientation here comes from the XML attributes; only the code constructor forces
        // vertical.
        super(context, attrs);
    }

    public void setToggleView(View toggleView) {
        mToggleView = toggleView;
    }

    public void expand() {
        mExpanded = true;
        setVisibility(VISIBLE);
        if (mToggleView != null) {
            mToggleView.setRotation(180);
        }
    }

    public void collapse() {
        mExpanded = false;
        setVisibility(GONE);
        if (mToggleView != null) {
            mToggleView.setRotation(0);
        }
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }
}
