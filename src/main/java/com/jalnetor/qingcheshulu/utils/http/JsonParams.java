/*
 * Request parameters for JSON requests: the constructor sets the JSON content type and UTF-8
 * charset headers, and a JSONObject can be stored and read back.
 */
package com.jalnetor.qingcheshulu.utils.http;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class JsonParams extends RequestParams {


    public void setJson(JSONObject json) {
        this.json = json;
    }
    public JSONObject getJson(){
        return json;
    }

    private JSONObject json;

    public JsonParams() {
        this.setHeader("Content-Type", "application/json");
        this.setHeader("charset", "UTF-8");
    }

    private static void setSSLConnect(){
    }
}
