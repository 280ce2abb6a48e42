/*
 * Car data bean with charge and availability state codes, and fields for plate, range, per-minute
 * fee, battery, state, location and owning community.
 */
package com.jalnetor.qingcheshulu.beans;

import android.view.LayoutInflater;
import android.view.View;

public class Car extends BeanBase {
    public static final int CHARGE_STATE_OFF = 0;
    public static final int CHARGE_STATE_ON = 1;

    /**
     * The vehicle state codes are consecutive, from 301 through 306.
     */
    public static final int STATE_AVAILABLE = 301;//车辆可用
    public static final int STATE_OCCUPIED = 302;//车辆占用
    public static final int STATE_BOOKED = 303;
    public static final int STATE_MAINTAIN = 304;
    public static final int STATE_FAILURE = 305;
    public static final int STATE_LOSS = 306;

    public String plateNo;
    public int endurance;
    public double feeByMinute;
    public int battery;
    public int currentState;
    /**
     * Holds both the full Community object and a separate name string, and this class does not
     * keep them in step.
     */
    public Community community;
    public String communityName;
    public double lat;
    public double lng;

    View convertView;
    LayoutInflater mLayoutInflater;
}
