/*
 * Holds the state of one download as public mutable fields: identity and source URLs, byte counts,
 * status with pause and cancel flags, progress figures, local path, package details and a retry
 * counter. The constructors fill only the identity, URL, checksum, size and display fields, and
 * every other field starts at its declared default. Entries are identified by id alone in equals
 * and hashCode, so two entries with the same id collide in hash collections whatever their
 * progress.
 */
package com.dalsaria.downloader.entities;

import java.io.Serializable;

/**
 * 下载实体类
 */
public class DownloadEntry implements Serializable, Cloneable {


    /**
     * 内容id
     */
    public String id;
    /**
     * 内容名字
     */
    public String name;
    /**
     * 内容下载url
     */
    public String url;
    public String reurl;
    public String reurl2;

    /**
     * 内容重定向或二级url
     */
    public String tempurl;
    /**
     * 开始位置
     */
    public int currentLength = 0;
    /**
     * 总共需要下的数据
     */
    public int totalLength = 0;
    /**
     * http流媒体可下载字段
     */
    public int streamLength;
    /**
     * 下载状态
     */
    public DownloadStatus status = DownloadStatus.idle;
    /**
     * 是否支持位移
     */
    public boolean isSupportRange;

    /**
     * percent and progress are stored independently; nothing in this class derives them from
     * currentLength and totalLength or keeps them in step.
     */
    public int percent;
    public double progress;
    public String filePath;
    public String packName;
    public String icon;
    public boolean isPaused = false;
    public boolean isCannceled = false;
    public String md5v;
    public int trytimes;
    public boolean isShowSpaceError;
    public boolean isVisiable = true;

    /**
     * Leaves id null, and equals and hashCode dereference it, so id must be assigned before the
     * entry is compared or hashed.
     */
    public DownloadEntry() {

    }

    public DownloadEntry(String id, String url, String reurl, String reurl2, String md5v, int totalLength) {
        this.url = url;
        this.id = id;
        this.totalLength = totalLength;
        this.reurl = reurl;
        this.reurl2 = reurl2;
        this.md5v = md5v;
    }

    /**
     * Delegates the shared fields to the six-argument constructor, then adds the display and
     * package fields.
     */
    public DownloadEntry(String id, String url, String reurl, String reurl2, String name, String md5v, int totalLength, String packName, String icon) {
        this(id, url, reurl, reurl2, md5v, totalLength);
        this.name = name;
        this.packName = packName;
        this.icon = icon;
    }

    /**
     * super.clone copies every field shallowly, so the copy shares the same String and status
     * references.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows id: only another entry with an equal id is equal.
        return o instanceof DownloadEntry && id.equals(((DownloadEntry) o).id);
    }

    /**
     * Consistent with equals because both use only id.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * filePath, isCannceled and isVisiable are left out of this text.
     */
    @Override
    public String toString() {
        return "DownloadEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", reurl='" + reurl + '\'' +
                ", reurl2='" + reurl2 + '\'' +
                ", tempurl='" + tempurl + '\'' +
                ", currentLength=" + currentLength +
                ", totalLength=" + totalLength +
                ", streamLength=" + streamLength +
                ", status=" + status +
                ", isSupportRange=" + isSupportRange +
                ", percent=" + percent +
                ", progress=" + progress +
                ", packName='" + packName + '\'' +
                ", icon='" + icon + '\'' +
                ", isPaused=" + isPaused +
                ", md5v='" + md5v + '\'' +
                ", trytimes=" + trytimes +
                ", isShowSpaceError=" + isShowSpaceError +
                '}';
    }
}
