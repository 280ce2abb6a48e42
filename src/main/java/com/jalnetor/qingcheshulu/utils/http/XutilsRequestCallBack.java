/*
 * Receives a request's result; BaseRequestXutils passes the raw response string.
 */
package com.jalnetor.qingcheshulu.utils.http;

public interface XutilsRequestCallBack<ResultType> {

	public void onSuccess(ResultType result);

}
