/* Stand-in for the maker's ad service: the callbacks of an ad container. */
package com.dalsaria.euthenia.manager;

public interface OnAdDisplayListener {
    void onFetch();

    void onTriggered();

    void onDisplaying();

    void onSkipped();

    void onFailed(Throwable e);

    void onFinished();

    void onClosed();

    void onTerminated();
}
