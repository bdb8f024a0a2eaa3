/*
 * Starts or continues an app download for an ad through the downloader library's DownloadManager,
 * keyed by the ad item's id. startDownload stores its arguments in static fields, then looks up an
 * existing entry and acts on its status. createDownloadEntry builds a new entry from those same
 * fields, so it relies on startDownload having set them first.
 */
package com.dalsaria.euthenia.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ant.downloader.DownloadManager;
import com.ant.downloader.entities.DownloadEntry;
import com.dalsaria.euthenia.provider.data.net.entity.AdItem;
import com.dalsaria.euthenia.receiver.ApkInstaller;
import com.dalsaria.euthenia.receiver.ProgressNotifier;
import com.dalsaria.euthenia.ui.style.model.AdTarget;

import java.io.File;

public class DownloadHelper {
    /**
     * Shared by both methods and replaced on every startDownload call, so the latest call wins.
     */
    private static Context context;
    private static AdTarget appInfo;
    private static AdItem downloadTask;

    public static DownloadEntry createDownloadEntry() {
        DownloadEntry downloadEntry = null;
        Logger.AdLog.debug("createDownloadEntry","createDownloadEntry");
        // Returns null when no target was stored. The versionCode string must be an integer, or
        // parseInt throws out of this method.
        if(appInfo!=null){
            downloadEntry = new DownloadEntry(String.valueOf(downloadTask.getId()), appInfo.getDownloadUrl(),
                    appInfo.getAppName(), "", appInfo.getIconUrl(), Integer.parseInt(appInfo.getVersionCode()), appInfo.getPackageName(),
                    appInfo.getMd5(), appInfo.getReserveUrl());
        }
        return downloadEntry;
    }

    public static void startDownload(Context ctx, AdItem task,AdTarget info) {
        appInfo = info;
        downloadTask = task;
        context = ctx;
        DownloadEntry entry = com.ant.downloader.DownloadManager.getInstance(context).queryDownloadEntry(String.valueOf(downloadTask.getId()));
        if (entry != null) {
            switch (entry.status) {
                // If a finished download's file still exists, it is shown at 100% and installed.
                // If the file is gone, the old entry is deleted and a fresh one is queued. An
                // empty path does nothing.
                case completed:
                    String filePath = entry.filePath;

                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            ProgressNotifier.getInstance().showProgress("正在下载\n100%", 100);
                            Toast.makeText(context, "正在安装", Toast.LENGTH_SHORT).show();
                            ApkInstaller.getInstance().install(filePath, entry.packName);
                        } else {
                            DownloadManager.getInstance(context).deleteDownloadEntry(true, entry.url, entry.id);
                            DownloadManager.getInstance(context).add(createDownloadEntry());
                        }
                    }
                    break;
                // Idle and paused entries are resumed, a pauseding entry is paused, and any other
                // status is left alone.
                case idle:
                    DownloadManager.getInstance(context).resume(entry);
                    break;
                case pauseding:
                    DownloadManager.getInstance(context).pause(entry);
                    break;
                case paused:
                    DownloadManager.getInstance(context).resume(entry);
                    break;
                default:
                    break;
            }
        } else {
            // No entry exists yet for this id, so a new one is built from the stored fields and
            // queued.
            DownloadEntry downloadEntry = createDownloadEntry();
            DownloadManager.getInstance(context).add(downloadEntry);
        }

    }
}
