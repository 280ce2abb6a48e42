/*
 * Event object carrying a single integer login state.
 */
package com.jalnetor.qingcheshulu.event;

public class LoginEvent {
    public int loginState;

    public LoginEvent(int state) {
        this.loginState = state;
    }


}
