/*
 * Custom-drawn vertical picker that reads text from a WheelAdapter and sizes itself from the
 * adapter's longest item and the visible-row count. It draws rows around the current index,
 * shifted by a sub-row drag offset kept in scrollY. When that offset reaches about half a row,
 * onTouchEvent moves currentItem through setCurrentItem, which clamps the index and notifies the
 * listeners. Set the adapter before calling setCurrentItem, because without one that call does
 * nothing.
 */
package com.jalnetor.qingcheshulu.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滑轮：中间一行为当前条目，上下拖动切换
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float scrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // With 7 items, 9 is clamped to 6 and -2 to 0. Listeners fire only when the clamped index
        // differs from the current one.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Each row is twice the text height: 18sp at density 1 gives 18px text and 36px rows.
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 2 : adapter.getMaximumLength();
        // Allows one text size per character plus two for padding. An adapter reporting 2 gives 4
        // × 18 = 72px at density 1; with no adapter the same 2 is assumed.
        int width = (int) (paint.getTextSize() * (length + 2));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int h = getItemHeight();
        float center = getHeight() / 2f;
        // Draws one extra row beyond each edge of the visible count (rows -3 to 3 for 5 visible),
        // so text sliding in during a drag is already painted. Indexes outside the adapter return
        // null and are skipped.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text, getWidth() / 2f, center + i * h - scrollY + paint.getTextSize() / 3, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollY += lastY - event.getY();
                lastY = event.getY();
                // Rounds to whole rows: with 36px rows, an offset of 20 gives 1 step and 17 gives
                // 0.
                int steps = Math.round(scrollY / getItemHeight());
                if (steps != 0) {
                    int old = currentItem;
                    setCurrentItem(currentItem + steps);
                    // After a full move the remainder is kept (20 - 36 = -16), so the text stays
                    // under the finger. If clamping at an end stopped the move short, the offset
                    // is dropped instead.
                    scrollY = currentItem - old == steps ? scrollY - steps * getItemHeight() : 0;
                }
                break;
            default:
                // Lifting or cancelling snaps the wheel back onto the current row.
                scrollY = 0;
                break;
        }
        invalidate();
        return true;
    }
}
