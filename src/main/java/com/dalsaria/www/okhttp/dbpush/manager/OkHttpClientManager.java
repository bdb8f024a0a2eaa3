/*
 * Holds one shared OkHttpClient and main-thread Handler, and hands each asynchronous request to a
 * new GetDelegate or PostDelegate according to the request type. initClient must run first: it
 * creates the singleton, prepares the response cache and keeps the Context that RequestAsyn uses
 * for its connectivity check. A static LogListener, when set, receives the log lines and reports
 * that the delegates produce. Requests can be cancelled by tag across both queued and running
 * calls.
 */
package com.dalsaria.www.okhttp.dbpush.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.dalsaria.www.okhttp.dbpush.Utils.HttpsUtils;
import com.dalsaria.www.okhttp.dbpush.Utils.NetWorkUtils;
import com.dalsaria.www.okhttp.dbpush.cache.OkhttpCache;
import com.dalsaria.www.okhttp.dbpush.callback.ResultCallback;
import com.dalsaria.www.okhttp.dbpush.listener.LogListener;
import com.dalsaria.www.okhttp.dbpush.parser.BaseParser;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 类说明：网络请求处理类
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OkHttpClientManager {
    /**
     * setOkHttpTimeOut replaces this client; each request uses whichever instance client() returns
     * when the request starts.
     */
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private static OkHttpClientManager mInstance;
    private static LogListener mLogListener;
    /**
     * Set only by initClient; RequestAsyn reads it for the network check.
     */
    private static Context mContext;

    /**
     * THIS METHOD MUST BE INVOKED IN APPLICATION ON CREATE
     * init client
     */
    public static void initClient(Context context) {
        getInstance();
        OkhttpCache.get(context);
        mContext = context;
    }

    public static void setLogListener(LogListener logListener) {
        mLogListener = logListener;
    }

    public static LogListener getLogListener() {
        return mLogListener;
    }

    /**
     * 初始化OkhttpClient
     * 并且在内部设定对https的兼容处理，增加定制化处理。
     */
    private OkHttpClientManager() {
        //定制化请求域
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
        //新建一个OkHttpClient，后面所有的http请求都使用同一个client对象
        mOkHttpClient = new OkHttpClient()
                .newBuilder()
                //全局的读取超时时间
                .readTimeout(20L, TimeUnit.SECONDS)
                //全局的写入超时时间
                .writeTimeout(20L, TimeUnit.SECONDS)
                //设置ssl
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build();
        //初始化Handler，返回UI所在线程
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * 校验网络是否可用
     *
     * @param requestType 8194 为 Get 请求，8193 为 Post 请求
     * @param url
     * @param params
     * @param callback
     * @param parser
     * @param <T>
     */
    public static <T> void RequestAsyn(int requestType, String url, Map<String, String> params, ResultCallback<?> callback, BaseParser<T> parser, Object tag) {
        //检测网络状况，提示用户检测网络
        if (!NetWorkUtils.getSingleton().isConnectingToInternet(mContext)) {
            // With no connectivity, no request is made. onError is called right away on the
            // calling thread, not through the main-thread Handler, and with a null Call.
            if (mLogListener != null) {
                mLogListener.log("request url: " + url + " Network is not available");
            }
            if (callback != null)
                callback.onError(null, new Exception("Network is not available"));
            return;
        }

        try {
            // Each request gets a new delegate, so a delegate's client, Handler and state belong
            // to that request alone. A requestType other than 8194 or 8193 sends nothing and fires
            // no callback.
            if (requestType == 8194) {//Get请求
                new GetDelegate().getAsyn(getInstance().client(), getInstance().mDelivery, url, params, callback, parser, tag);
            } else if (requestType == 8193) {//Post请求
                new PostDelegate().postAsyn(getInstance().client(), getInstance().mDelivery, url, params, callback, parser, tag);
            }
        } catch (Exception e) {
            // A synchronous exception while dispatching is reported with the same "Network is not
            // available" message as the offline case.
            if (mLogListener != null) {
                mLogListener.log("request url: " + url + ", exception " + e.toString());
            }
            if (callback != null)
                callback.onError(null, new Exception("Network is not available"));
        }

    }

    /**
     * 取消请求
     */
    private void _cancelTag(Object tag) {
        if (tag == null) return;
        // The lock is held on the dispatcher's Class object while both lists are walked. Tags are
        // compared with equals, which is why a null tag returns early above.
        synchronized (mOkHttpClient.dispatcher().getClass()) {
            for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }


    }

    /**
     * @return 单例
     */
    public static OkHttpClientManager getInstance() {
        // The second null check inside the lock stops a thread that waited there from building
        // another instance.
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient client() {
        return mOkHttpClient;
    }

    public static void cancelTag(Object tag) {
        getInstance()._cancelTag(tag);
    }


    public void setOkHttpTimeOut(int time, TimeUnit timeUnit) {
        if (mOkHttpClient != null) {
            // OkHttpClient is immutable, so a new client is built and swapped in; calls that
            // already started keep their old timeouts.
            mOkHttpClient = mOkHttpClient.newBuilder()
                    .readTimeout(time, timeUnit)
                    .writeTimeout(time, timeUnit)
                    .build();
        }

    }

    
}
