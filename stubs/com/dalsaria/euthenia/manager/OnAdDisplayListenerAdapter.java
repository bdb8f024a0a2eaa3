/* Stand-in for the maker's ad service: a listener that does nothing. */
package com.dalsaria.euthenia.manager;

public class OnAdDisplayListenerAdapter implements OnAdDisplayListener {
    @Override
    public void onFetch() {
    }

    @Override
    public void onTriggered() {
    }

    @Override
    public void onDisplaying() {
    }

    @Override
    public void onSkipped() {
    }

    @Override
    public void onFailed(Throwable e) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onTerminated() {
    }
}
