// Stand-in for com.rd.PageIndicatorView (library not available): one dot per page of a ViewPager's
// adapter, the current page's dot in another colour, redrawn as the pager moves.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = 2 * radius + spacing;
        float x = (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - spacing)) / 2
                + getPaddingLeft() + radius;
        float y = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? 0xFF616161 : 0xFFBDBDBD);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
