package com.dalsaria.www.okhttp.dbpush.inter;

import okhttp3.Call;

import com.dalsaria.www.okhttp.dbpush.callback.ResultCallback;
import com.dalsaria.www.okhttp.dbpush.parser.BaseParser;

import java.util.Map;

/**
 * 请求处理接口
 */

public interface RequsetDealInterface {
    /**
     * 请求失败了，作处理
     * @param method
     * @param time
     * @param resultCallback
     * @param url
     * @param tag
     * @param params
     * @param parser
     * @param call
     * @param e
     * @param <T>
     */
    public <T> void OnDealWithFail(String method, int time, ResultCallback resultCallback, String url, Object tag, Map<String, String> params, BaseParser<T> parser, Call call, Exception e);

    /**
     * 发送成功结果给UI
     * @param response
     * @param callback
     * @param result
     * @param <T>
     */
    public <T> void sendSuccessResultCallback(String response, ResultCallback callback, T result);

    /**
     * 发送失败结果给UI
     * @param call
     * @param e
     * @param callback
     */
    public void sendFailedStringCallback(final Call call, final Exception e, final ResultCallback callback) ;

}
