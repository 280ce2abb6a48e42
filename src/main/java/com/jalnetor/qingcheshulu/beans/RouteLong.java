/*
 * Long-term rental bean with trip state codes 1 to 4, community name, start and creation dates,
 * and rental length.
 */
package com.jalnetor.qingcheshulu.beans;

public class RouteLong extends BeanBase{
    /**
     * The codes run from created, through started, to ended unpaid and then ended paid.
     */
    public static final int TRIPE_STATE_CREATE = 1;
    public static final int TRIPE_STATE_BEAGIN = 2;
    public static final int TRIPE_STATE_END_NO_PAY = 3;
    public static final int TRIPE_STATE_END_PAY = 4;

    public int state;
    public String cyName;
    public String beginDate;
    public int rentLength;
    public String createDate;
}
