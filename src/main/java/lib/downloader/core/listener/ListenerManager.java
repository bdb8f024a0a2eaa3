/*
 * Keeps one process-wide listener behind a lazily created singleton; getInstance is synchronized,
 * so threads racing on the first call share one instance. The listener logs md5 mismatches, and on
 * a storage error it sets a flag on the entry that later readers of that entry can check.
 */
package lib.downloader.core.listener;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.update.util.LogUtil;

import java.io.File;

/**
 * Holds the listener every DownloadTask is given.
 */
public class ListenerManager {
    private static ListenerManager instance;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onMd5Mismatch(String url, File file) {
            LogUtil.log("download", "md5 mismatch after the last try: " + url + " -> " + file.getAbsolutePath());
        }

        @Override
        public void onStorageError(DownloadEntry entry) {
            // The flag is set on the entry itself, so whoever holds the entry sees the space
            // error.
            entry.isShowSpaceError = true;
            LogUtil.log("download", "storage error: " + entry.packName);
        }
    };

    public static synchronized ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public DownloadListener getListener() {
        return listener;
    }
}
