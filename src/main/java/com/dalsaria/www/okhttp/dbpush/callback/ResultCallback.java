/*
 * Defines the hooks a caller overrides to receive request outcomes. There are three abstract
 * methods for the error, the raw response text and the parsed result. Empty defaults cover the
 * pre-execute, post-execute, cached-result and progress events, so a subclass overrides only what
 * it needs.
 */
package com.dalsaria.www.okhttp.dbpush.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Json格式回调,可以自己实现parse
 */
public abstract class ResultCallback<T> {
    /**
     * Shared no-op callback whose methods ignore every argument, usable wherever a non-null
     * callback is wanted.
     */
    public static ResultCallback CALLBACK_DEFAULT = new ResultCallback() {
        public void onError(Call call, Exception e) {
        }

        public void onResponse(String json) {
        }

        public void onSuccess(Object a) {
        }
    };

    /**
     * UI Thread
     *
     * @param call
     * @param e
     */
    public abstract void onError(Call call, Exception e);

    /**
     * UI Thread
     *
     * @param response
     */
    public abstract void onResponse(String response);

    /**
     * UI Thread
     *
     * @param response
     */
    public abstract void onSuccess(T response);

    public void onPreExecute(Request request) {
    }

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    public void onCacheResult(String result) {
    }

    public void onCacheSuccess(T result) {
    }

    public void inProgress(float progress){
    }

    public void onProgress(int id,long total,boolean done){
    }
}
