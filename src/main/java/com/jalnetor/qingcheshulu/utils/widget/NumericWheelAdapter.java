/*
 * Lists every integer from min to max inclusive, so min 1 and max 12 give 12 items, with index 0
 * as "1" and index 11 as "12".
 */
package com.jalnetor.qingcheshulu.utils.widget;

/**
 * min 到 max 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int min;
    private int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : null;
    }

    @Override
    public int getMaximumLength() {
        // Width comes from the longer end label: for -5 to 12, "-5" and "12" are both 2
        // characters.
        return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
    }
}
