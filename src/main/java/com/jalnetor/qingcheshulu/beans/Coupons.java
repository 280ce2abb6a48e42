/*
 * Coupon bean that adds only a monetary denomination to the base ids.
 */
package com.jalnetor.qingcheshulu.beans;

public class Coupons extends BeanBase{
    public double denomination;
}
