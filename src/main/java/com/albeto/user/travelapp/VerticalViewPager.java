/*
 * Pages vertically by reusing ViewPager's horizontal paging. Both constructors call init, which
 * installs a page transformer. Touch events have X and Y exchanged, scaled to the view's aspect
 * ratio, before the base class sees them, so a vertical drag is handled as a horizontal one.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager  extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
        this.init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // The transformer cancels the horizontal slide and moves each page along Y instead.
        this.setPageTransformer(true, new VerticalViewPager.VerticalPageTransformer());
        this.setOverScrollMode(2);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = (float)this.getWidth();
        float height = (float)this.getHeight();
        // Example: for a 1000×2000 view, a touch at (100, 1000) becomes (500, 200).
        float swappedX = ev.getY() / height * width;
        float swappedY = ev.getX() / width * height;
        ev.setLocation(swappedX, swappedY);
        return ev;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(this.swapXY(ev));
        // Swapping again restores the original coordinates, because the same event object is still
        // dispatched to children; (500, 200) maps back to (100, 1000).
        this.swapXY(ev);
        return intercepted;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Not swapped back, since the event ends here.
        return super.onTouchEvent(this.swapXY(ev));
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {
        private VerticalPageTransformer() {
        }

        /**
         * Position 0 is the current page, and -1 and 1 are its neighbours. In that range
         * translationX cancels the base horizontal offset and translationY moves the page by
         * position × height; e.g. 0.5 moves it half a page down. Pages outside the range are
         * hidden.
         */
        public void transformPage(View view, float position) {
            if (position < -1.0F) {
                view.setAlpha(0.0F);
            } else if (position <= 1.0F) {
                view.setAlpha(1.0F);
                view.setTranslationX((float)view.getWidth() * -position);
                float yPosition = position * (float)view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0.0F);
            }

        }
    }
}
