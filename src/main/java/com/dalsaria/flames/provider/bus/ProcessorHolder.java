package com.dalsaria.flames.provider.bus;

import android.support.annotation.NonNull;

import b.a.c_2;
import b.a.h.a_2;
import b.a.m;

import com.dalsaria.flames.provider.dal.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.a.d;

/**
 * Wraps one processor and records the subscriptions of its CallbackSubscribers so that dispose can
 * reach them.
 */
public class ProcessorHolder<T> {
  private a_2<T> processor;
  private List<d> subscriptions = new ArrayList<>();

  public ProcessorHolder(@NonNull a_2<T> processor) {
    this.processor = processor;
  }

  public c_2<T> observe(m scheduler) {
    return getProcessor().b(scheduler);
  }

  @NonNull
  public a_2<T> getProcessor() {
    return processor;
  }

  /**
   * Calls c() on each non-null subscription and removes it. Null entries stay in the list, and the
   * processor itself is not touched.
   */
  public void dispose() {
    Iterator<d> iterator = subscriptions.iterator();
    while (iterator.hasNext()) {
      d subscription = iterator.next();
      if (subscription != null) {
        subscription.c();
        iterator.remove();
      }
    }
  }

  /**
   * This is an inner class so it can add to the owning holder's subscriptions list. It must be
   * created through a holder instance.
   */
  public abstract class CallbackSubscriber<X> implements org.a.c_2<X> {
    private final String TAG = CallbackSubscriber.class.getSimpleName();
    private int requestCount;
    private int initialRequest;
    private d subscription;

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
    public final void a() {
      try {
        handleComplete();
      } catch (Throwable throwable) {
        LogUtils.e(TAG, throwable);
      }
    }

    public void handleComplete() {
    }

    @Override
    public final void a(Throwable throwable) {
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
    public final void a(d subscription) {
      // The subscription is stored and added to the holder before anything is passed to a(), so
      // dispose can always reach it.
      this.subscription = subscription;
      subscriptions.add(this.subscription);

      // With an initialRequest of zero or below, nothing is passed to a() up front.
      if (initialRequest > 0) {
        this.subscription.a(initialRequest);
      }

      try {
        handleSubscribe(subscription);
      } catch (Throwable tr) {
        LogUtils.e(TAG, tr);
      }

    }

    public void handleSubscribe(d subscription) {
    }

    @Override
    public final void d_(X x) {
      // Passes requestCount to subscription.a before handleNext runs. With CallbackSubscriber(1,
      // 1), a(1) is called once on subscribe and then once after every item.
      if (requestCount > 0) {
        subscription.a(requestCount);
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
