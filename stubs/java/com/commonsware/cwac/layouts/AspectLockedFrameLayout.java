// Stand-in for CWAC Layouts' AspectLockedFrameLayout: a FrameLayout whose height is its width
// divided by the aspect ratio (width / height) given to setAspectRatio.
package com.commonsware.cwac.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectLockedFrameLayout extends FrameLayout {
    private double mAspectRatio;

    public AspectLockedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, lockedHeight(widthMeasureSpec, heightMeasureSpec, mAspectRatio));
    }

    /** The height spec that the width spec and the ratio give; the given one while no ratio is set. */
    static int lockedHeight(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
        if (aspectRatio <= 0) {
            return heightMeasureSpec;
        }
        return MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio), MeasureSpec.EXACTLY);
    }
}
