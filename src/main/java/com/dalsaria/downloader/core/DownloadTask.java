/*
 * Downloads one entry over HTTP into a local file, resuming with a Range header and moving through
 * up to three source URLs. run() calls download() repeatedly until a pass sets finished or
 * entry.trytimes reaches maxTryTimes. Each pass picks a URL from trytimes, checks free space,
 * streams the body into destFile, then checks the size and an optional MD5. Failures either raise
 * trytimes, so the next pass uses the next URL, or, on the last try, pause through
 * pauseAfterAllFailed. The entry holds all progress and status, and the finally block closes
 * streams, clears trytimes on end states and records or deletes the file through updateFileState.
 */
package com.dalsaria.downloader.core;

import lib.downloader.core.DownloadConfig;
import lib.downloader.core.listener.DownloadListener;
import lib.downloader.core.listener.ListenerManager;
import lib.downloader.core.util.StorageUtil;
import lib.downloader.core.util.UrlUtil;

import android.text.TextUtils;
import android.util.Log;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.update.util.DownloadErrorReporter;
import com.dalsaria.update.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * @Description: 下载任务
 */
public class DownloadTask implements Runnable {
    /**
     * Shared mutable state for the whole task: lengths, status, trytimes, the pause and cancel
     * flags polled in the read loop, and the resolved path.
     */
    private DownloadEntry entry;
    private int startOffset;
    /**
     * Receives progress and the single end event (completed, paused or cancelled) of a pass.
     */
    private final DownloadCallback callback;
    private DownloadListener listener;
    /**
     * Ends the loop in run(); set when a pass reports paused, cancelled or completed, or when
     * every try has failed.
     */
    private boolean finished = false;
    /**
     * Tries 0, 1 and 2 map to url, reurl and reurl2; a value of maxTryTimes - 1 marks the last
     * try, where a 302 is accepted and an MD5 mismatch still completes.
     */
    private int maxTryTimes = 3;

    /**
     * Resolved from the storage config by the entry URL; it can be resolved again in download()
     * when the file is missing.
     */
    private File destFile;
    private DownloadConfig storage;
    /**
     * Kept as a field so the finally block can close the raw connection stream even if wrapping it
     * failed.
     */
    InputStream inputStream;

    public DownloadTask(DownloadEntry entry, DownloadCallback callback, DownloadConfig storage) {
        this.storage = storage;
        this.entry = entry;
        this.callback = callback;
        this.destFile = storage.getDestFile(entry.url);
    }

    private void log(String msg) {
    }

    /*
     * 计算文件的 MD5 值
     */

    private static String computeMd5(File f) {
        try {
            // Streams the file in 10 KB chunks; any failure, such as a missing file, returns an
            // empty string, which then counts as a mismatch against a non-empty expected MD5.
            MessageDigest digest = MessageDigest.getInstance("md5");
            FileInputStream fis = new FileInputStream(f);
            byte[] buffer = new byte[10 * 1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                // Masking with 0xFF avoids sign extension, and a single hex digit is padded, so
                // byte 0x0A becomes "0a" and the result is always 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private void download() {
        RandomAccessFile raf = null;
        BufferedInputStream bis = null;
        // Clearing both flags at the start means a pause or cancel only takes effect if it is set
        // while this pass is running.
        entry.status = DownloadStatus.downloading;
        entry.isCannceled = false;
        entry.isPaused = false;
        HttpURLConnection ucon = null;
        String urlStr = null;
        String md5 = entry.md5v;
        int responseCode = -1;//连接后的返回code
        String responseMessage = null;
        try {
            // Without a file on disk, any stored offset would be meaningless, so the lengths are
            // reset and the download starts from byte zero.
            if (!destFile.exists()) {//目标文件不存在时重置并重新获取
                prepareRetry(entry);
                destFile = storage.getDestFile(entry.url);
                log("destFile is not exist");
            }

            LogUtil.log("trytimes" + entry.trytimes);
            // The try count chooses the source. Backup URLs restart from zero, because a partial
            // file from another server cannot be resumed.
            switch (entry.trytimes) {
                case 0:
                    urlStr = UrlUtil.format(entry.url.trim());
                    URL urls = new URL(urlStr.trim());
                    ucon = (HttpURLConnection) urls.openConnection();
                    break;
                case 1:
                    // If reurl is empty, ucon stays null and the primary URL is used below
                    // instead.
                    if (!TextUtils.isEmpty(entry.reurl)) {
                        urlStr = UrlUtil.format(entry.reurl.trim());
                        URL backupUrl = new URL(urlStr.trim());
                        ucon = (HttpURLConnection) backupUrl.openConnection();
                        entry.currentLength = 0;
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(entry.reurl2)) {
                        urlStr = UrlUtil.format(entry.reurl2.trim());
                        URL backupUrl = new URL(urlStr.trim());
                        ucon = (HttpURLConnection) backupUrl.openConnection();
                        entry.currentLength = 0;
                    }
                    break;
                default:
                    urlStr = UrlUtil.format(entry.url.trim());
                    URL urlsDefault = new URL(urlStr.trim());
                    ucon = (HttpURLConnection) urlsDefault.openConnection();
                    break;
            }
            Log.e("xcccc", "tempUrl:" + urlStr);
            log("downloadurl: " + urlStr);
            String url = urlStr;
            // Fallback for an empty backup URL on try 1 or 2. The try still counts, so the next
            // failure moves on.
            if (ucon == null) {
                url = UrlUtil.format(entry.url.trim());
                URL urls = new URL(url.trim());
                ucon = (HttpURLConnection) urls.openConnection();
            }
            // tempurl records the URL actually used; it is handed to the MD5-mismatch listener.
            entry.tempurl = url;
            startOffset = entry.currentLength - 1;
            if (entry.totalLength <= 0 || startOffset < 0 || startOffset > entry.totalLength - 1) {
                startOffset = 0;
            }

            ucon.setDefaultUseCaches(false);
            ucon.setUseCaches(false);
            ucon.setDoOutput(false);
            ucon.setDoInput(true);
            // Redirects are not followed, so a 302 reaches the status check below as-is instead of
            // being resolved transparently.
            ucon.setInstanceFollowRedirects(false);
            ucon.setRequestMethod("GET");
            ucon.setConnectTimeout(5000);
            ucon.setReadTimeout(5000);
            ucon.setRequestProperty("Connection", "close");
            // Identity encoding keeps the content length equal to the number of bytes written,
            // which the size check after the read loop relies on.
            ucon.setRequestProperty("Accept-Encoding", "identity");
            // Resumes from the bytes already written; with currentLength 4096 the header is
            // "bytes=4096-" and the file is written from offset 4096.
            if (entry.currentLength != 0) {
                ucon.setRequestProperty("Range", "bytes=" + entry.currentLength + "-");
            }
            LogUtil.log("currentLength:" + entry.currentLength);
            ucon.connect();
            responseCode = ucon.getResponseCode();
            responseMessage = ucon.getResponseMessage();
            LogUtil.log("responseCode:" + responseCode);

            makeReadable(destFile.getPath());
            long availSize = StorageUtil.getAvailableSize(storage.getDownloadPath());
            // In the cache directory the free space must cover twice the content length plus 64
            // MB; a 100 MB body needs 264 MB. The thrown message "space" is matched by text in the
            // IOException handler.
            if (storage.getDownloadPath().contains(storage.getContext().getCacheDir().toString())) {//缓存目录下需预留文件两倍大小外加64MB空间
                if (availSize < ucon.getContentLength() * 2L + 64 * 1024 * 1024) {
                    throw new IOException("space");
                }
            }

            // 206 and 200 are accepted on any try; 302 is accepted only when trytimes is 2, the
            // last try.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK || (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && entry.trytimes == maxTryTimes - 1)) {//最后一次尝试302依然下载
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && entry.trytimes == maxTryTimes - 1) {//最后一次尝试302依然下载
                    if (listener != null) {
                        log(entry.packName + " responseCode: 302 ,still download because of last downloading");
                    }
                }
                // Only fills in an unknown total; getContentLength() is -1 when the server sends
                // none, and that case is resolved after the loop.
                if (entry.totalLength == 0)
                    entry.totalLength = ucon.getContentLength();
                // A 200 means the server ignored the Range header and sent the whole body, so
                // writing restarts at offset 0 instead of appending.
                if (responseCode == HttpURLConnection.HTTP_OK) {//服务器忽略Range时从头写入
                    entry.currentLength = 0;
                }
                raf = new RandomAccessFile(destFile, "rw");
                raf.seek(entry.currentLength);

                byte[] byteBuffer = new byte[3 * 1024];
                inputStream = ucon.getInputStream();
                bis = new BufferedInputStream(inputStream);
                int len;
                while (true) {
                    // Pause and cancel are polled before every 3 KB read, so they stop the
                    // transfer within one buffer.
                    if (entry.isCannceled || entry.isPaused) {
                        break;
                    }
                    if ((len = bis.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                        raf.write(byteBuffer, 0, len);
                        entry.currentLength += len;
                        callback.onProgress(entry.currentLength);
                    } else {
                        break;
                    }
                }
                bis.close();

                // A stop short of the full length leaves the partial file for a later resume.
                // Otherwise, the stream ended or the length was reached, so the file is checked.
                if (!(entry.currentLength == entry.totalLength) && (entry.isPaused || entry.isCannceled)) {//中途暂停或取消
                    //do nothing
                } else {//下载完成
                    // With an unknown length (-1), the bytes actually read become the total; 5000
                    // bytes read gives a total of 5000.
                    if (entry.totalLength < 0) {//长度未知时以读到的长度为准
                        entry.totalLength = entry.currentLength;
                    }
                    //校验文件
                    if (destFile.length() != entry.totalLength) {//文件大小不一致
                        if (entry.trytimes < maxTryTimes - 1) {//不是最后一次尝试下载
                            //已下载完成，重试次数+1;
                            log(entry.packName + " downloading failed: downloading file length is not the same");
                            resetAndDeleteFile(entry, destFile);
                        } else {
                            pauseAfterAllFailed();
                        }
                        DownloadErrorReporter.report(storage.getContext(), url, responseCode, responseMessage);
                    } else {//如果文件大小一致
                        // The MD5 is checked only when the entry supplies one; a mismatch is
                        // reported every time, but only retried before the last try.
                        if (!TextUtils.isEmpty(md5)) {//md5不为空
                            String nativeMd5 = computeMd5(destFile);
                            if (!nativeMd5.equals(md5)) {
                                DownloadErrorReporter.report(storage.getContext(), entry.url, responseCode, responseMessage);
                            }
                            if (!nativeMd5.equals(md5) && entry.trytimes < maxTryTimes - 1) {//md5校验失败且不是最后一次重试
                                //已下载完成，重试次数+1;
                                log(entry.packName + " downloading failed: md5 is not the same");
                                resetAndDeleteFile(entry, destFile);
                            } else {//校验成功或最后一次重试
                                // On the last try a mismatched file is still marked completed, and
                                // the listener gets the URL used and the file.
                                if (!nativeMd5.equals(md5) && entry.trytimes == maxTryTimes - 1) {//最后一次重试失败
                                    if (listener != null) {
                                        listener.onMd5Mismatch(entry.tempurl, destFile);
                                    }
                                }
                                entry.progress = 100;
                                entry.status = DownloadStatus.completed;
                            }
                        } else {//md5为空
                            log(entry.packName + " download success: trytimes: " + entry.trytimes + " ");
                            entry.progress = 100;
                            entry.status = DownloadStatus.completed;
                        }
                    }
                }

            } else {
                // Any other status code, or a 302 before the last try, is reported and counts as a
                // failed try.
                DownloadErrorReporter.report(storage.getContext(), url, responseCode, responseMessage);
                log(entry.packName + " download connection return responseCode: " + responseCode + " tryTimes: " + entry.trytimes);
                if (entry.trytimes < maxTryTimes - 1) {
                    finished = false;
                    entry.trytimes++;
                } else {
                    pauseAfterAllFailed();
                }
            }
            // pauseAfterAllFailed has already set finished, so this branch only handles a pause
            // made by a caller mid-transfer. The checks run in order: pause first, then cancel,
            // then a completed status.
            if (!finished && entry.isPaused && entry.currentLength != entry.totalLength) {//中途暂停
                entry.status = DownloadStatus.paused;
                callback.onPaused();
                finished = true;
            } else if (entry.isCannceled) {
                callback.onCancelled();
                entry.status = DownloadStatus.cancelled;
                finished = true;
            } else {
                if (entry.status == DownloadStatus.completed) {
                    log(entry.packName + "downloading finish " + " tryTimes: " + entry.trytimes);
                    callback.onCompleted();
                    finished = true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            log(entry.packName + " downloading IO Exception: " + e.toString());
            // Out-of-space and missing-file errors are detected from the message text; they notify
            // the listener and wipe the partial file, which also raises trytimes.
            if (e.toString().contains("space") || e.toString().contains("No such file")) {//存储空间不足或文件不存在
                if (listener != null) {
                    listener.onStorageError(entry);
                }
                resetAndDeleteFile(entry, destFile);
            }
            // Together with a reset above, trytimes can rise twice in one pass, skipping a URL.
            if (entry.trytimes < maxTryTimes - 1) {
                finished = false;
                entry.trytimes++;
            } else {
                pauseAfterAllFailed();
            }
        } catch (NullPointerException e) {
            // A null pointer resets the entry to waiting with zero lengths and tries, and ends the
            // task reporting a pause.
            log(entry.packName + " download Exception: " + e.toString());
            entry.progress = 0;
            entry.currentLength = 0;
            entry.totalLength = 0;
            entry.status = DownloadStatus.waiting;
            entry.trytimes = 0;

            finished = true;
            callback.onPaused();
        } catch (Exception e) {
            e.printStackTrace();
            log(entry.packName + " download Exception: " + e.toString());
            // resetAndDeleteFile raises trytimes, which moves run() on to the next URL.
            if (entry.trytimes < maxTryTimes - 1) {
                finished = false;
                //重置并重试，重试次数+1;
                resetAndDeleteFile(entry, destFile);
            } else {
                pauseAfterAllFailed();
            }
        } finally {

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
            }
            // End states clear the try count, so the next run of this entry starts again from the
            // primary URL.
            if (entry != null && (entry.status == DownloadStatus.paused || entry.status == DownloadStatus.cancelled || entry.status == DownloadStatus.completed || entry.status == DownloadStatus.error)) {
                entry.trytimes = 0;
            }
            // Runs on every path, including the exception paths, so entry.filePath always reflects
            // whether the file still exists.
            updateFileState(destFile);
        }
    }

    /**
     * Resets lengths without touching trytimes or the file, for the case where the file is already
     * gone.
     */
    private void prepareRetry(DownloadEntry downloadEntry) {
        downloadEntry.progress = 0;
        downloadEntry.currentLength = 0;
        downloadEntry.totalLength = 0;
        downloadEntry.status = DownloadStatus.downloading;
    }

    /**
     * Counts as a failed try: clears progress, raises trytimes so the next pass picks the next
     * URL, and deletes the partial file.
     */
    private void resetAndDeleteFile(DownloadEntry entry, File file) {
        entry.progress = 0;
        entry.currentLength = 0;
        entry.totalLength = 0;
        entry.status = DownloadStatus.downloading;
        entry.trytimes++;
        if (file.exists()) {
            entry.filePath = "";
            file.delete();
        }
        LogUtil.log("切换下载链接：" + entry.url);
    }

    private void makeReadable(String filePath) {
        try {
            // Runs chmod 644 as a separate process, and an exec failure is ignored; the process is
            // not waited for.
            String command = "chmod " + "644 " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
        }
    }

    /**
     * Final state after the last try fails; the paused flag and finished stop both the read loop
     * and run().
     */
    private void pauseAfterAllFailed() {
        entry.isPaused = true;
        entry.status = DownloadStatus.paused;
        callback.onPaused();
        finished = true;
        Log.e("xcccc", "全部失败暂停");
    }

    private void updateFileState(File file) {
        // Cancelling discards everything: lengths are zeroed and the file is removed. An error
        // state removes only the file, and any other state records its absolute path.
        if (entry.status == DownloadStatus.cancelled) {//主动取消下载就删除文件
            LogUtil.log("refreshData", "file" + file.getAbsolutePath());
            entry.progress = 0;
            entry.currentLength = 0;
            entry.totalLength = 0;
            if (file.exists()) {
                entry.filePath = "";
                file.delete();
            }
        } else if (entry.status == DownloadStatus.error) {//错误就删除文件
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                entry.filePath = file.getAbsolutePath();
            }
        }
    }

    @Override
    public void run() {
        listener = ListenerManager.getInstance().getListener();
        // Each pass either ends the task or leaves finished false for another try; the trytimes
        // bound caps the passes at three.
        while (!finished && entry.trytimes < maxTryTimes) {
            log("download start: \ntrytimes: " + entry.trytimes + " packnames: " + entry.packName);
            download();
        }
    }

    /**
     * Called from the downloading pass: onProgress after each write with the running byte count,
     * then at most one of the other three events.
     */
    interface DownloadCallback {
        public void onProgress(int currentLength);

        public void onCompleted();

        public void onPaused();

        public void onCancelled();
    }
}
