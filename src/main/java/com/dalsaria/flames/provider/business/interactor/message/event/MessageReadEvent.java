package com.dalsaria.flames.provider.business.interactor.message.event;

public class MessageReadEvent {
  private final String openid;

  public MessageReadEvent(String openid) {
    this.openid = openid;
  }

  public String getOpenid() {
    return openid;
  }
}
