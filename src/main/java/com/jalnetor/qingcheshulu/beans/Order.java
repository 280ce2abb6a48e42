/*
 * Order bean with no fields beyond the local and server ids in BeanBase.
 */
package com.jalnetor.qingcheshulu.beans;

public class Order extends BeanBase{
}
