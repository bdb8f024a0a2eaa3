package com.dalsaria.flames.provider.business.interactor.message.event;

public interface MessageStateListener {
  void onMessageVisibilityChanged(boolean visible);
}
