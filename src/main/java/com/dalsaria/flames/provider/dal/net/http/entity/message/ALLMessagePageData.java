/*
 * Gson target for a message page response: items fills messageList, dbscinfo fills dalsariaMarket,
 * and switch_on, switch_time and onoff fill the switch and off fields. Getters that take a default
 * return it when the JSON left the field out, and getMessageList never returns null.
 */
package com.dalsaria.flames.provider.dal.net.http.entity.message;

import com.dalsaria.flames.provider.dal.net.http.entity.market.DalsariaMarket;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ALLMessagePageData implements Serializable {

  @SerializedName("items")
  private List<MessageData> messageList;
  @SerializedName("dbscinfo")
  private DalsariaMarket dalsariaMarket;
  @SerializedName("switch_on")
  //务必接受后，需要用getSwitchOn查询
  private Integer switchOn;
  @SerializedName("switch_time")
  private Integer switchTime;
  @SerializedName("onoff")
  private String messageOff;
  /**
   * String pair for messageOff, which arrives as text from onoff.
   */
  public static final String MESSAGE_OFF_YES = "1";
  public static final String MESSAGE_OFF_NO = "0";

  /**
   * Int pair for switchOn. getSwitchOn(SWITCH_OFF) yields 0 when switch_on was absent and 1 when
   * the response sent 1.
   */
  public static final int SWITCH_ON = 1;

  public static final int SWITCH_OFF = 0;

  public ALLMessagePageData() {
  }



  public static int getSwitchOff() {
    return SWITCH_OFF;
  }

  public DalsariaMarket getDalsariaMarket() {
    return dalsariaMarket;
  }



  public List<MessageData> getMessageList() {
    if (messageList == null) {
      // The fresh list is not stored, so adding to it leaves messageList null. Use setMessageList
      // to keep items.
      return new ArrayList<>();
    } else {
      return messageList;
    }
  }

  public String getMessageOff() {
    return messageOff;
  }

  //使用该方法，判断是否开启 ，固定取值1，即为开启
  public int getSwitchOn(int defaultValue) {
    if (switchOn != null) {
      return switchOn;
    }
    return defaultValue;
  }

  public Integer getSwitchOn() {
    return switchOn;
  }

  /**
   * A response without switch_time makes getSwitchTime(30) return 30.
   */
  public int getSwitchTime(int defaultValue) {
    if (switchTime != null) {
      return switchTime;
    }
    return defaultValue;
  }

  public Integer getSwitchTime() {
    return switchTime;
  }


  public void setDalsariaMarket(DalsariaMarket dalsariaMarket) {
    this.dalsariaMarket = dalsariaMarket;
  }

  public void setMessageList(List<MessageData> messageList) {
    this.messageList = messageList;
  }

  public void setMessageOff(String messageOff) {
    this.messageOff = messageOff;
  }

  public void setSwitchOn(Integer switchOn) {
    this.switchOn = switchOn;
  }

  public void setSwitchTime(Integer switchTime) {
    this.switchTime = switchTime;
  }
}
