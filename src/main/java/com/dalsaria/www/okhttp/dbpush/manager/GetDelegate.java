/*
 * Runs one asynchronous GET with OkHttp and retries it on failure. getAsyn stores the client and
 * main-thread Handler, builds the URL, and calls deliveryResultForGet with attempt 1. On that
 * first attempt the callback's pre-execute and cached-result hooks are posted to the Handler
 * before the call is enqueued. OkHttp's callback then either caches the body and posts success, or
 * hands the failure to OnDealWithFail. OnDealWithFail re-enters deliveryResultForGet with the next
 * attempt number until the third attempt fails and the error is posted. Both fields must be
 * assigned before any delivery runs.
 */
package com.dalsaria.www.okhttp.dbpush.manager;

import android.os.Handler;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.dalsaria.www.okhttp.dbpush.Utils.OkhttpUtils;
import com.dalsaria.www.okhttp.dbpush.cache.OkhttpCache;
import com.dalsaria.www.okhttp.dbpush.callback.ResultCallback;
import com.dalsaria.www.okhttp.dbpush.inter.RequsetDealInterface;
import com.dalsaria.www.okhttp.dbpush.parser.BaseParser;

import java.io.IOException;
import java.util.Map;

/**
 * get 请求转换及结果处理
 */

class GetDelegate implements RequsetDealInterface {
    //请求
    private OkHttpClient mClient;
    //返回主线程
    private Handler mDelivery;

    /**
     * 具体进行请求
     *
     * @param new_callback
     * @param url
     * @param new_tag
     * @param parser
     * @param times
     * @param <T>
     */
    private <T> void deliveryResultForGet(final ResultCallback new_callback, final String url, final Object new_tag, final BaseParser<T> parser, final int times) {
        // An empty URL returns with no callback at all, on any attempt.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (OkHttpClientManager.getLogListener() != null) {
            OkHttpClientManager.getLogListener().log("GET url: " + url);
        }
        try {
            // Request.Builder.url throws on a malformed URL; the outer catch routes that into the
            // retry path with a null Call.
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);
            if (new_tag != null) {
                requestBuilder.tag(new_tag);
            }
            final Request request = requestBuilder.build();
            // Pre-execute and cache hooks fire only on attempt 1, so retries do not replay them;
            // they run on the Handler's thread while the network call proceeds.
            if (times == 1 && new_callback != null) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reading or parsing the cached body may fail; that is only logged and
                        // never stops the network request.
                        try {
                            new_callback.onPreExecute(request);
                            // A non-empty body stored under this exact URL by an earlier success
                            // is delivered first, and the fresh response still follows.
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(OkhttpCache.getInstance().getAsString(url))) {//直接返回
                                new_callback.onCacheResult(OkhttpCache.getInstance().getAsString(url));
                                if (parser != null && OkhttpCache.getInstance() != null) {
                                    new_callback.onCacheSuccess(parser.parse(OkhttpCache.getInstance().getAsString(url)));
                                }
                            }
                        } catch (Exception e) {
                            if (OkHttpClientManager.getLogListener() != null) {
                                OkHttpClientManager.getLogListener().log("GET url: " + url + ", first deal exception " + e.toString());
                            }
                            e.printStackTrace();
                        }

                    }
                });
            }

            // enqueue invokes the callbacks on an OkHttp worker thread, so every UI-facing result
            // below goes through mDelivery.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors and timeouts count as a failed attempt, like bad
                    // responses.
                    OnDealWithFail(url, times, new_callback, url, new_tag, null, parser, call, e);

                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully into a string once and reused for logging, parsing,
                    // caching and the callback.
                    String result = response.body().string();
                    if (OkHttpClientManager.getLogListener() != null) {
                        OkHttpClientManager.getLogListener().log("GET url:" + url + ", response:" + result);
                    }
                    // Success requires HTTP 200 and a body without "</head>". For example, a 200
                    // HTML page or any non-200 code goes to the retry path as "contains html tag
                    // exception".
                    T object = null;
                    //没有错误码，直接返回
                    if (response.code() == 200 && !result.contains("</head>")) {
                        if (parser != null) {
                            try {
                                object = parser.parse(result);
                            } catch (Exception e) {
                                if (OkHttpClientManager.getLogListener() != null) {
                                    OkHttpClientManager.getLogListener().log("GET url:" + url + ", parser.parse Exception " + e.toString());
                                }
                                e.printStackTrace();
                            }
                            // With a parser, a thrown parse exception or a null result counts as
                            // failure: nothing is cached and the attempt is retried as
                            // "jsonError". Without a parser, object stays null and the raw text
                            // still succeeds.
                            if (object == null) {
                                if (OkHttpClientManager.getLogListener() != null) {
                                    OkHttpClientManager.getLogListener().log("GET url:" + url + ", parser.parse:" + object);
                                    if (new_callback != null) {
                                        OkHttpClientManager.getLogListener().reportDownAnalysis(url, "response.code():" + response.code() + ", response:" + result);
                                    }
                                }
                                OnDealWithFail(url, times, new_callback, url, new_tag, null, parser, call, new Exception("jsonError"));//回调失败
                                return;
                            }
                        }

                        // Only bodies that passed the checks above are cached, keyed by the full
                        // URL including query parameters; the first-attempt hook of later requests
                        // reads this entry.
                        if (!TextUtils.isEmpty(result)) {
                            OkhttpCache.getInstance().put(url, result);
                        }

                        if (new_callback != null) {
                            sendSuccessResultCallback(result, new_callback, object);
                        }

                    } else {//出错了,则重新请求

                        if (OkHttpClientManager.getLogListener() != null && new_callback != null) {
                            OkHttpClientManager.getLogListener().reportDownAnalysis(url, "response.code():" + response.code() + ", response:" + result);
                        }
                        OnDealWithFail(url, times, new_callback, url, new_tag, null, parser, call, new Exception("contains html tag exception"));

                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building or enqueuing the request go straight to the retry path.
            OnDealWithFail(url, times, new_callback, url, new_tag, null, parser, null, e);

        }

    }

    /**
     * 重连处理
     *
     * @param method 请求的URL
     * @param times         重连次数
     * @param resultCallback
     * @param url
     * @param tag
     * @param params
     * @param parser
     * @param call
     */
    @Override
    public <T> void OnDealWithFail(String method, int times, ResultCallback resultCallback, String url, Object tag, Map<String, String> params, BaseParser<T> parser, Call call, Exception e) {
        // Logging needs a non-null exception that has a message.
        if (OkHttpClientManager.getLogListener() != null && (e != null && e.getMessage() != null)) {
            OkHttpClientManager.getLogListener().log("Get url:" + method + "-----OnDealWithFail  Exception : " + e.toString() + ", Exception msg " + e.getMessage() + "------times:" + times);
        }

        // times is the attempt that just failed. Attempt 1 re-sends as 2, attempt 2 re-sends as 3,
        // and attempt 3 gives times+1 == 4, which posts the error, so at most three requests go
        // out. Retries pass the URL that already carries the params.
        if (times + 1 == 2) {
            deliveryResultForGet(resultCallback, url, tag, parser, times + 1);
        } else if (times + 1 == 3) {
            deliveryResultForGet(resultCallback, url, tag, parser, times + 1);
        } else {
            sendFailedStringCallback(call, e, resultCallback);
        }

    }


    /**
     * GET请求
     *
     * @param url      请求的地址
     * @param params   请求的参数
     * @param callback 返回结果后的回调
     */
    <T> void getAsyn(OkHttpClient mClient, Handler mDelivery, String url, Map<String, String> params, final ResultCallback callback, BaseParser<T> parser, Object tag) {
        this.mClient = mClient;
        this.mDelivery = mDelivery;

        // Params are merged into the URL once here, and every retry reuses the resulting string.
        url = OkhttpUtils.appendParams(url, params);
        deliveryResultForGet(callback, url, tag, parser, 1);
    }


    /**
     * 发送成功结果给UI
     *
     * @param string
     * @param callback
     * @param parse
     * @param <T>
     */
    @Override
    public <T> void sendSuccessResultCallback(final String string, final ResultCallback callback, final T parse) {
        if (callback == null) return;
        // The main-thread Handler keeps UI hooks off OkHttp's worker thread. The order is
        // onResponse, then onPostExecute, then onSuccess only when a parsed object exists.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(string);
                callback.onPostExecute();
                if (parse != null) {
                    callback.onSuccess(parse);
                }

            }
        });
    }

    /**
     * 发送失败结果给UI
     *
     * @param call
     * @param e
     * @param callback
     */
    @Override
    public void sendFailedStringCallback(final Call call, final Exception e, final ResultCallback callback) {
        if (callback == null) return;
        // The failure reaches the UI as onError followed by onPostExecute. The Call is null when
        // the failure came from building the request.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onPostExecute();
            }
        });
    }


}
