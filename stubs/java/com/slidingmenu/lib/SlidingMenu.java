// Stand-in for SlidingMenu's SlidingMenu: a ViewGroup that keeps a menu behind its content and
// slides the content aside to show it, by toggle/showMenu/showContent or by a horizontal drag.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private View mMenu;
    private View mContent;
    private OnClosedListener mOnClosedListener;
    private boolean mMenuShowing;
    private int mTouchMode = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFadePaint.setColor(Color.BLACK);
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(mMenu, 0);
        setOffset(getOffset());
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    /**
     * Here any value other than TOUCHMODE_FULLSCREEN blocks opening the menu by a drag, and the
     * library's margin mode, which opens from an edge strip, has no counterpart.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The content jumps to its new place at once here; the library's showMenu, showContent and
     * toggle animate a scroll by default.
     */
    public void showMenu() {
        mMenuShowing = true;
        setOffset(getMenuWidth());
    }

    public void showContent() {
        boolean wasShowing = mMenuShowing;
        mMenuShowing = false;
        setOffset(0);
        if (wasShowing && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    private int getMenuWidth() {
        return Math.max(getWidth() - mBehindOffset, 0);
    }

    private int getOffset() {
        return mContent != null ? (int) mContent.getTranslationX() : 0;
    }

    private void setOffset(int offset) {
        if (mContent != null) {
            mContent.setTranslationX(offset);
        }
        if (mMenu != null) {
            mMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            mContent.layout(0, 0, r - l, b - t);
        }
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
        }
        if (!mDragging) {
            setOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mMenu && getMenuWidth() > 0) {
            // Darken the menu while it is partly covered, and shade the content's left edge.
            int left = getOffset();
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - (float) left / getMenuWidth())));
            canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
            if (mShadowDrawable != null) {
                mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
                mShadowDrawable.draw(canvas);
            }
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            // While the menu shows, a touch on the content beside it belongs to the menu.
            return mMenuShowing && mDownX >= getOffset();
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canDrag(dx)
                    && (mMenuShowing || !canScroll(mContent, (int) mDownX, (int) mDownY))) {
                mDragging = true;
            }
            return mDragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mMenuShowing || mTouchMode == TOUCHMODE_FULLSCREEN;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(dx) > mTouchSlop && canDrag(dx)) {
                mDragging = true;
            }
            if (mDragging) {
                int base = mMenuShowing ? getMenuWidth() : 0;
                setOffset(Math.min(Math.max((int) (base + dx), 0), getMenuWidth()));
            }
            return true;
        case MotionEvent.ACTION_UP:
            // Open or closed is chosen only by whether the drag passed half the menu width, e.g.
            // an offset of 250 on a 400-pixel menu opens it and 190 closes it; the library also
            // weighs fling velocity.
            boolean open = mDragging && getOffset() > getMenuWidth() / 2;
            mDragging = false;
            if (open) {
                showMenu();
            } else {
                showContent();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            setOffset(mMenuShowing ? getMenuWidth() : 0);
            return true;
        default:
            return true;
        }
    }

    private boolean canDrag(float dx) {
        return mMenuShowing || (mTouchMode == TOUCHMODE_FULLSCREEN && dx > 0);
    }

    // Whether a view under the touch can still scroll its own content to the left (e.g. a pager
    // past its first page), in which case a rightward drag is left to it.
    private boolean canScroll(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + group.getScrollX() - child.getLeft();
                int cy = y + group.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight() && canScroll(child, cx, cy)) {
                    return true;
                }
            }
        }
        return v.canScrollHorizontally(-1);
    }
}
