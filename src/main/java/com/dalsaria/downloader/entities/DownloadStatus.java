package com.dalsaria.downloader.entities;

/**
 * 下载状态
 */
public enum DownloadStatus {
    idle, waiting, downloading, paused, completed, cancelled, error
}
