/*
 * Declares one factory method that starts an HTTP request and returns a handle for cancelling it.
 */
package database;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import task.Cancelable;
import task.CommonCallback;

/**
 * 创建HTTP请求的接口
 */
public interface HttpRequestFactory {

    Cancelable createRequest(HttpMethod method, RequestParams params, CommonCallback callback);

}
