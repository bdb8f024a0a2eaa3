package com.dalsaria.flames.provider.bus;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.processors.FlowableProcessor;

import com.dalsaria.flames.provider.dal.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Wraps one processor and records the subscriptions of its CallbackSubscribers so that dispose can
 * reach them.
 */
public class ProcessorHolder<T> {
  private FlowableProcessor<T> processor;
  private List<Subscription> subscriptions = new ArrayList<>();

  public ProcessorHolder(@NonNull FlowableProcessor<T> processor) {
    this.processor = processor;
  }

  public Flowable<T> observe(Scheduler scheduler) {
    return getProcessor().observeOn(scheduler);
  }

  public Flowable<T> subscribeOn(Scheduler scheduler) {
    return getProcessor().subscribeOn(scheduler);
  }

  @NonNull
  public FlowableProcessor<T> getProcessor() {
    return processor;
  }

  /**
   * Calls cancel() on each non-null subscription and removes it. Null entries stay in the list, and the
   * processor itself is not touched.
   */
  public void dispose() {
    Iterator<Subscription> iterator = subscriptions.iterator();
    while (iterator.hasNext()) {
      Subscription subscription = iterator.next();
      if (subscription != null) {
        subscription.cancel();
        iterator.remove();
      }
    }
  }

  /**
   * This is an inner class so it can add to the owning holder's subscriptions list. It must be
   * created through a holder instance.
   */
  public abstract class CallbackSubscriber<X> implements org.reactivestreams.Subscriber<X> {
    private final String TAG = CallbackSubscriber.class.getSimpleName();
    private int requestCount;
    private int initialRequest;
    private Subscription subscription;

    /**
     * Uses the same count both up front and after each item.
     */
    public CallbackSubscriber(int requestCount) {
      this(requestCount, requestCount);
    }

    public CallbackSubscriber(int initialRequest, int requestCount) {
      this.initialRequest = initialRequest;
      this.requestCount = requestCount;
    }

    @Override
    public final void onComplete() {
      try {
        handleComplete();
      } catch (Throwable throwable) {
        LogUtils.e(TAG, throwable);
      }
    }

    public void handleComplete() {
    }

    @Override
    public final void onError(Throwable throwable) {
      // The error is logged before handleError runs, even when handleError is not overridden.
      LogUtils.e(TAG, throwable);
      try {
        handleError(throwable);
      } catch (Throwable tr) {
        LogUtils.e(TAG, tr);
      }
    }

    public void handleError(Throwable throwable) {
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
      // The subscription is stored and added to the holder before anything is passed to request(), so
      // dispose can always reach it.
      this.subscription = subscription;
      subscriptions.add(this.subscription);

      // With an initialRequest of zero or below, nothing is passed to request() up front.
      if (initialRequest > 0) {
        this.subscription.request(initialRequest);
      }

      try {
        handleSubscribe(subscription);
      } catch (Throwable tr) {
        LogUtils.e(TAG, tr);
      }

    }

    public void handleSubscribe(Subscription subscription) {
    }

    @Override
    public final void onNext(X x) {
      // Passes requestCount to subscription.request before handleNext runs. With CallbackSubscriber(1,
      // 1), request(1) is called once on subscribe and then once after every item.
      if (requestCount > 0) {
        subscription.request(requestCount);
      }
      // Handler exceptions are logged and never propagated to the caller.
      try {
        handleNext(x);
      } catch (Throwable tr) {
        LogUtils.e(TAG, tr);
      }
    }

    public abstract void handleNext(X x);
  }
}
