/*
 * Gson target for one message entry, holding its text, images, open target and, for app entries,
 * download and package details, all as strings. Fields without @SerializedName take the JSON key
 * of the same name, such as download_url, while typeId comes from typeid. A few getters convert or
 * default values: getAppcode(int) parses the code, getAppid(String) fills in a missing id,
 * getIsSave tests the read marker, and getLastapp and setLastapp reach the mtime field.
 */
package com.dalsaria.flames.provider.dal.net.http.entity.message;

import com.dalsaria.flames.provider.dal.util.TextUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageData implements Serializable {

  /**
   * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
   * adding a field does not by itself make stored instances unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Values meant for isRead. getIsSave reports true only for READ_YES.
   */
  public static final String READ_YES = "read_yes";

  public static final String READ_NO = "read_no";


  /**
   * Codes are kept as strings to match the String type field. Compare them with equals, since a
   * string parsed from JSON is a different object from the constant.
   */
  public static final String TYPE_APP = "1";
  public static final String TYPE_PIC = "2";
  public static final String TYPE_DETAIL = "4";
  public static final String TYPE_FORCE = "7";


  private String type;
  private String title;
  private String litpic;
  private String details;
  private String opentype;
  private String openid;
  private String pic;
  private String hui_pic;

  @SerializedName("typeid")
  private String typeId;
  /**
   * Holds READ_YES, READ_NO or whatever the JSON sent. It has no annotation, so its key is isRead.
   */
  private String isRead;
  private String small;
  /**
   * Read and written through getLastapp and setLastapp, while the JSON key stays mtime.
   */
  private String mtime;
  private String appid;
  private String appname;
  private String baoming;
  private String download_url;
  private String download_reurl;
  private String download_reurl2;
  private String content_length;
  private String md5v;
  private String appver;
  private String appsize;
  private String appcode;
  private String jumptype;
  private String position;

  /**
   * Integer.parseInt throws NumberFormatException for null as well as for bad text, so one catch
   * covers both. "42" gives 42, while null, "", " 42" or "1.5" give defaultValue.
   */
  public int getAppcode(int defaultValue) {
    try {
      return Integer.parseInt(appcode);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public String getAppcode() {
    return appcode;
  }

  public String getAppid() {
    return appid;
  }

  /**
   * Only null falls back to the default. An empty string from the JSON is returned as is.
   */
  public String getAppid(String defaultValue) {
    return appid != null ? appid : defaultValue;
  }

  public String getAppname() {
    return appname;
  }

  public String getAppsize() {
    return appsize;
  }

  public String getAppver() {
    return appver;
  }

  public String getBaoming() {
    return baoming;
  }

  public String getContent_length() {
    return content_length;
  }

  public String getDetails() {
    return details;
  }

  public String getDownload_reurl() {
    return download_reurl;
  }

  public String getDownload_reurl2() {
    return download_reurl2;
  }

  public String getDownload_url() {
    return download_url;
  }

  public String getHui_pic() {
    return hui_pic;
  }

  public String getIsRead() {
    return isRead;
  }

  /**
   * Boxes the result of TextUtil.isEquals comparing READ_YES with isRead. After
   * setIsRead(READ_YES) it is true, and after setIsRead(READ_NO) it is false.
   */
  public Boolean getIsSave() {
    return TextUtil.isEquals(READ_YES, isRead);
  }

  public String getJumptype() {
    return jumptype;
  }

  /**
   * Returns mtime, since there is no separate lastapp field.
   */
  public String getLastapp() {
    return mtime;
  }

  public String getLitpic() {
    return litpic;
  }


  public String getMd5v() {
    return md5v;
  }

  public String getOpenid() {
    return openid;
  }

  public String getOpentype() {
    return opentype;
  }

  public String getPic() {
    return pic;
  }

  public String getPosition() {
    return position;
  }

  public String getSmall() {
    return small;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public String getTypeId() {
    return typeId;
  }

  public void setAppcode(String appcode) {
    this.appcode = appcode;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public void setAppname(String appname) {
    this.appname = appname;
  }

  public void setAppsize(String appsize) {
    this.appsize = appsize;
  }

  public void setAppver(String appver) {
    this.appver = appver;
  }

  public void setBaoming(String baoming) {
    this.baoming = baoming;
  }

  public void setContent_length(String content_length) {
    this.content_length = content_length;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public void setDownload_reurl(String download_reurl) {
    this.download_reurl = download_reurl;
  }

  public void setDownload_reurl2(String download_reurl2) {
    this.download_reurl2 = download_reurl2;
  }

  public void setDownload_url(String download_url) {
    this.download_url = download_url;
  }

  public void setHui_pic(String hui_pic) {
    this.hui_pic = hui_pic;
  }

  public void setIsRead(String isRead) {
    this.isRead = isRead;
  }

  public void setJumptype(String jumptype) {
    this.jumptype = jumptype;
  }

  public void setLastapp(String lastapp) {
    this.mtime = lastapp;
  }

  public void setLitpic(String litpic) {
    this.litpic = litpic;
  }

  public void setMd5v(String md5v) {
    this.md5v = md5v;
  }

  public void setOpenid(String openid) {
    this.openid = openid;
  }

  public void setOpentype(String opentype) {
    this.opentype = opentype;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public void setSmall(String small) {
    this.small = small;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTypeId(String typeId) {
    this.typeId = typeId;
  }

  /**
   * Lists every field. isRead is printed without quotes, unlike the other string fields.
   */
  @Override
  public String toString() {
    return "MessageData{" + "type='" + type + '\'' + ", title='" + title + '\'' + ", litpic='"
        + litpic + '\'' + ", details='" + details + '\'' + ", opentype='" + opentype + '\''
        + ", openid='" + openid + '\'' + ", pic='" + pic + '\'' + ", hui_pic='" + hui_pic + '\''
        + ", typeId='" + typeId + '\'' + ", isRead=" + isRead + ", small='" + small + '\''
        + ", mtime='" + mtime + '\'' + ", appid='" + appid + '\'' + ", appname='" + appname + '\''
        + ", baoming='" + baoming + '\'' + ", download_url='" + download_url + '\''
        + ", download_reurl='" + download_reurl + '\'' + ", download_reurl2='" + download_reurl2
        + '\'' + ", content_length='" + content_length + '\'' + ", md5v='" + md5v + '\''
        + ", appver='" + appver + '\'' + ", appsize='" + appsize + '\'' + ", appcode='" + appcode
        + '\'' + ", jumptype='" + jumptype + '\'' + ", position='" + position + '\'' + '}';
  }
}
