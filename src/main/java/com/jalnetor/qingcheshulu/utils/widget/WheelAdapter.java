/*
 * A WheelView reads its item count, item text and measured width from this.
 */
package com.jalnetor.qingcheshulu.utils.widget;

/**
 * 滑轮数据
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** 最长条目的字符数，决定滑轮宽度 */
    int getMaximumLength();
}
