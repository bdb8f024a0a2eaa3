/*
 * Keeps one process-wide map from tag to a list of ProcessorHolder objects and pushes values
 * through them. register makes a new serialized PublishProcessor on every call and appends its
 * holder under the tag. send hands a value to each holder's processor under that tag. unregister
 * removes one holder, cancels its recorded subscriptions through dispose, and drops the tag once
 * its list is empty.
 */
package com.dalsaria.flames.provider.bus;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.schedulers.Schedulers;

import com.dalsaria.flames.provider.dal.util.LogUtils;
import com.dalsaria.flames.provider.dal.util.collection.CollectionUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RxBus {
  private static final String TAG = RxBus.class.getSimpleName();
  private static boolean debug = false;

  private static class SingletonHolder {
    private static RxBus INSTANCE = new RxBus();
  }

  private ConcurrentHashMap<Object, List<ProcessorHolder>> processorMap = new ConcurrentHashMap<>();

  private RxBus() {
  }

  /**
   * @return single instance of RxBus
   */
  public static synchronized RxBus getInstance() {
    // The instance is built when SingletonHolder is first loaded, which happens on the first call
    // here.
    return SingletonHolder.INSTANCE;
  }

  public static void setDebug(boolean debug) {
    RxBus.debug = debug;
  }

  public <T> ProcessorHolder<T> register(@NonNull Class<T> clazz) {
    // The class name is the tag. send(Object) uses value.getClass().getName(), so a subclass
    // instance reaches holders registered for the subclass, not for its parent.
    return register(clazz.getName(), clazz);
  }

  @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
  public synchronized <T> ProcessorHolder<T> register(@NonNull Object tag, @NonNull Class<T> clazz) {
    List<ProcessorHolder> processorHolderList = processorMap.get(tag);
    if (processorHolderList == null) {
      // send iterates a snapshot, so holders may come and go while a value is delivered.
      processorHolderList = new CopyOnWriteArrayList<>();
      processorMap.put(tag, processorHolderList);
    }

    // Serialized so that onNext calls from several threads reach subscribers one at a time. A
    // PublishProcessor delivers only values sent after a subscriber has subscribed.
    FlowableProcessor processor = io.reactivex.processors.PublishProcessor.create().toSerialized();
    Scheduler scheduler = Schedulers.io();
    processor.subscribeOn(scheduler);
    processor.observeOn(scheduler);
    ProcessorHolder<T> processorHolder = new ProcessorHolder<>(processor);
    processorHolderList.add(processorHolder);

    if (debug) {
      LogUtils.d(TAG, "[addCallBack]" + "flowableProcessorMapper: " + this.processorMap);
    }

    return processorHolder;
  }

  public <T> void unregister(@NonNull Class aClass, @NonNull ProcessorHolder<T> processorHolder) {
    unregister(aClass.getName(), processorHolder);
  }

  public void send(@NonNull Object tag) {
    send(tag.getClass().getName(), tag);
  }

  public synchronized <T> void unregister(@NonNull Object tag, @NonNull ProcessorHolder<T> processorHolder) {
    List<ProcessorHolder> processorHolderList = processorMap.get(tag);
    if (processorHolderList != null) {
      processorHolderList.remove(processorHolder);
      processorHolder.dispose();
      // Dropping the empty list means the next register for this tag builds a new one.
      if (CollectionUtil.isEmpty(processorHolderList)) {
        processorMap.remove(tag);
      }
    }

    if (debug) {
      LogUtils.d(TAG, "[unregister]" + "flowableProcessorMapper: " + this.processorMap);
    }
  }

  @SuppressWarnings("unchecked")
  public void send(@NonNull Object tag, @NonNull Object value) {
    List<ProcessorHolder> processorHolderList = processorMap.get(tag);
    if (!CollectionUtil.isEmpty(processorHolderList)) {
      // Delivery follows registration order. With no holders under the tag, the value is dropped.
      for (ProcessorHolder processorHolder : processorHolderList) {
        FlowableProcessor processor = processorHolder.getProcessor();
        processor.onNext(value);
      }
    }

    if (debug) {
      LogUtils.d(TAG, "[send]" + "flowableProcessorMapper: " + this.processorMap);
    }
  }
}
