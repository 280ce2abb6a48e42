/*
 * Shows each array element's toString on a wheel; the widest-item length is whatever the caller
 * passes in, not measured from the items, and out-of-range indexes yield null.
 */
package com.jalnetor.qingcheshulu.utils.widget;

/**
 * 数组条目
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;
    private int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
