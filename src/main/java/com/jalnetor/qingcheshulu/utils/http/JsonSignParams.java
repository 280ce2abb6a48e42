/*
 * JSON request parameters that also carry an Authorization header "userId@sign"; user 7 with sign
 * "ab" sends "7@ab".
 */
package com.jalnetor.qingcheshulu.utils.http;

import org.xutils.http.RequestParams;

public class JsonSignParams extends RequestParams {

    public JsonSignParams(int userId, String authorizeSign) {
        this.setHeader("Content-Type", "application/json");
        this.setHeader("charset", "UTF-8");
        this.setHeader("Authorization", userId + "@" + authorizeSign);
    }
}
