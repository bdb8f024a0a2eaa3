package com.dalsaria.flames.provider.support.rx.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SimpleObserver<T> implements Observer<T> {

  @Override
  public void onSubscribe(Disposable disposable) {
  }

  @Override
  public void onNext(T t) {
  }

  @Override
  public void onError(Throwable throwable) {
  }

  @Override
  public void onComplete() {
  }
}
