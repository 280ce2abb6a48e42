/*
 * Stand-in for the Baidu map SDK's MapView: a plain FrameLayout whose children are the marker
 * and info-window views drawn by its BaiduMap; a click on the view itself is a tap on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private float tapX = -1, tapY = -1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tapX = e.getX();
            tapY = e.getY();
        }
        return super.onTouchEvent(e);
    }

    // Without a touch before it (performClick from code), the tap is at the centre.
    @Override
    public boolean performClick() {
        super.performClick();
        map.tap(tapX < 0 ? map.width() / 2f : tapX, tapY < 0 ? map.height() / 2f : tapY);
        tapX = tapY = -1;
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.relayout();
    }
}
