/*
 * Event carrying whether a WeChat payment succeeded, as a single boolean.
 */
package com.jalnetor.qingcheshulu.event;

public class WeixinPayEvent {
    public boolean isSuccess;

    public WeixinPayEvent(boolean isSuccessState) {
        this.isSuccess = isSuccessState;
    }
}
