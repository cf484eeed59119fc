/*
 * Resizes a view over the animation by rewriting its layout params on each frame and requesting
 * layout, so the view really changes size rather than being scaled while drawn. The start size is
 * read once in the constructor, so the view must already be laid out by then, or both start values
 * are 0.
 */
package com.lannolia.kinkabtan.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the view's layout params from its current size to the given one over the animation.
 */
public class ResizeAnimation extends Animation {
    private View mView;
    private int mFromWidth;
    private int mFromHeight;
    private int mToWidth;
    private int mToHeight;

    public ResizeAnimation(View view, int toWidth, int toHeight) {
        mView = view;
        mFromWidth = view.getWidth();
        mFromHeight = view.getHeight();
        mToWidth = toWidth;
        mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // The size moves linearly, e.g. a width going from 100 to 300 at interpolatedTime 0.25
        // gives 100 + 200 * 0.25 = 150; the cast truncates toward zero.
        params.width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
