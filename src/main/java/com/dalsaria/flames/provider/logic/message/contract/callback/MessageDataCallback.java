package com.dalsaria.flames.provider.logic.message.contract.callback;

import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;

public interface MessageDataCallback {
  void onMessageData(ALLMessagePageData data);
}
