/*
 * Sends one asynchronous form-encoded POST with OkHttp and retries it with the same attempt scheme
 * as the GET path. postAsyn stores the client and main-thread Handler, resets the parameter log
 * buffer, may rewrite the URL from an "md5" parameter, and starts deliveryResultForPost at attempt
 * 1. Each attempt rebuilds the form body from the same map, posts the pre-execute and cache hooks
 * on attempt 1 only, and enqueues the call. Successes are cached by URL and posted. Failures go to
 * OnDealWithFail, which re-sends up to attempt 3 before posting the error.
 */
package com.dalsaria.www.okhttp.dbpush.manager;

import android.os.Handler;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.dalsaria.www.okhttp.dbpush.Utils.OkhttpUtils;
import com.dalsaria.www.okhttp.dbpush.cache.OkhttpCache;
import com.dalsaria.www.okhttp.dbpush.callback.ResultCallback;
import com.dalsaria.www.okhttp.dbpush.inter.RequsetDealInterface;
import com.dalsaria.www.okhttp.dbpush.parser.BaseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Post 代理
 */

class PostDelegate implements RequsetDealInterface{
    //请求
    private OkHttpClient mClient;
    //返回主线程
    private Handler mDelivery;

    /**
     * Holds the logged text of the sent parameters. It is created in postAsyn and appended on
     * every attempt without being cleared, so after a retry it holds the pairs of each attempt so
     * far.
     */
    private StringBuffer mSb;


    private <T> void deliveryResultForPost( final ResultCallback new_callback, final String url, Map<String, String> parms, final Object new_tag, final BaseParser<T> parser, final int times) {
        if (TextUtils.isEmpty(url)) return;
        // A null map becomes empty, so the form body is built with no fields.
        if (parms == null) {
            parms = new HashMap<>();
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // Every map entry becomes one form field and is also appended to mSb for the log line.
            for (String key : parms.keySet()) {
                builder.add(key, parms.get(key));
                mSb.append(",key:").append(key).append(",value:").append(parms.get(key));
            }
            if (OkHttpClientManager.getLogListener() != null) {
                OkHttpClientManager.getLogListener().log("POST url:" + url + ", par: " + mSb.toString());
            }
            FormBody body = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url).post(body);
            if (new_tag != null) {
                requestBuilder.tag(new_tag);
            }
            final Request request = requestBuilder.build();
            // Only the first attempt runs onPreExecute and the cache hooks on the Handler's
            // thread. The cached body is looked up by URL alone, so POSTs to one URL with
            // different parameters share one cache entry.
            if (times == 1 && new_callback != null) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors while reading or parsing the cached body are only logged and
                        // never stop the network call.
                        try {
                            new_callback.onPreExecute(request);
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(OkhttpCache.getInstance().getAsString(url))) {//直接返回
                                new_callback.onCacheResult(OkhttpCache.getInstance().getAsString(url));
                                if (parser != null && OkhttpCache.getInstance() != null) {
                                    new_callback.onCacheSuccess(parser.parse(OkhttpCache.getInstance().getAsString(url)));
                                }
                            }
                        } catch (Exception e) {
                            if (OkHttpClientManager.getLogListener() != null) {
                                OkHttpClientManager.getLogListener().log("POST url:" + url + ", first deal exception " + e.toString());
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }

            // parms is reassigned above, so the anonymous Callback cannot capture it; this final
            // alias carries the same map into retries.
            final Map new_params = parms;
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures and timeouts count as a failed attempt and are retried
                    // with the same parameters.
                    OnDealWithFail(url, times, new_callback, url, new_tag, new_params,parser, call, e);

                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read once into a string and reused for logging, parsing,
                    // caching and callbacks.
                    String result = response.body().string();
                    if (OkHttpClientManager.getLogListener() != null) {
                        OkHttpClientManager.getLogListener().log("POST url:" + url + ", response:" + result);
                    }
                    T object = null;
                    // Success needs HTTP 200 and no "</head>" in the body. For example, a 200 HTML
                    // page or a 500 response both retry with "contains html tag exception".
                    if (response.code() == 200 && !result.contains("</head>")) {
                        if (parser != null) {
                            try {
                                object = parser.parse(result);
                            } catch (Exception e) {
                                if (OkHttpClientManager.getLogListener() != null) {
                                    OkHttpClientManager.getLogListener().log("POST url:" + url + ", parser.parse Exception " + e.toString());
                                }
                                e.printStackTrace();
                            }
                            // With a parser, a thrown exception or a null result fails the attempt
                            // as "jsonError" and nothing is cached. With no parser, the raw body
                            // alone counts as success.
                            if (object == null) {
                                if (OkHttpClientManager.getLogListener() != null) {
                                    OkHttpClientManager.getLogListener().log("POST url:" + url + ", parser.parse:" + object);
                                    if (new_callback != null) {
                                        OkHttpClientManager.getLogListener().reportDownAnalysis(url, "response.code():" + response.code() + ", response:" + result);
                                    }
                                }
                                OnDealWithFail(url, times, new_callback, url, new_tag,new_params,parser, call, new Exception("jsonError"));//回调失败
                                return;
                            }
                        }

                        // Caching is keyed on the URL only, after any md5 rewrite, and an empty
                        // body is not stored.
                        if (!TextUtils.isEmpty(result)) {
                            OkhttpCache.getInstance().put(url, result);
                        }
                        if (new_callback != null) {
                            sendSuccessResultCallback(result, new_callback, object);
                        }

                    } else {
                        if (OkHttpClientManager.getLogListener() != null && new_callback != null) {
                            OkHttpClientManager.getLogListener().reportDownAnalysis(url, "response.code():" + response.code() + ", response:" + result);
                        }
                        OnDealWithFail(url, times, new_callback, url, new_tag,new_params,parser, call, new Exception("contains html tag exception"));

                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or enqueuing, such as a URL that Request.Builder rejects,
            // enter the retry path with a null Call.
            OnDealWithFail(url, times, new_callback, url, new_tag,parms,parser, null, e);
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
        if (OkHttpClientManager.getLogListener() != null && (e != null && e.getMessage() != null)) {
            OkHttpClientManager.getLogListener().log("POST url:" + method + ", par-----" + mSb.toString() + ", OnDealWithFail  Exception : " + e.toString() + ", Exception msg " + e.getMessage() + "------times:" + times);
        }
        // times is the attempt that just failed. Attempts 1 and 2 re-send as the next attempt;
        // attempt 3 gives 4 and posts the error, so at most three requests go out.
        if (times + 1 == 2) {
            deliveryResultForPost(resultCallback, url, params, tag,parser, times + 1);
        } else if (times + 1 == 3) {
            deliveryResultForPost(resultCallback, url, params, tag,parser, times + 1);
        } else {
            sendFailedStringCallback(call, e, resultCallback);
        }

    }


    /**
     * post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    <T> void postAsyn(OkHttpClient mClient, Handler mDelivery, String url, Map<String, String> params, ResultCallback callback, BaseParser<T> parser, Object tag) {
        // mSb must exist before deliveryResultForPost and OnDealWithFail run, because both of them
        // append to it or read it.
        mSb = new StringBuffer();
        if (params == null) {
            params = new HashMap<>();
        }
        this.mClient = mClient;
        this.mDelivery = mDelivery;
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = params.keySet().iterator();
        String new_url =url;
        while(iterator.hasNext()) {
            String key = iterator.next();
            builder.add(key, params.get(key));
            // Only a key named exactly "md5" changes the URL. Its value is passed to
            // OkhttpUtils.appendPostParams, and the result becomes the URL requested and cached.
            // The field also stays in the form body.
            if(key.equals("md5")){
                new_url = OkhttpUtils.appendPostParams(new_url,params.get(key));
            }

        }
        // Attempt numbering starts at 1, the only value for which the pre-execute and cache hooks
        // run.
        deliveryResultForPost(callback, new_url, params, tag,parser, 1);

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
        // Results are posted to the main-thread Handler because OkHttp calls back on a worker
        // thread. onResponse and onPostExecute both run, and onSuccess runs only with a non-null
        // parsed object.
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

    @Override
    public void sendFailedStringCallback(final Call call, final Exception e, final ResultCallback callback) {
        // A null callback drops the error silently. Otherwise onError then onPostExecute run on
        // the main thread, with a null Call when the failure happened before enqueue.
        if (callback == null) return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onPostExecute();
            }
        });
    }
}
