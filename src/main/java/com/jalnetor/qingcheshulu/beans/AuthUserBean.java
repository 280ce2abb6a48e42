/*
 * Serializable holder for identity verification data: status, remarks, ID card number and real
 * name.
 */
package com.jalnetor.qingcheshulu.beans;

import java.io.Serializable;

public class AuthUserBean implements Serializable{
    public String authStatus;
    public String authRemarks;
    public String idCard;
    public String realName;
}
