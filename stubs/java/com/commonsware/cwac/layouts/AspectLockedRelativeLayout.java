// Stand-in for CWAC Layouts' AspectLockedRelativeLayout: a RelativeLayout whose height is its width
// divided by the aspect ratio (width / height) given to setAspectRatio.
package com.commonsware.cwac.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AspectLockedRelativeLayout extends RelativeLayout {
    private double mAspectRatio;

    public AspectLockedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, AspectLockedFrameLayout.lockedHeight(widthMeasureSpec, heightMeasureSpec, mAspectRatio));
    }
}
