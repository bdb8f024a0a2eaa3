/*
 * ORMLite maps this mutable record to the messagehistory table, with id as the primary key column
 * and title, appType and readTime as plain columns.
 */
package com.dalsaria.flames.provider.dal.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "messagehistory")
public class MessageHistory implements Serializable, Cloneable {
  @DatabaseField(id = true)
  public String id;

  @DatabaseField
  public String title;

  @DatabaseField
  public String appType;

  @DatabaseField
  public long readTime = 0L;


  public MessageHistory() {
  }

  /**
   * readTime is unboxed into a long field, so passing null here or to setReadTime throws
   * NullPointerException. ORMLite builds rows through the no-argument constructor instead.
   */
  public MessageHistory(String id, String title, String appType, Long readTime) {
    this.id = id;
    this.title = title;
    this.appType = appType;
    this.readTime = readTime;
  }

  public String getAppType() {
    return appType;
  }

  public String getId() {
    return id;
  }

  public Long getReadTime() {
    return readTime;
  }


  public String getTitle() {
    return title;
  }


  public void setAppType(String appType) {
    this.appType = appType;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setReadTime(Long readTime) {
    this.readTime = readTime;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String toString() {
    return "MessageHistory{" + "id='" + id + '\'' + ", title='" + title + '\'' + ", appType='"
        + appType + '\'' + ", readTime=" + readTime + '}';
  }
}
