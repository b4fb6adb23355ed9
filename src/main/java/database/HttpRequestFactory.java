package database;

import request.HttpParams;

import org.xutils.http.HttpMethod;

import task.Cancelable;
import task.CommonCallback;

/**
 * 创建HTTP请求的接口
 */
public interface HttpRequestFactory {

    /**
     * Returns a Cancelable handle for the request it creates.
     */
    Cancelable createRequest(HttpMethod method, HttpParams params, CommonCallback callback);

}
