/*
 * Callback that executes a request with a supplied Apache HTTP client and returns its result.
 */
package com.net.comn.http;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 接口：请求执行
 *
 */
@FunctionalInterface
public interface HttpDoRequest<U, R>
{
    public R apply(CloseableHttpClient httpClient, U request) throws Exception;
}
