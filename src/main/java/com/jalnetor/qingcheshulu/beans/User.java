/*
 * User profile stored in the user table through xUtils column mappings, with constants for auth
 * status and deposit status. Auth status is kept as a string code and deposit status as an int.
 * getId/setId and getName/setName are aliases that read and write userId and nickName. loginState
 * has no column annotation and is reached only through its getter and setter.
 */
package com.jalnetor.qingcheshulu.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "user")
public class User implements Serializable {
    /**
     * The auth codes are strings, so comparisons against them need equals rather than ==.
     */
    public static final String AUTH_STATUS_NOT_CERTIFIED = "-1";//尚未认证
    public static final String AUTH_STATUS_UNDER_REVIEW = "0";//正在审核
    public static final String AUTH_STATUS_SUCCESS = "1";//审核已通过
    public static final String AUTH_STATUS_FAIL = "2";//审核未通过

    public static final int DEPOSIT_STATUS_NOT = 0;//尚未缴纳押金
    public static final int DEPOSIT_STATUS_SUCCESS = 1;//押金缴纳成功

    @Column(name = "pwd")
    public String pwd;
    @Column(name = "realName")
    public String realName;
    @Column(name = "nickName")
    public String nickName;
    @Column(name = "idNumber")
    public String idNumber;
    @Column(name = "driversLicenseSignDate")
    public String driversLicenseSignDate;
    @Column(name = "birthday")
    public String birthday;
    @Column(name = "sex")
    public String sex;
    @Column(name = "address")
    public String address;
    @Column(name = "authStatus")
    public String authStatus = AUTH_STATUS_NOT_CERTIFIED;//认证状态 默认为未认证
    @Column(name = "memberLevel")
    public String memberLevel;
    @Column(name = "sign")
    public String sign;
    @Column(name = "account")
    public String account;//余额
    @Column(name = "loginAccount")
    public String loginAccount;//用户名
    @Column(name = "deposit")
    public int deposit;
    @Column(name = "totalIntegral")
    public String totalIntegral;
    @Column(name = "devicetoken")
    public String devicetoken;
    /**
     * Server user id; the UNIQUE property keeps one row per server user.
     */
    @Column(name = "userId", property = "UNIQUE")
    public int userId;
    /**
     * Local primary key, kept apart from the server userId that getId returns.
     */
    @Column(isId = true, name = "localId", property = "UNIQUE")
    public int localId;

    private int loginState;

    public int getId() {
        return userId;
    }

    public void setId(int id) {
        this.userId = id;
    }

    public String getName() {
        return nickName;
    }

    public void setName(String name) {
        this.nickName = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }
}
