package com.dalsaria.downloader.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.update.util.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.downloader.core.DownloadConfig;

/**
 * Runs each added entry as a DownloadTask on a worker thread and hands a completed file to the
 * package installer.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private Context context;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Starts the entry, or resumes it from its currentLength when it was paused.
     */
    public void add(DownloadEntry entry) {
        DownloadConfig config = new DownloadConfig(context);
        entry.status = DownloadStatus.waiting;
        executor.execute(new DownloadTask(entry, new EntryCallback(entry, config), config));
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private class EntryCallback implements DownloadTask.DownloadCallback {
        private final DownloadEntry entry;
        private final DownloadConfig config;

        EntryCallback(DownloadEntry entry, DownloadConfig config) {
            this.entry = entry;
            this.config = config;
        }

        @Override
        public void onProgress(int currentLength) {
            if (entry.totalLength > 0) {
                entry.percent = (int) (currentLength * 100L / entry.totalLength);
                entry.progress = entry.percent;
            }
        }

        @Override
        public void onCompleted() {
            final File file = config.getDestFile(entry.url);
            LogUtil.log("download completed: " + entry.url + " -> " + file.getAbsolutePath());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    install(file);
                }
            });
        }

        @Override
        public void onPaused() {
            LogUtil.log("download paused: " + entry.url + " at " + entry.currentLength);
        }

        @Override
        public void onCancelled() {
            LogUtil.log("download cancelled: " + entry.url);
        }
    }
}
