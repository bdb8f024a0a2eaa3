package com.dalsaria.flames.provider.business.interactor.message.event;

import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

public interface MessageReadChangeListener {
  void onMessageReadChange(boolean isAllRead, MessageData messageData);
}
