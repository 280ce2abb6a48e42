/*
 * Trip record bean with constant groups for route type, route state, car use, car motion and door
 * lock. It also has fields for timing, fee, distance, plate, trajectory, coupon and the car's
 * current states.
 */
package com.jalnetor.qingcheshulu.beans;

public class Route extends BeanBase {
    public static final int ROUTE_TYPE_SHORT = 1;
    public static final int ROUTE_TYPE_LONG = 2;

    /**
     * Route states 1 to 4 follow the order booked, travelling, unpaid and paid.
     */
    public static final int ROUTE_STATE_BOOKED = 1;
    public static final int ROUTE_STATE_TRAVEL = 2;
    public static final int ROUTE_STATE_UNPAID = 3;
    public static final int ROUTE_STATE_ALREADY_PAID = 4;

    public static final int CAR_STATE_BOOKED = 1;
    public static final int CAR_STATE_USER_CAR = 2;

    /**
     * The stop and door codes start at 0, while the route type, route state and car state codes
     * start at 1.
     */
    public static final int CAR_STOP_STATE_STOP = 0;
    public static final int CAR_STOP_STATE_TRAVEL = 1;

    public static final int DOOR_STATE_NO_LOCK = 0;
    public static final int DOOR_STATE_LOCK = 1;

    public String dateCount;

    public int state;
    public double fee;
    public String zfbCount;
    public String beginDate;
    public String consuming;
    public int timeTemplate;
    public String reserveTime;
    public String distance;
    public String plateNo;
    public String trajectory;
    public String coupon;
    public int carId;
    public int carState;
    public int carStopState;
    public int doorState;


}
