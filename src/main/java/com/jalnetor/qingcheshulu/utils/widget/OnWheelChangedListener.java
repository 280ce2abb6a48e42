/*
 * WheelView calls this after its current index moves, passing the previous and the new index.
 */
package com.jalnetor.qingcheshulu.utils.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
