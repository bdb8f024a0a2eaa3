/*
 * Stand-in for the maker's ad service (not rebuilt here). It has no ad: every container it
 * makes ends at once through its listener when opened, so the app goes on as after a failed ad.
 */
package com.dalsaria.euthenia.manager;

import android.app.Activity;
import android.content.Context;

import com.dalsaria.euthenia.ui.IAdContainer;

public class DalsariaAdManager {
    private static DalsariaAdManager instance;
    private final Context context;

    private DalsariaAdManager(Context context) {
        this.context = context;
    }

    public static void init(Context context, String appKey, String appSecret) {
        instance = new DalsariaAdManager(context.getApplicationContext());
    }

    public static DalsariaAdManager getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new NoAdContainer();
    }

    public IAdContainer createExitAdContainer(Activity activity) {
        return new NoAdContainer();
    }

    public boolean isExitOrSplashShowing() {
        return false;
    }

    private static class NoAdContainer implements IAdContainer {
        private OnAdDisplayListener listener = new OnAdDisplayListenerAdapter();

        @Override
        public void setOnAdDisplayListener(OnAdDisplayListener listener) {
            this.listener = listener;
        }

        @Override
        public void open() {
            open(true);
        }

        @Override
        public void open(boolean showLoading) {
            listener.onFailed(new IllegalStateException("no ad"));
        }
    }
}
